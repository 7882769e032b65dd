/*
 * Builds the result Intent of a successful login without any network: it reads the SDK's own
 * request back out of the launch intent and wraps a one-hour token in a token Result.
 */
package com.facebook.login;

import android.content.Intent;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import java.util.Date;

/**
 * Test helper: the answer FacebookActivity gives back to the app after the user signed in to Facebook (which
 * can't be reached here). It lives in the SDK's package because LoginClient.Request/Result are package-private.
 */
public final class FacebookLoginResults {
    private FacebookLoginResults() {
    }

    /** The result Intent for the login request the SDK started (its FacebookActivity intent), with this token. */
    public static Intent signedIn(Intent facebookActivityIntent, String token, String userId) {
        // getBundleExtra returns null for an intent the SDK login did not start, so this line then
        // throws NullPointerException.
        LoginClient.Request request = facebookActivityIntent.getBundleExtra(LoginFragment.REQUEST_KEY)
                .getParcelable(LoginFragment.EXTRA_REQUEST);
        long now = System.currentTimeMillis();
        // Application id and permissions come from the request itself, and declined and expired
        // permissions are null; expiry and data-access expiry are 3,600,000 ms (one hour) after
        // now, and last refresh is now.
        AccessToken accessToken = new AccessToken(token, request.getApplicationId(), userId, request.getPermissions(),
                null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(now + 3_600_000), new Date(now),
                new Date(now + 3_600_000));
        return new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, accessToken));
    }
}
