package com.vallanex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import backend.Backend;
import com.loopj.android.http.AsyncHttpClient;
import com.vallanex.common.SharedPrefManager;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.networking.Networking;
import cz.msebera.android.httpclient.impl.cookie.BasicClientCookie;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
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
        VallaNex.getCookieStore().clear();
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
}
