/*
 * Covers the walkthrough's Get started button in three cases. In the first, a new user has an
 * automatic sign-in link stored by sign-up. In the second, a user is already signed in by
 * password. In the third, the stored link is one the server rejects. setUp clears cookies and
 * resets the static IS_LOCATION_SENT flag, because both outlive a single activity and would
 * otherwise carry over between tests. Each outcome is judged on the device through preferences and
 * the started activity, and on the server through the sessions and geolocations in the backend
 * store.
 */
package com.vallanex.hybridui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import backend.Backend;
import com.vallanex.AppTestSupport;
import com.vallanex.common.SharedPrefManager;
import com.vallanex.login.LoginActivity;
import com.vallanex.mobileapp.R;
import com.vallanex.mobileapp.UserConsentActivity;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.nativeui.MainTabActivity;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Walkthrough, the new user's sign-in by the link that sign-up handed out, and the consent screen. */
@RunWith(RobolectricTestRunner.class)
public class WalkThroughActivityTest {
    private static final String NEHA = "neha.iyer@example.com";
    private Backend backend;
    private SharedPrefManager prefs;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshState();
        backend = AppTestSupport.backend();
        VallaNex.getCookieStore().clear();
        // IS_LOCATION_SENT is static and survives between tests, so it is reset so that every test
        // starts from the same value.
        WalkThroughActivity.IS_LOCATION_SENT = false;
        prefs = SharedPrefManager.getInstance(RuntimeEnvironment.getApplication());
        // what sign-up leaves behind for a new, not yet signed-in user
        prefs.StorePreference("walk_through_shown", "false");
        // The link holds a token and a URL-encoded redirect; linkBase() points it at the backend
        // whose store the assertions read.
        prefs.StorePreference("organic_user_id", Backend.linkBase() + "/api/v2/autologin/auto-neha-0003?redirect=%2F%23%2Fapp%2Fprofile");
    }

    /**
     * Pops the next started intent, so each call consumes one; calling it when nothing was started
     * throws a NullPointerException.
     */
    private static String startedClass(android.app.Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void getStartedSignsTheNewUserInAndTheConsentOpensTheMainScreen() throws Exception {
        WalkThroughActivity walkThrough = Robolectric.buildActivity(WalkThroughActivity.class).setup().get();
        assertEquals(3, walkThrough.viewPager.getAdapter().getCount());
        walkThrough.findViewById(R.id.button_get_started).performClick();
        // Following the link is asynchronous; peek waits without consuming the intent, leaving it
        // for startedClass below.
        AppTestSupport.runUntil(() -> shadowOf(walkThrough).peekNextStartedActivity() != null);

        assertEquals(UserConsentActivity.class.getName(), startedClass(walkThrough));
        assertEquals("true", prefs.getValue("walk_through_shown"));
        assertTrue(prefs.getValue("profile_json").contains(NEHA));
        synchronized (backend.store()) {
            String neha = backend.user(NEHA).get("uuid").getAsString();
            // The sessions' values are user uuids here, so containsValue asks whether any session
            // belongs to the newly signed-in account.
            assertTrue(backend.store().sessions.containsValue(neha));
            // The first geolocation must carry the new account's uuid, showing the location was
            // sent under the session the link created.
            assertEquals(neha, backend.store().list("geolocations").get(0).getAsJsonObject().get("userUuid").getAsString());
        }

        // Built without the walkthrough's intent, so the consent screen must work with no extras.
        UserConsentActivity consent = Robolectric.buildActivity(UserConsentActivity.class).setup().get();
        consent.findViewById(R.id.button_accept).performClick();
        assertEquals(SharedPrefManager.USER_CONSENT_VALUE_ACCEPT, prefs.getValue(SharedPrefManager.USER_CONSENT_KEY));
        assertTrue(prefs.IsUserConsentTaken());
        assertEquals(MainTabActivity.class.getName(), startedClass(consent));
    }

    @Test
    public void aSignedInUserGoesStraightToConsentAndAnExpiredLinkStaysOnTheWalkthrough() throws Exception {
        // signed in already (password login): no sign-in link is followed
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((android.widget.EditText) login.findViewById(R.id.input_email)).setText("asha.rao@example.com");
        ((android.widget.EditText) login.findViewById(R.id.input_password)).setText("secret123");
        login.findViewById(R.id.btn_login).performClick();
        AppTestSupport.runUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent toWalkThrough = shadowOf(login).getNextStartedActivity();
        WalkThroughActivity walkThrough = Robolectric.buildActivity(WalkThroughActivity.class, toWalkThrough).setup().get();
        walkThrough.findViewById(R.id.button_get_started).performClick();
        // No wait is used here, so with a session already present the button must start the
        // consent screen at once, without a backend call.
        assertEquals(UserConsentActivity.class.getName(), startedClass(walkThrough));
        synchronized (backend.store()) {
            // The stored link belongs to a different account, so that account having no session
            // proves the link was not followed.
            assertFalse(backend.store().sessions.containsValue(backend.user(NEHA).get("uuid").getAsString()));
        }

        // not signed in, and the link no longer works: the user is told and stays here
        VallaNex.getCookieStore().clear();
        prefs.StorePreference("organic_user_id", Backend.linkBase() + "/api/v2/autologin/expired-token?redirect=%2F%23%2Fapp%2Fprofile");
        WalkThroughActivity again = Robolectric.buildActivity(WalkThroughActivity.class).setup().get();
        again.findViewById(R.id.button_get_started).performClick();
        AppTestSupport.runUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Error in login...Please try again", ShadowToast.getTextOfLatestToast());
        // Three seconds of looper time let any delayed navigation after the toast run; none may
        // start, and the walkthrough must stay open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(again).getNextStartedActivity());
        assertFalse(again.isFinishing());
    }
}
