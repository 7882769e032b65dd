/*
 * Checks that a Facebook or Google sign-in on the login screen leads to the right next screen, a
 * logged-in state and a backend session. Each test taps the social button, takes the SDK screen
 * the login screen started for a result, and answers it with a signed-in result. The login screen
 * then calls the test backend and starts the next screen, which nextScreen waits for. Google's
 * token call goes through ShadowGoogleAuthUtil, so a test must put the account's token into its
 * map first.
 */
package com.vallanex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import backend.Backend;
import com.facebook.FacebookActivity;
import com.facebook.login.FacebookLoginResults;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.JsonObject;
import com.vallanex.AppTestSupport;
import com.vallanex.common.SharedPrefManager;
import com.vallanex.hybridui.WalkThroughActivity;
import com.vallanex.mobileapp.R;
import com.vallanex.profileonboarding.ProfileOnboardingActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Facebook and Google sign-in from the login screen. The SDKs' sign-in screens can't reach their services here,
 * so the test hands the login screen the result those screens give back after a sign-in (Google's token service:
 * ShadowGoogleAuthUtil, set in robolectric.properties).
 */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest {
    private Backend backend;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshState();
        backend = AppTestSupport.backend();
        // A fresh login screen for each test, built after the state reset.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Taps the Facebook button and answers the SDK's FacebookActivity as a signed-in Facebook user. */
    private void signInWithFacebook(String facebookUserId) {
        login.findViewById(R.id.btn_fb_connect).performClick();
        // Facebook's screen is started for a result; its intent is kept so the answer goes to that
        // request.
        ShadowActivity.IntentForResult facebook = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).getNextStartedActivity(); // the same start, from the list of all started screens
        assertEquals(FacebookActivity.class.getName(), facebook.intent.getComponent().getClassName());
        // The result carries the access token and the given Facebook user id; for a known user,
        // that id must match an account in the backend.
        shadowOf(login).receiveResult(facebook.intent, Activity.RESULT_OK,
                FacebookLoginResults.signedIn(facebook.intent, "fb-access-token", facebookUserId));
    }

    private Intent nextScreen() throws InterruptedException {
        // The next screen starts only after the server reply, so the test waits for it and then
        // takes it from the queue.
        AppTestSupport.runUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    private boolean hasSession(String email) {
        synchronized (backend.store()) {
            // True when the backend holds a session for the user's uuid; fails if the email has no
            // account.
            return backend.store().sessions.containsValue(backend.user(email).get("uuid").getAsString());
        }
    }

    @Test
    public void facebookSignInOfAKnownUserRunsTheLoginChain() throws Exception {
        signInWithFacebook("fb-1002");

        assertEquals(WalkThroughActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertEquals("logged_in", SharedPrefManager.getInstance(login).getValue("urltk"));
        assertTrue(SharedPrefManager.getInstance(login).getValue("profile_json").contains("vikram.mehta@example.com"));
        assertTrue(hasSession("vikram.mehta@example.com"));
    }

    @Test
    public void googleSignInOfAKnownUserRunsTheLoginChain() throws Exception {
        // Without this entry the shadow throws GoogleAuthException for the account.
        ShadowGoogleAuthUtil.TOKENS.put("rahul.desai@example.com", "google-token-rahul");
        login.findViewById(R.id.btn_google_connect).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(login).getNextStartedActivityForResult();
        // Removes the same start from the list of all started screens, so nextScreen sees only the
        // screen after sign-in.
        shadowOf(login).getNextStartedActivity();
        // expirationTime is in seconds, one hour from now: a clock of 5,000,000 ms gives 5000 +
        // 3600 = 8600, so the account reads as unexpired.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"email\":\"rahul.desai@example.com\",\"grantedScopes\":[\"email\"],"
                + "\"expirationTime\":\"" + (System.currentTimeMillis() / 1000 + 3600) + "\",\"obfuscatedIdentifier\":\"rahul\"}");
        shadowOf(login).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));

        assertEquals(WalkThroughActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertEquals("logged_in", SharedPrefManager.getInstance(login).getValue("urltk"));
        assertTrue(hasSession("rahul.desai@example.com"));
    }

    @Test
    public void newSocialUserIsWelcomedAndContinuesToProfileOnboarding() throws Exception {
        signInWithFacebook("fb-new-7777");

        Intent welcome = nextScreen();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        // The welcome screen must be started with first_launch set for a newly created account.
        assertTrue(welcome.getBooleanExtra("first_launch", false));
        JsonObject created;
        synchronized (backend.store()) {
            created = backend.store().find("users", "facebookId", "fb-new-7777");
        }
        assertNotNull(created);
        // The new account's autologin token must appear inside the stored organic_user_id.
        assertTrue(SharedPrefManager.getInstance(login).getValue("organic_user_id").contains(created.get("autoLoginToken").getAsString()));

        WelcomeActivity screen = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        assertEquals(screen.getString(R.string.welcome_complete_profile_msg),
                ((TextView) screen.findViewById(R.id.textView_welcome_message)).getText().toString());
        screen.findViewById(R.id.button_continue).performClick();
        assertEquals(ProfileOnboardingActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void socialSignInTheServerRefusesShowsAToastAndStaysOnLogin() throws Exception {
        synchronized (backend.store()) {
            // Giving this account the Facebook id makes the sign-in match it, and the server then
            // refuses it.
            backend.user("sameer.khan@example.com").addProperty("facebookId", "fb-1005"); // a blocked account
        }
        signInWithFacebook("fb-1005");
        AppTestSupport.runUntil(() -> ShadowToast.getLatestToast() != null);

        assertEquals(login.getString(R.string.please_try_later), ShadowToast.getTextOfLatestToast());
        // A refused sign-in leaves the user on the login screen: no screen started, not logged in,
        // and no session.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNotEquals("logged_in", SharedPrefManager.getInstance(login).getValue("urltk"));
        assertFalse(hasSession("sameer.khan@example.com"));
    }
}
