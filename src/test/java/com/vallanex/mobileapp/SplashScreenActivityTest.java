/*
 * Checks where the launcher sends the user, based on saved preferences. routeFromSplash builds the
 * splash activity, lets two seconds of main-looper time pass so its delayed routing runs, and
 * returns the intent it started. With nothing saved the route is to login, whose email field and
 * button must be visible. With a signed-in user plus the walkthrough and consent preferences
 * saved, the route is to MainTabActivity, whose view pager must be shown.
 */
package com.vallanex.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import com.vallanex.AppTestSupport;
import com.vallanex.common.SharedPrefManager;
import com.vallanex.login.LoginActivity;
import com.vallanex.nativeui.MainTabActivity;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher routes by the saved prefs. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshState();
    }

    static Intent routeFromSplash() {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Only main-looper tasks due within these two seconds run. If the splash waited longer,
        // nothing would be started and the assertNotNull check would fail.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue("the splash closes after routing", splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    @Test
    public void freshInstallShowsTheLoginScreen() {
        Intent next = routeFromSplash();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // The login activity is built from the very intent the splash started, so any extras the
        // splash set reach it.
        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.input_email).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_login).getVisibility());
    }

    @Test
    public void loggedInUserGoesOnToTheMainScreen() {
        AppTestSupport.signedIn(AppTestSupport.backend(), "asha.rao@example.com");
        SharedPrefManager prefs = SharedPrefManager.getInstance(RuntimeEnvironment.getApplication());
        // Besides being signed in, the walkthrough flag and the accepted consent are saved. With
        // these three in place, the expected route is the main screen.
        prefs.StorePreference("walk_through_shown", "true");
        prefs.StorePreference(SharedPrefManager.USER_CONSENT_KEY, SharedPrefManager.USER_CONSENT_VALUE_ACCEPT);

        Intent next = routeFromSplash();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
        assertTrue(main.findViewById(R.id.viewpager).isShown());
    }
}
