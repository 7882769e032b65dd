/*
 * Drives profile onboarding for a new account under Robolectric: the welcome screen's continue
 * button starts the onboarding activity, its ViewPager pages are filled through the fragments'
 * views, and the in-process backend's store is read under its lock to check what the app saved.
 * setUp resets state before each test, and page and fill reach the adapter's fragments directly so
 * a later page can be filled without swiping to it. The second test holds the store's lock while
 * the activity is created and destroyed, so the specialities reply can only arrive after the
 * screen is gone.
 */
package com.vallanex.profileonboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import backend.Backend;
import backend.Store;
import com.google.gson.JsonObject;
import com.vallanex.AppTestSupport;
import com.vallanex.common.SharedPrefManager;
import com.vallanex.login.WelcomeActivity;
import com.vallanex.mobileapp.R;
import com.vallanex.userprofile.ActivityChooseCity;
import com.vallanex.userprofile.ActivityChooseOrganisation;
import com.vallanex.userprofile.ProfileEntryFormsTest;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Profile onboarding, as the welcome screen of a new account opens it. */
@RunWith(RobolectricTestRunner.class)
public class ProfileOnboardingActivityTest {

    /**
     * Test server whose store is read, and locked, with synchronized blocks.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // Runs before every test so no preferences or app state carry over from the previous one.
        AppTestSupport.freshState();
        backend = AppTestSupport.backend();
    }

    private static View page(ProfileOnboardingActivity onboarding, int position) {
        // Takes the fragment straight from the activity's adapter, so the page's view can be
        // reached even when the pager shows another position.
        return onboarding.adapter.getItem(position).getView();
    }

    /** Types each text into the field before it (id, text, id, text, ...) on the page, then taps its button. */
    private static void fill(ProfileOnboardingActivity onboarding, int position, int button, Object... idsAndTexts) {
        View page = page(onboarding, position);
        // Arguments come in pairs, so i steps by two: for (idA, "x", idB, "y") field idA gets "x"
        // and idB gets "y"; an odd count ends in an ArrayIndexOutOfBoundsException at i + 1.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) page.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
        // The button is clicked only after every field is set, so the page's submit reads all the
        // typed values.
        page.findViewById(button).performClick();
    }

    @Test
    public void newAccountGoesFromWelcomeThroughTheFivePagesAndTheServerStoresTheAnswers() throws Exception {
        // The first_launch extra is what makes the welcome screen act as it does for a new
        // account.
        Intent welcome = new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class).putExtra("first_launch", true);
        WelcomeActivity screen = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        screen.findViewById(R.id.button_continue).performClick();
        // Pops the intent the continue button started; onboarding is then built from that same
        // intent, so it gets the same extras as in the app.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProfileOnboardingActivity.class.getName(), next.getComponent().getClassName());
        ProfileOnboardingActivity onboarding = Robolectric.buildActivity(ProfileOnboardingActivity.class, next).setup().visible().get();
        ViewPager pager = onboarding.findViewById(R.id.viewpager_content);
        assertEquals(0, pager.getCurrentItem());

        EditText phone = onboarding.findViewById(R.id.mobile_number_edittext);
        // A five-digit number is rejected: the field shows the error string and the pager stays on
        // page 0.
        phone.setText("98450");
        onboarding.findViewById(R.id.next_button).performClick();
        assertEquals(onboarding.getString(R.string.enter_valid_phone), phone.getError());
        assertEquals(0, pager.getCurrentItem());

        // Empties the queue of activities started for a result, so the wait below can only be
        // satisfied by the chooser the location field starts.
        while (shadowOf(onboarding).getNextStartedActivityForResult() != null) {
            shadowOf(onboarding).getNextStartedActivity();
        }
        onboarding.findViewById(R.id.location_edittext).performClick();
        // The chooser may be started only after asynchronous work, so the test waits until one is
        // queued.
        AppTestSupport.runUntil(() -> shadowOf(onboarding).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult chooser = shadowOf(onboarding).getNextStartedActivityForResult();
        assertEquals(ActivityChooseCity.class.getName(), chooser.intent.getComponent().getClassName());
        ActivityChooseCity cities = Robolectric.buildActivity(ActivityChooseCity.class, chooser.intent).setup().visible().get();
        RecyclerView list = cities.findViewById(R.id.recycler_view_list);
        // The chooser lists the four cities the backend returns, and row 1 is the one picked.
        assertEquals("the stand-in's cities", 4, list.getAdapter().getItemCount());
        assertEquals("Mumbai", ((TextView) list.getChildAt(1).findViewById(R.id.textView_name)).getText().toString());
        list.getChildAt(1).performClick();
        // Hands the chooser's result intent back to onboarding as if the chooser had returned,
        // which fills the location field.
        shadowOf(onboarding).receiveResult(chooser.intent, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
        assertEquals("Mumbai", ((EditText) onboarding.findViewById(R.id.location_edittext)).getText().toString());

        // With a ten-digit number and a city set, Next moves to page 1 and both values land in the
        // static registeredUser.
        phone.setText("9845012345");
        onboarding.findViewById(R.id.next_button).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("9845012345", ProfileOnboardingActivity.registeredUser.getContact());
        assertEquals("Mumbai", ProfileOnboardingActivity.registeredUser.getCity());

        // the other four pages, then the answers go to the server
        String token;
        synchronized (backend.store()) {
            // Reads the account's autologin token under the store's lock, as every store access in
            // these tests does.
            token = Store.str(backend.user("neha.iyer@example.com"), "autoLoginToken");
        }
        // The organic_user_id preference is given an autologin link whose redirect is the
        // URL-encoded form of /#/app/profile.
        SharedPrefManager.getInstance(onboarding).StorePreference("organic_user_id",
                Backend.linkBase() + "/api/v2/autologin/" + token + "?redirect=%2F%23%2Fapp%2Fprofile");
        // The server joins council, year and number with hyphens, giving the medicalNumber checked
        // further down.
        fill(onboarding, 1, R.id.button_submit, R.id.editText_medical_council, "Karnataka Medical Council",
                R.id.editText_reg_year, "2010", R.id.editText_reg_number, "KMC-777");
        assertEquals(2, pager.getCurrentItem());

        View specialities = page(onboarding, 2);
        ViewGroup rows = specialities.findViewById(R.id.layout_ta_list);
        // The speciality rows arrive asynchronously, so the test waits for more than one before it
        // looks for the checkbox.
        AppTestSupport.runUntil(() -> rows.getChildCount() > 1);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View child = ((ViewGroup) rows.getChildAt(i)).getChildAt(0);
            // Only the checkbox labelled Cardiology is ticked, which is why exactly one
            // therapeutic is stored at the end.
            if (child instanceof CheckBox && ((CheckBox) child).getText().toString().equals("Cardiology")) ((CheckBox) child).setChecked(true);
        }
        specialities.findViewById(R.id.button_next).performClick();
        assertEquals(3, pager.getCurrentItem());

        // The end date typed as 2012 comes back from the store as the integer endDateYear 2012.
        fill(onboarding, 3, R.id.button_submit, R.id.editText_degree, "MD", R.id.editText_institute, "Grant Medical College",
                R.id.editText_field_of_study, "Cardiology", R.id.editText_end_date, "2012");
        assertEquals(4, pager.getCurrentItem());

        // The organisation is picked through the chooser helper, and the stored organisation name
        // keeps only the part before the comma.
        ProfileEntryFormsTest.choose(onboarding, R.id.editText_organization, ActivityChooseOrganisation.class, "Lakeside Clinic, Pune");
        fill(onboarding, 4, R.id.button_submit, R.id.edittext_designation, "Resident", R.id.editText_start_date, "June 2015");
        // The last page's submit uploads everything; the profile_updated_on_board flag shows that
        // the upload finished, so the store is read only after it is set.
        AppTestSupport.runUntil(() -> SharedPrefManager.getInstance(onboarding).getBooleanValue("profile_updated_on_board"));
        synchronized (backend.store()) {
            JsonObject neha = backend.user("neha.iyer@example.com");
            assertEquals("Karnataka Medical Council-2010-KMC-777", Store.str(neha, "medicalNumber"));
            assertEquals("Mumbai", Store.str(neha, "city"));
            assertEquals("MD", neha.getAsJsonArray("educations").get(0).getAsJsonObject().getAsJsonObject("degree").get("name").getAsString());
            assertEquals(2012, neha.getAsJsonArray("educations").get(0).getAsJsonObject().get("endDateYear").getAsInt());
            assertEquals("Lakeside Clinic", neha.getAsJsonArray("employments").get(0).getAsJsonObject().getAsJsonObject("organisation").get("name").getAsString());
            assertEquals(1, neha.getAsJsonArray("therapeutics").size());
        }
    }

    @Test
    public void leavingBeforeTheSpecialitiesArriveKeepsTheAppRunningAndTheListIsCached() throws Exception {
        // While the lock is held the backend cannot answer, so the activity is destroyed before
        // the specialities reply comes in; the test passes only if the late reply neither crashes
        // the app nor keeps the list from being cached under all_ta_json.
        synchronized (backend.store()) { // the server answers only after the user has left
            ActivityController<ProfileOnboardingActivity> onboarding = Robolectric.buildActivity(ProfileOnboardingActivity.class).setup().visible();
            onboarding.pause().stop().destroy();
        }
        SharedPrefManager prefs = SharedPrefManager.getInstance(RuntimeEnvironment.getApplication());
        AppTestSupport.runUntil(() -> !prefs.getValue("all_ta_json").isEmpty());
        assertTrue(prefs.getValue("all_ta_json").contains("Cardiology"));
    }
}
