/*
 * Starts the app at SplashScreenActivity with different values in SharedPrefManager and checks
 * which account screen it routes to and what that screen does next. The cases are a confirmed
 * auto-login token, activation with an access code, a denial with FAQ and contact links, and the
 * contact screen's dial and SMS intents. launchedScreen is the shared entry: it gives the splash
 * two seconds of looper time to route, then builds the screen from the captured intent. Sign-in
 * outcomes are checked twice, through the urltk preference on the device and through session
 * entries in the backend store.
 */
package com.vallanex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import backend.Backend;
import com.vallanex.AppTestSupport;
import com.vallanex.common.SharedPrefManager;
import com.vallanex.hybridui.SubContentActivity;
import com.vallanex.mobileapp.R;
import com.vallanex.mobileapp.SplashScreenActivity;
import com.vallanex.nativeui.MainTabActivity;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The screens the launcher opens for a user who is not signed in yet: token confirmation, activation, denial, contact. */
@RunWith(RobolectricTestRunner.class)
public class AccountStatusTest {
    private Backend backend;
    private SharedPrefManager prefs;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshState();
        backend = AppTestSupport.backend();
        prefs = SharedPrefManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Starts the launcher, lets it route, and builds the screen it opened. */
    private <T extends Activity> T launchedScreen(Class<T> expected) {
        // The splash routes only after a delay, so two seconds of main-looper time run before its
        // started intent is read; a different target class fails here, before any screen is built.
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /**
     * Waits for a start, since these screens mostly navigate after a backend call returns, then
     * consumes the intent and returns its class name; a later call sees only later starts.
     */
    private static String started(Activity from) throws InterruptedException {
        AppTestSupport.runUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Maps the email to the account's uuid and checks it against the session values, holding the
     * store's lock for both reads as every store read in these tests does.
     */
    private boolean hasSession(String email) {
        synchronized (backend.store()) {
            return backend.store().sessions.containsValue(backend.user(email).get("uuid").getAsString());
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void autoLoginTokenShowsTheAccountAndConfirmSignsIn() throws Exception {
        prefs.StorePreference("auto_login_token", "auto-asha-0001");
        ConfirmUserActivity confirm = launchedScreen(ConfirmUserActivity.class);
        // Account details come from a token lookup, so the name field is awaited before all three
        // fields are compared.
        AppTestSupport.runUntil(() -> !text(confirm, R.id.textView_name).isEmpty());
        assertEquals("Dr. Asha Rao", text(confirm, R.id.textView_name));
        assertEquals("Consultant Cardiologist", text(confirm, R.id.textView_designation));
        assertEquals("Email: asha.rao@example.com", text(confirm, R.id.textView_email));

        confirm.findViewById(R.id.button_login).performClick();
        assertEquals(MainTabActivity.class.getName(), started(confirm));
        // logged_in is the same urltk value that password login sets in LoginActivityTest.
        assertEquals("logged_in", prefs.getValue("urltk"));
        assertTrue(hasSession("asha.rao@example.com"));
    }

    @Test
    public void confirmScreenFallsBackToLogin() throws Exception {
        // "not your account" link
        prefs.StorePreference("auto_login_token", "auto-asha-0001");
        ConfirmUserActivity confirm = launchedScreen(ConfirmUserActivity.class);
        confirm.findViewById(R.id.link_login).performClick();
        assertEquals(LoginActivity.class.getName(), started(confirm));
        // Choosing another account leaves urltk as the empty string, which differs from the
        // logged_out value that logout writes.
        assertEquals("", prefs.getValue("urltk"));

        // a token the server does not know
        prefs.StorePreference("auto_login_token", "no-such-token");
        // An unknown token still routes to the confirm screen, which then sends the user to login
        // by itself once the lookup fails.
        ConfirmUserActivity unknown = launchedScreen(ConfirmUserActivity.class);
        assertEquals(LoginActivity.class.getName(), started(unknown));

        // a blocked account: the server refuses the sign-in, the user can try again
        String blockedToken;
        synchronized (backend.store()) {
            // The blocked account's token is read from the store, so the test uses whatever value
            // the backend seeded.
            blockedToken = backend.user("sameer.khan@example.com").get("autoLoginToken").getAsString();
        }
        prefs.StorePreference("auto_login_token", blockedToken);
        ConfirmUserActivity blocked = launchedScreen(ConfirmUserActivity.class);
        blocked.findViewById(R.id.button_login).performClick();
        // The test waits for the login button to be enabled again after the click, which marks the
        // refused attempt as over before the toast is read.
        AppTestSupport.runUntil(() -> blocked.findViewById(R.id.button_login).isEnabled());
        assertEquals("Login failed", ShadowToast.getTextOfLatestToast());
        // A refused sign-in must start nothing, so the user stays on the confirm screen and can
        // retry.
        assertEquals(null, shadowOf(blocked).getNextStartedActivity());
        assertTrue(!hasSession("sameer.khan@example.com"));
    }

    @Test
    public void activatedAccountSignsInWithTheAccessCode() throws Exception {
        synchronized (backend.store()) {
            backend.user("neha.iyer@example.com").addProperty("accessCode", "AC-7731"); // granted by the team; sent by push
        }
        // access_granted with an email and a stored code routes the splash to the activation
        // screen; this code must equal the one just set on the account.
        prefs.StorePreference("user_activation_state", "access_granted");
        prefs.StorePreference("user_activation_email", "neha.iyer@example.com");
        prefs.StorePreference("user_activation_access_code", "AC-7731");

        AccountActivationActivity activation = launchedScreen(AccountActivationActivity.class);
        activation.findViewById(R.id.btn_go_to_vallanex).performClick();
        assertEquals(MainTabActivity.class.getName(), started(activation));
        assertEquals("logged_in", prefs.getValue("urltk"));
        // Success also rewrites the activation state to activated, alongside urltk becoming
        // logged_in.
        assertEquals("activated", prefs.getValue("user_activation_state"));
        assertTrue(hasSession("neha.iyer@example.com"));
    }

    @Test
    public void activationWithoutAValidCodeGoesToLogin() throws Exception {
        // Same routing state as the success case but with no code stored; the screen still opens,
        // and its button falls back to login.
        prefs.StorePreference("user_activation_state", "access_granted");
        prefs.StorePreference("user_activation_email", "neha.iyer@example.com");
        AccountActivationActivity noCode = launchedScreen(AccountActivationActivity.class);
        noCode.findViewById(R.id.btn_go_to_vallanex).performClick();
        assertEquals(LoginActivity.class.getName(), started(noCode));

        // The wrong code goes on top of the same preferences, so only the code differs from the
        // first half of the test.
        prefs.StorePreference("user_activation_access_code", "WRONG-1");
        AccountActivationActivity wrongCode = launchedScreen(AccountActivationActivity.class);
        wrongCode.findViewById(R.id.btn_go_to_vallanex).performClick();
        assertEquals(LoginActivity.class.getName(), started(wrongCode));
        // Neither a logged_in flag nor a server session may result from a failed code.
        assertTrue(!"logged_in".equals(prefs.getValue("urltk")));
        assertTrue(!hasSession("neha.iyer@example.com"));
    }

    @Test
    public void deniedAccountOffersContactAndTheFaqPage() throws Exception {
        prefs.StorePreference("user_activation_state", "access_denied");
        // access_denied alone routes the splash to the denial screen.
        AccountDenialActivity denial = launchedScreen(AccountDenialActivity.class);

        denial.findViewById(R.id.textview_faq).performClick();
        Intent faq = shadowOf(denial).getNextStartedActivity();
        assertEquals(SubContentActivity.class.getName(), faq.getComponent().getClassName());
        SubContentActivity page = Robolectric.buildActivity(SubContentActivity.class, faq).setup().get();
        // Robolectric's WebView renders nothing, so the URL it was asked to load is fetched with a
        // plain stream, and the page text proves the URL reaches the FAQ content.
        String url = shadowOf((WebView) page.findViewById(R.id.webView_sub_content)).getLastLoadedUrl();
        assertEquals("FAQ", page.getSupportActionBar().getTitle().toString());
        String html;
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(html.contains("Why was my access request declined?"));

        denial.findViewById(R.id.btn_early_access).performClick();
        assertEquals(ContactUsActivity.class.getName(), shadowOf(denial).getNextStartedActivity().getComponent().getClassName());
        // Asking for early access replaces the denial screen with the contact screen, so the
        // denial activity finishes.
        assertTrue(denial.isFinishing());
    }

    @Test
    public void contactUsShowsTheCommunityManagerAndOpensDialerAndSms() throws Exception {
        // The contact screen reads the activation email to prefill its message; here it is built
        // directly, not through the splash.
        prefs.StorePreference("user_activation_email", "neha.iyer@example.com");
        ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        // The contact's details come from the backend, so the name is awaited before the
        // designation is read.
        AppTestSupport.runUntil(() -> text(contact, R.id.textView_name).equals("Kavya Menon"));
        assertEquals("Community Manager", text(contact, R.id.textView_designation));

        Button call = contact.findViewById(R.id.btn_call);
        // The call button's label ends with the number that the dial intent must carry as a tel:
        // URI.
        assertTrue(call.getText().toString().endsWith("+919800000001"));
        call.performClick();
        Intent dial = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+919800000001", dial.getDataString());

        EditText message = contact.findViewById(R.id.edittext_message);
        assertTrue(message.getText().toString().contains("neha.iyer@example.com"));
        // Appending keeps the prefilled text, so an sms_body ending in the appended words shows
        // that the edited text, not the initial one, is sent.
        message.append(" Thanks.");
        contact.findViewById(R.id.btn_message).performClick();
        Intent sms = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:+919800000001", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").endsWith(" Thanks."));
    }
}
