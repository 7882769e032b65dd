/*
 * Drives the four password screens under Robolectric against the test backend: forgotten password,
 * reset from a mailed link, first password after sign-up, and change password after login. Each
 * test opens its screen the way the app reaches it, either by a click on the login or settings
 * screen or by a view intent resolved through the package manager. It then types into the fields,
 * clicks the button and waits for a toast or a started activity, because server replies are
 * handled later on the looper. Results are checked in three places: the toast and the next screen,
 * the shared preferences, and the backend store, which is read while holding its monitor.
 */
package com.vallanex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import backend.Backend;
import com.vallanex.AppTestSupport;
import com.vallanex.common.SharedPrefManager;
import com.vallanex.mobileapp.R;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.nativeui.MainTabActivity;
import com.vallanex.nativeui.SettingActivity;
import com.vallanex.nativeui.ShareDelegationActivity;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Forgotten password, reset from the mail link, first password, change password. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    /**
     * The existing account; the refusal tests read its password back as secret123 to show that
     * nothing changed it.
     */
    private static final String ASHA = "asha.rao@example.com";
    /**
     * The account whose first password is set in
     * setPasswordActivatesTheNewAccountAndOpensTheMainScreen; after that it must have a session
     * and a device row.
     */
    private static final String NEHA = "neha.iyer@example.com";
    private Backend backend;
    private SharedPrefManager prefs;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshState();
        backend = AppTestSupport.backend();
        // Dropping cookies removes any session left by an earlier test, so a flow that needs a
        // login must log in itself, as openChangePassword does.
        VallaNex.getCookieStore().clear();
        prefs = SharedPrefManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Sets the text directly rather than typing keys, so no editor action fires; the cast fails if
     * that id is not an EditText on the screen.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Returns the password exactly as the backend stored it, which the tests compare with what was
     * typed; this fails with a NullPointerException if no user has that login.
     */
    private String password(String login) {
        synchronized (backend.store()) {
            return backend.user(login).get("password").getAsString();
        }
    }

    /**
     * Server refusals and successes arrive asynchronously, so they are awaited by polling for a
     * toast; callers reset ShadowToast first when an earlier toast would already satisfy this
     * check.
     */
    private void waitForToast() throws InterruptedException {
        AppTestSupport.runUntil(() -> ShadowToast.getLatestToast() != null);
    }

    private void waitForStart(Activity a) throws InterruptedException {
        // Uses peek so the started intent stays queued for the assertion that reads it next.
        AppTestSupport.runUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
    }

    // ---------------------------------------------------------------- forgotten password

    private ForgotPasswordActivity openForgotPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The forgot-password screen is reached from the login screen's link, so the intent that
        // click started is used to build it with whatever extras it carries.
        login.findViewById(R.id.link_forgot_password).performClick();
        return Robolectric.buildActivity(ForgotPasswordActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    @Test
    public void forgotPasswordAsksTheServerForAResetLinkAndRemembersTheAddress() throws Exception {
        ForgotPasswordActivity screen = openForgotPassword();
        type(screen, R.id.input_email, ASHA);
        screen.findViewById(R.id.btn_reset).performClick();
        waitForToast();

        assertEquals(screen.getString(R.string.forgot_password_toast_message), ShadowToast.getTextOfLatestToast());
        assertEquals(screen.getString(R.string.reset_password_email_sent), ((TextView) screen.findViewById(R.id.textView_explanation)).getText().toString());
        // The address saved under reset_password_email is what refills the field on the next visit
        // below.
        assertEquals(ASHA, prefs.getValue("reset_password_email"));
        // A non-null token shows that the server issued a reset for this address.
        assertNotNull(backend.lastResetToken(ASHA));
        // the next visit starts with the remembered address
        ForgotPasswordActivity again = openForgotPassword();
        assertEquals(ASHA, ((EditText) again.findViewById(R.id.input_email)).getText().toString());
    }

    @Test
    public void forgotPasswordRefusesBadInputAndUnknownAccounts() throws Exception {
        ForgotPasswordActivity screen = openForgotPassword();
        type(screen, R.id.input_email, "not-an-address");
        screen.findViewById(R.id.btn_reset).performClick();
        // The malformed address is refused by field validation straight after the click, with no
        // wait, so it never reaches the server.
        assertNotNull(((EditText) screen.findViewById(R.id.input_email)).getError());
        assertEquals("Reset Failed ! Try Again", ShadowToast.getTextOfLatestToast());

        // Cleared so the next wait stops on the server's refusal and not on the validation toast
        // still present.
        ShadowToast.reset();
        type(screen, R.id.input_email, "nobody@example.com");
        screen.findViewById(R.id.btn_reset).performClick();
        waitForToast();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Reset Failed ! No account found"));
        // The button is enabled again after a refusal, so the user can retry.
        assertTrue(screen.findViewById(R.id.btn_reset).isEnabled());
        assertEquals("", prefs.getValue("reset_password_email"));
    }

    // ---------------------------------------------------------------- reset from the mail link

    /** Opens a mail link as the system does: the activity whose intent filter takes it. */
    private static ShareDelegationActivity openLink(String url) {
        // The BROWSABLE category makes this match only activities whose filter accepts links
        // opened from a browser.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
        android.content.pm.ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        // Checking the resolved class tests the manifest's intent filter; the activity is then
        // built directly with the same intent.
        assertEquals(ShareDelegationActivity.class.getName(), target.activityInfo.name);
        return Robolectric.buildActivity(ShareDelegationActivity.class, link).setup().get();
    }

    private ResetPasswordActivity openResetLink(String token) {
        // The user starts as logged out; on success the tests expect urltk to become logged_in.
        prefs.StorePreference("urltk", "logged_out");
        ShareDelegationActivity delegation = openLink("https://www.clinicnet.example/reset?token=" + token);
        // The delegation screen forwards the link, and the forwarded intent must target the reset
        // screen, which is built from it.
        Intent next = shadowOf(delegation).getNextStartedActivity();
        assertEquals(ResetPasswordActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ResetPasswordActivity.class, next).setup().get();
    }

    @Test
    public void resetLinkSetsTheNewPasswordLogsInAndOpensTheMainScreen() throws Exception {
        // the link the server mailed after "forgot password"
        String token = requestResetToken(ASHA);
        ResetPasswordActivity screen = openResetLink(token);
        type(screen, R.id.input_password, "fresh456");
        screen.findViewById(R.id.btn_reset).performClick();
        waitForStart(screen);

        assertEquals(screen.getString(R.string.reset_success_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(MainTabActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // A successful reset logs the user in and consumes the token, so the same link can't reset
        // the password twice.
        assertEquals("logged_in", prefs.getValue("urltk"));
        assertEquals("fresh456", password(ASHA));
        synchronized (backend.store()) {
            assertTrue(backend.store().sessions.containsValue(backend.user(ASHA).get("uuid").getAsString()));
            assertFalse(backend.store().resetTokens.containsKey(token));
        }
    }

    /**
     * Runs the real forgotten-password flow to get a token the server issued, then clears its
     * toast so the caller's toast check isn't satisfied early.
     */
    private String requestResetToken(String who) throws Exception {
        ForgotPasswordActivity forgot = openForgotPassword();
        type(forgot, R.id.input_email, who);
        forgot.findViewById(R.id.btn_reset).performClick();
        waitForToast();
        ShadowToast.reset();
        return backend.lastResetToken(who);
    }

    @Test
    public void resetLinkRefusesAnUnknownTokenAndALinkWithoutOne() throws Exception {
        // The link carries a token, so the reset screen opens; the refusal then comes from the
        // server, which never issued this token.
        ResetPasswordActivity screen = openResetLink("no-such-token");
        type(screen, R.id.input_password, "fresh456");
        screen.findViewById(R.id.btn_reset).performClick();
        waitForToast();
        assertEquals(screen.getString(R.string.reset_failed_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.findViewById(R.id.btn_reset).isEnabled());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("secret123", password(ASHA));

        // a reset link that lost its token: a message, and the delegation screen closes
        ShadowToast.reset();
        // With no token parameter, the delegation screen shows the error itself and starts no
        // reset screen.
        ShareDelegationActivity delegation = openLink("https://www.clinicnet.example/reset?user=x");
        assertEquals(delegation.getString(R.string.set_password_error), ShadowToast.getTextOfLatestToast());
        // Advances the main looper by four seconds so a delayed finish posted there can run;
        // checked right away, the screen would still be open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(delegation.isFinishing());
        assertNull(shadowOf(delegation).getNextStartedActivity());
    }

    // ---------------------------------------------------------------- first password

    private SetPasswordActivity openSetPassword(String email) {
        // The intent is empty, so the address and push id the screen works with come from these
        // preferences; the test later finds a device row with this gcmId.
        prefs.StorePreference("user_activation_email", email);
        prefs.StorePreference("gcm_reg_id", "android-set-password-test");
        return Robolectric.buildActivity(SetPasswordActivity.class, new Intent()).setup().get();
    }

    @Test
    public void setPasswordActivatesTheNewAccountAndOpensTheMainScreen() throws Exception {
        SetPasswordActivity screen = openSetPassword(NEHA);
        type(screen, R.id.input_password, "neha4567");
        screen.findViewById(R.id.btn_reset).performClick();
        waitForStart(screen);

        assertEquals(screen.getString(R.string.set_password_sucess), ShadowToast.getTextOfLatestToast());
        assertEquals(MainTabActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Activation sets user_activation_state to activated and logs the user in; the device row
        // ties the stored push id to the new user's uuid.
        assertEquals("activated", prefs.getValue("user_activation_state"));
        assertEquals("logged_in", prefs.getValue("urltk"));
        assertEquals("neha4567", password(NEHA));
        synchronized (backend.store()) {
            String neha = backend.user(NEHA).get("uuid").getAsString();
            assertTrue(backend.store().sessions.containsValue(neha));
            assertEquals(neha, backend.store().find("devices", "gcmId", "android-set-password-test").get("userUuid").getAsString());
        }
    }

    @Test
    public void setPasswordRefusesAShortPasswordAndAnAccountThatHasOne() throws Exception {
        SetPasswordActivity screen = openSetPassword(ASHA);
        // Five characters fail the field check at once; abc123 gets past it, so the refusal
        // awaited next is the server's, since this account already has a password.
        type(screen, R.id.input_password, "abc12");
        screen.findViewById(R.id.btn_reset).performClick();
        assertNotNull(((EditText) screen.findViewById(R.id.input_password)).getError());
        assertEquals(screen.getString(R.string.set_password_error), ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        type(screen, R.id.input_password, "abc123");
        screen.findViewById(R.id.btn_reset).performClick();
        waitForToast();
        assertEquals(screen.getString(R.string.set_password_error), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.findViewById(R.id.btn_reset).isEnabled());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("secret123", password(ASHA));
        // A refused first password must not leave the app logged in.
        assertFalse("logged_in".equals(prefs.getValue("urltk")));
    }

    // ---------------------------------------------------------------- change password

    /** Logs in through the login screen, then opens Change password from the settings screen. */
    private ChangePasswordActivity openChangePassword() throws Exception {
        // Logging in through the real login screen sets the session cookie that later requests
        // need, since setUp cleared the cookies.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.input_email, ASHA);
        type(login, R.id.input_password, "secret123");
        login.findViewById(R.id.btn_login).performClick();
        waitForStart(login);

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.textView_change_password).performClick();
        // Settings starts the change screen for a result, so its intent is taken from the
        // for-result queue; the result code is checked at the end.
        Intent next = shadowOf(settings).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ChangePasswordActivity.class, next).setup().get();
    }

    @Test
    public void changePasswordStoresTheNewPasswordAndClosesWithOk() throws Exception {
        ChangePasswordActivity screen = openChangePassword();
        type(screen, R.id.input_oldPassword, "secret123");
        type(screen, R.id.input_newPassword, "better789");
        screen.findViewById(R.id.btn_reset).performClick();
        waitForToast();
        assertEquals(screen.getString(R.string.set_password_sucess), ShadowToast.getTextOfLatestToast());
        // The success toast comes before the screen finishes, so finishing is awaited on its own.
        AppTestSupport.runUntil(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("better789", password(ASHA));
        assertEquals("logged_in", prefs.getValue("urltk"));
    }

    @Test
    public void changePasswordRefusesAWrongCurrentPasswordWithoutLoggingOut() throws Exception {
        ChangePasswordActivity screen = openChangePassword();
        // An empty old password and a three-character new one each get a field error at once,
        // without a server call.
        type(screen, R.id.input_oldPassword, "");
        type(screen, R.id.input_newPassword, "abc");
        screen.findViewById(R.id.btn_reset).performClick();
        assertNotNull(((EditText) screen.findViewById(R.id.input_oldPassword)).getError());
        assertNotNull(((EditText) screen.findViewById(R.id.input_newPassword)).getError());

        ShadowToast.reset();
        type(screen, R.id.input_oldPassword, "wrong-one");
        type(screen, R.id.input_newPassword, "better789");
        screen.findViewById(R.id.btn_reset).performClick();
        waitForToast();
        assertEquals(screen.getString(R.string.set_password_error), ShadowToast.getTextOfLatestToast());
        // Three seconds of looper time let any delayed finish run; after a refusal the screen must
        // stay open and the login state stay unchanged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(screen.isFinishing());
        assertTrue(screen.findViewById(R.id.btn_reset).isEnabled());
        assertEquals("secret123", password(ASHA));
        assertEquals("logged_in", prefs.getValue("urltk"));
    }
}
