/*
 * Opens the settings screen as a signed-in user and checks its account page: the switches and
 * specialities it loads from the user's stored "settings", and what a save writes back into the
 * backend store. settingsPage waits for the page's progress bar to go before any test touches the
 * page, and user reads a stored user while holding the store's lock. One test feeds answers
 * straight into AccountFragment.populateData, another leaves the screen while the save is still
 * pending, and one follows the change-password link.
 */
package com.vallanex.nativeui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import backend.Backend;
import backend.Store;
import com.google.gson.JsonObject;
import com.vallanex.AppTestSupport;
import com.vallanex.login.ChangePasswordActivity;
import com.vallanex.mobileapp.R;
import com.vallanex.newpost.WritePostTest;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Settings, as the drawer opens them: the account page loads the saved choices and saves the switches and specialities. */
@RunWith(RobolectricTestRunner.class)
public class SettingViewPagerActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshState();
        backend = AppTestSupport.backend();
    }

    private View openSettings(String email) throws Exception {
        // Signs in before the activity is built, so the screen's load is made for that account.
        AppTestSupport.signIn(email);
        return settingsPage(Robolectric.buildActivity(SettingViewPagerActivity.class).setup().visible().get());
    }

    /** The account page of the shown settings screen, once its saved choices have loaded. */
    private static View settingsPage(SettingViewPagerActivity screen) throws Exception {
        ViewPager pager = screen.findViewById(R.id.viewpager);
        // The page is the view of the adapter's item 0; the wait below treats a gone progress bar
        // as the end of its load.
        View page = ((SettingViewPagerActivity.ViewPagerAdapter) pager.getAdapter()).getItem(0).getView();
        AppTestSupport.runUntil(() -> page.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return page;
    }

    private JsonObject user(String email) {
        synchronized (backend.store()) {
            return backend.user(email);
        }
    }

    @Test
    public void settingsLoadTheSavedChoicesAndSaveTheSwitches() throws Exception {
        // Choices are put on the stored user before the screen opens. Digest "Weekly" should show
        // the email switch on and Push "Never" the push switch off, while the post switch, with no
        // saved key, shows on.
        JsonObject saved = new JsonObject();
        saved.addProperty("Digest", "Weekly");
        saved.addProperty("Push", "Never");
        user("vikram.mehta@example.com").add("settings", saved);
        View page = openSettings("vikram.mehta@example.com");
        SwitchCompat email = page.findViewById(R.id.switch_email_digest), post = page.findViewById(R.id.switch_post_notification),
                push = page.findViewById(R.id.switch_push_notification);
        assertTrue(email.isChecked());
        assertTrue(post.isChecked());
        assertFalse(push.isChecked());
        assertEquals("Oncology", ((TextView) page.findViewById(R.id.textView_selected_ta)).getText().toString());

        // These clicks turn email off and push on. The save should then store Digest "Never" and
        // Push "Immediate", and the untouched post switch as "Immediate" under the key
        // "Notification".
        email.performClick();
        push.performClick();
        page.findViewById(R.id.button_save).performClick();
        AppTestSupport.runUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(page.getContext().getString(R.string.setting_success), ShadowToast.getTextOfLatestToast());
        JsonObject stored = user("vikram.mehta@example.com").getAsJsonObject("settings");
        assertEquals("Never", stored.get("Digest").getAsString());
        assertEquals("Immediate", stored.get("Notification").getAsString());
        assertEquals("Immediate", stored.get("Push").getAsString());
    }

    @Test
    public void aSpecialitySelectionSentAsNullOrAsPlainTextStillLetsTheSwitchesBeSaved() throws Exception {
        View page = openSettings("vikram.mehta@example.com");
        // The fragment is found from its page view, so populateData is called on the same instance
        // the screen shows.
        AccountFragment settings = FragmentManager.findFragment(page);
        // the stand-in server always sends a list, so these answers are handed to the page as its load does
        settings.populateData(new JSONObject("{\"therapeutics\":null}")); // no selection yet
        // Neither the load nor the null answer raised a toast, so the wait after the save can take
        // any toast as the save's reply.
        assertNull("no error toast", ShadowToast.getTextOfLatestToast());
        // No settings were saved for this user, so the push switch starts on and this click makes
        // the save store Push "Never".
        page.findViewById(R.id.switch_push_notification).performClick();
        page.findViewById(R.id.button_save).performClick();
        AppTestSupport.runUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Never", Store.str(user("vikram.mehta@example.com").getAsJsonObject("settings"), "Push"));

        settings.populateData(new JSONObject("{\"therapeutics\":\"Cardiology\"}")); // a name, not a list
        page.findViewById(R.id.switch_email_digest).performClick();
        // Clears the first save's toast; without this the wait below would pass at once on the old
        // one.
        ShadowToast.reset();
        page.findViewById(R.id.button_save).performClick();
        AppTestSupport.runUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Never", Store.str(user("vikram.mehta@example.com").getAsJsonObject("settings"), "Digest"));
    }

    @Test
    public void leavingRightAfterSaveKeepsTheAppRunningAndTheChangeIsStored() throws Exception {
        AppTestSupport.signIn("vikram.mehta@example.com");
        // The controller is kept so that the test can pause, stop and destroy the screen itself.
        ActivityController<SettingViewPagerActivity> screen = Robolectric.buildActivity(SettingViewPagerActivity.class).setup().visible();
        View page = settingsPage(screen.get());
        page.findViewById(R.id.switch_push_notification).performClick();
        synchronized (backend.store()) { // the server answers only after the user has left
            page.findViewById(R.id.button_save).performClick();
            screen.pause().stop().destroy();
        }
        // the app logs each answer it hands on: the load's and then the save's
        AppTestSupport.runUntil(() -> ShadowLog.getLogsForTag("networking").stream()
                .filter(l -> l.msg.startsWith("Request : ") && l.msg.contains("/settings")).count() == 2);
        // The push switch was on before the click, so "Never" shows that the save was stored
        // although the screen was already gone.
        assertEquals("Never", Store.str(user("vikram.mehta@example.com").getAsJsonObject("settings"), "Push"));
    }

    @Test
    public void specialitiesPickedInThePickerAreShownAndSaved() throws Exception {
        View page = openSettings("vikram.mehta@example.com");
        AppTestSupport.tap(page.findViewById(R.id.imageButton_add_ta));
        android.app.Activity screen = (android.app.Activity) page.getContext();
        WritePostTest.pickSpeciality(screen, "Cardiology");
        // The picked speciality is listed with the one the user already had, and the save writes
        // both to the user's interests in the order asserted below.
        assertEquals("Cardiology, Oncology", ((TextView) page.findViewById(R.id.textView_selected_ta)).getText().toString());

        page.findViewById(R.id.button_save).performClick();
        AppTestSupport.runUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("[\"d0000000-0000-4000-8000-000000000001\",\"25\"]",
                user("vikram.mehta@example.com").get("interests").toString());
    }

    @Test
    public void changePasswordOpensFromTheSettingsPage() throws Exception {
        View page = openSettings("asha.rao@example.com");
        AppTestSupport.tap(page.findViewById(R.id.imageView_arrow));
        // getNextStartedActivityForResult sees only screens started for a result, so this also
        // checks how the link starts the change-password screen.
        assertEquals(ChangePasswordActivity.class.getName(),
                shadowOf((android.app.Activity) page.getContext()).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
