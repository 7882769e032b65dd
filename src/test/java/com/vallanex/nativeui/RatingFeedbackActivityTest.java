/*
 * Two independent flows, each on a reset app state. The first drives AppRater's launch counter by
 * hand between main-screen launches. It checks that the rate prompt appears from the second launch
 * on, that accepting it opens the store page, and that it stays away once the user has rated. The
 * second submits the feedback form twice: first with no option, to get the validation toast, then
 * with an option and text. It checks the single stored feedback record and that the screen
 * finishes after a delay.
 */
package com.vallanex.nativeui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import backend.Backend;
import com.google.gson.JsonObject;
import com.vallanex.AppTestSupport;
import com.vallanex.mobileapp.R;
import java.time.Duration;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rate-the-app prompt on the main screen and the feedback form of the drawer. */
@RunWith(RobolectricTestRunner.class)
public class RatingFeedbackActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshState();
        backend = AppTestSupport.backend();
    }

    /**
     * Skips the intro and builds a new main activity on every call, so each call is another chance
     * for the prompt to show.
     */
    private MainTabActivity openMainScreen() {
        AppTestSupport.pastIntro();
        return Robolectric.buildActivity(MainTabActivity.class).setup().get();
    }

    /** The rate prompt if it is on screen, else null. */
    private static Dialog ratePrompt() {
        // The latest dialog may already be dismissed or be some other dialog, so it counts only if
        // it is showing and has the rate button.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(R.id.button_rate) != null ? d : null;
    }

    @Test
    public void fromTheSecondLaunchTheMainScreenAsksForARatingUntilTheUserRates() throws Exception {
        AppTestSupport.signIn("asha.rao@example.com");
        Context app = RuntimeEnvironment.getApplication();
        openMainScreen();
        assertNull(ratePrompt()); // the first launch asks nothing

        // Building activities never restarts the application, so the launch counter is advanced
        // directly to simulate a second start.
        AppRater.updateLaunchCount(app); // the application starts a second time
        openMainScreen();
        Dialog prompt = ratePrompt();
        prompt.findViewById(R.id.button_rate).performClick();
        assertFalse(prompt.isShowing());
        // The store intent is read from the application's shadow, and its data must name this
        // app's package.
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());

        // A third launch after rating must not ask again.
        AppRater.updateLaunchCount(app);
        openMainScreen();
        assertNull(ratePrompt());
    }

    @Test
    public void feedbackNeedsAnOptionAndIsStoredWithTheTypedText() throws Exception {
        AppTestSupport.signedIn(backend, "neha.iyer@example.com");
        RatingFeedbackActivity screen = Robolectric.buildActivity(RatingFeedbackActivity.class).setup().get();
        // With no radio selected the validation runs at once, so the toast is checked without
        // waiting.
        screen.findViewById(R.id.button_submit).performClick();
        assertEquals(screen.getString(R.string.select_option), ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.radio_feedback_problem).performClick();
        ((EditText) screen.findViewById(R.id.edittext_message)).setText("The search does not find my colleague.");
        screen.findViewById(R.id.button_submit).performClick();
        AppTestSupport.runUntil(() -> screen.getString(R.string.feedback_submit_success).equals(ShadowToast.getTextOfLatestToast()));
        List<JsonObject> stored;
        synchronized (backend.store()) {
            stored = backend.store().objects("feedback");
        }
        assertEquals(1, stored.size());
        // The stored message is the chosen option's label, a newline, then the typed text.
        assertEquals("Something does not work\nThe search does not find my colleague.", stored.get(0).get("message").getAsString());
        assertEquals(backend.user("neha.iyer@example.com").get("uuid").getAsString(), stored.get(0).get("userUuid").getAsString());
        // Advances the main looper's clock by three seconds so that the delayed finish can run
        // before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(screen.isFinishing());
    }
}
