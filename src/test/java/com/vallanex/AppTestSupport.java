package com.vallanex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import backend.Backend;
import com.loopj.android.http.AsyncHttpClient;
import com.vallanex.common.SharedPrefManager;
import com.vallanex.login.LoginActivity;
import com.vallanex.mobileapp.R;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.nativeui.MainTabActivity;
import com.vallanex.networking.Networking;
import cz.msebera.android.httpclient.impl.cookie.BasicClientCookie;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helper: Robolectric gives each test a new application, but the app's singletons are static. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /** Starts the stand-in backend once per JVM and gives it back its seed state. */
    public static Backend backend() {
        Backend backend = Backend.start();
        backend.reset();
        return backend;
    }

    /** Runs the main looper (its clock too) while the app talks to the backend, until the condition holds. */
    public static void runUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Runs the main looper as runUntil does for this long, so that replies still on their way arrive. */
    public static void runFor(long millis) throws InterruptedException {
        long until = System.currentTimeMillis() + millis;
        runUntil(() -> System.currentTimeMillis() > until);
    }

    /** Taps a control as a user does: once laid out, it must be shown, at least 16dp each way, and show its word or icon. */
    public static void tap(View control) {
        shadowOf(Looper.getMainLooper()).idle();
        float min = 16 * control.getResources().getDisplayMetrics().density;
        boolean marked = control instanceof TextView ? ((TextView) control).getText().length() > 0
                : !(control instanceof ImageView) || ((ImageView) control).getDrawable() != null;
        if (!control.isShown() || control.getWidth() < min || control.getHeight() < min || !marked) {
            throw new AssertionError("a user can't see or tap " + (control.getId() == View.NO_ID ? control : control.getResources().getResourceEntryName(control.getId()))
                    + " (" + control.getWidth() + "x" + control.getHeight() + " px, shown: " + control.isShown() + ", word or icon: " + marked + ")");
        }
        control.performClick();
    }

    /** Empties the app's preferences and forgets the singleton, which holds the previous test's context. */
    public static void freshState() throws Exception {
        Field instance = SharedPrefManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field name = SharedPrefManager.class.getDeclaredField("PREF_NAME");
        name.setAccessible(true);
        RuntimeEnvironment.getApplication().getSharedPreferences((String) name.get(null), Context.MODE_PRIVATE)
                .edit().clear().commit();
        // made at once for this test's application: a thread of the previous one may still ask for it
        SharedPrefManager.getInstance(RuntimeEnvironment.getApplication());
        // the signed-in user and the cookies are static too
        Field user = VallaNex.class.getDeclaredField("user");
        user.setAccessible(true);
        user.set(null, null);
        // so are the read durations waiting for the application's timer: not this test's to send
        VallaNex.pendingReadDurations = new org.json.JSONArray();
        VallaNex.getCookieStore().clear();
        // the app's file provider keeps the previous test's storage folders (each test has its own)
        Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // a request of the previous test must not answer (a 401 would log this test out)
        Field client = Networking.class.getDeclaredField("client");
        client.setAccessible(true);
        if (client.get(null) != null) {
            ((AsyncHttpClient) client.get(null)).cancelAllRequests(true);
        }
    }

    /** Signed in as the user: the pref the app routes by, and a session in the cookie store for every host. */
    public static void signedIn(Backend backend, String email) {
        SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).StorePreference("urltk", "logged_in");
        String sid = backend.sessionFor(email);
        for (String host : Backend.hosts()) {
            BasicClientCookie cookie = new BasicClientCookie(Backend.COOKIE, sid);
            cookie.setDomain(host);
            cookie.setPath("/");
            VallaNex.getCookieStore().addCookie(cookie);
        }
    }

    /** Types the email and the seed password ("secret123") on the login screen, taps log in, and waits until it starts the next screen. */
    public static LoginActivity signIn(String email) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_email)).setText(email);
        ((EditText) login.findViewById(R.id.input_password)).setText("secret123");
        login.findViewById(R.id.btn_login).performClick();
        runUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return login;
    }

    /** Marks the walk-through as seen and the consent as given, so the app goes straight to its screens. */
    public static void pastIntro() {
        SharedPrefManager prefs = SharedPrefManager.getInstance(RuntimeEnvironment.getApplication());
        prefs.StorePreference("walk_through_shown", "true");
        prefs.StorePreference(SharedPrefManager.USER_CONSENT_KEY, SharedPrefManager.USER_CONSENT_VALUE_ACCEPT);
    }

    /** Logs in through the login screen (see {@link #signIn}), then marks walk-through and consent done (see {@link #pastIntro}). */
    public static LoginActivity logIn(String email) throws Exception {
        LoginActivity login = signIn(email);
        pastIntro();
        return login;
    }

    /** Logs in (see {@link #logIn}) and opens the main screen, visible. */
    public static MainTabActivity openMainScreen(String email) throws Exception {
        logIn(email);
        return Robolectric.buildActivity(MainTabActivity.class).setup().visible().get();
    }

    /** Texts (trimmed) of the text views the user can see under root. */
    public static List<String> shownTexts(View root) {
        List<String> out = new ArrayList<>();
        if (root instanceof TextView && root.isShown()) out.add(((TextView) root).getText().toString().trim());
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(shownTexts(((ViewGroup) root).getChildAt(i)));
        }
        return out;
    }

    /** Whether the user sees this text under root (titles may be shown capitalised, so case is ignored). */
    public static boolean shows(View root, String text) {
        return shownTexts(root).stream().anyMatch(t -> t.equalsIgnoreCase(text));
    }
}
