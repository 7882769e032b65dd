/*
 * Exercises LoginActivity's two sign-in paths, password and an emailed one-time code, together
 * with logout and a rejected password. Before the walkthrough starts, a successful sign-in must
 * set urltk to logged_in, save the profile as profile_json, record one geolocation and leave a
 * session in the backend store. logIn fills the form and clicks without waiting, so each test
 * waits on a started activity or a toast before checking anything.
 */
package com.vallanex.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import backend.Backend;
import com.vallanex.AppTestSupport;
import com.vallanex.common.SharedPrefManager;
import com.vallanex.hybridui.WalkThroughActivity;
import com.vallanex.mobileapp.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Password login against the stand-in backend, from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshState();
        backend = AppTestSupport.backend();
    }

    private LoginActivity logIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_email)).setText(email);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void passwordLoginRunsThePostLoginChainAndOpensTheWalkthrough() throws Exception {
        LoginActivity login = logIn("asha.rao@example.com", "secret123");
        // Waits on the started activity rather than a fixed time; peek leaves the intent for
        // getNextStartedActivity below.
        AppTestSupport.runUntil(() -> shadowOf(login).peekNextStartedActivity() != null);

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(WalkThroughActivity.class.getName(), next.getComponent().getClassName());
        SharedPrefManager prefs = SharedPrefManager.getInstance(RuntimeEnvironment.getApplication());
        assertEquals("logged_in", prefs.getValue("urltk"));
        assertTrue(prefs.getValue("profile_json").contains("asha.rao@example.com"));
        synchronized (backend.store()) {
            // Exactly one geolocation is expected, so a location sent twice after sign-in would
            // fail here.
            assertEquals(1, backend.store().list("geolocations").size());
            assertTrue(backend.store().sessions.containsValue(backend.user("asha.rao@example.com").get("uuid").getAsString()));
        }
    }

    @Test
    public void otpLoginVerifiesTheCodeTheServerSent() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_email)).setText("vikram.mehta@example.com");
        login.findViewById(R.id.getOTP).performClick();
        // The code boxes show once the server has issued a code, which is also when lastOtp can
        // return it.
        AppTestSupport.runUntil(() -> login.findViewById(R.id.layoutOtp).getVisibility() == View.VISIBLE);

        // The code is read from the backend instead of being written into the test, and it needs
        // at least four characters for the loop below.
        String otp = backend.lastOtp("vikram.mehta@example.com");
        int[] boxes = {R.id.edtOtp1, R.id.edtOtp2, R.id.edtOtp3, R.id.edtOtp4};
        // Each box takes one character and no button is clicked afterwards, so filling the fourth
        // box must submit the code by itself.
        for (int i = 0; i < 4; i++) {
            ((EditText) login.findViewById(boxes[i])).setText(otp.substring(i, i + 1));
        }
        AppTestSupport.runUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(WalkThroughActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("logged_in", SharedPrefManager.getInstance(login).getValue("urltk"));
    }

    @Test
    public void logoutEndsTheSessionOnTheServerAndLocally() throws Exception {
        LoginActivity login = logIn("asha.rao@example.com", "secret123");
        AppTestSupport.runUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        synchronized (backend.store()) {
            // Exactly one session before logout makes the later empty check meaningful.
            assertEquals(1, backend.store().sessions.size());
        }

        // logout is static and takes a context; the server-side part finishes asynchronously,
        // hence the wait on the store.
        LoginActivity.logout(login);
        AppTestSupport.runUntil(() -> {
            synchronized (backend.store()) {
                return backend.store().sessions.isEmpty();
            }
        });
        assertEquals("logged_out", SharedPrefManager.getInstance(login).getValue("urltk"));
        assertEquals("", SharedPrefManager.getInstance(login).getValue("profile_json"));
    }

    @Test
    public void wrongPasswordShowsTheServersError() throws Exception {
        LoginActivity login = logIn("asha.rao@example.com", "wrong-password");
        AppTestSupport.runUntil(() -> ShadowToast.getLatestToast() != null);

        // Only a non-empty toast is required, so any error wording the server returns passes.
        assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        // urltk may hold anything except logged_in, so an unset value passes too.
        assertFalse("logged_in".equals(SharedPrefManager.getInstance(login).getValue("urltk")));
    }
}
