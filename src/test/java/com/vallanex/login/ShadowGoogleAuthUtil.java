/*
 * Replaces GoogleAuthUtil.getToken under Robolectric with a lookup in a static map keyed by
 * account name, so each test decides which Google accounts yield a token.
 */
package com.vallanex.login;

import android.accounts.Account;
import android.content.Context;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import java.util.HashMap;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for Google's token service (not reachable here): the OAuth token Google issues per signed-in account. */
@Implements(GoogleAuthUtil.class)
public class ShadowGoogleAuthUtil {
    /**
     * Static and never cleared here; a test puts its entry before the sign-in, and entries stay
     * for later tests in the same JVM.
     */
    static final Map<String, String> TOKENS = new HashMap<>();

    @Implementation
    protected static String getToken(Context context, Account account, String scope) throws GoogleAuthException {
        String token = TOKENS.get(account.name);
        // An account with no entry fails with GoogleAuthException, as a token request can fail.
        if (token == null) {
            throw new GoogleAuthException("no Google account " + account.name);
        }
        return token;
    }
}
