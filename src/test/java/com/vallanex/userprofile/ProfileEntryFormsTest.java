/*
 * Robolectric tests of the signed-in user's own profile screen: each test taps an add or edit
 * icon, builds the form activity from the intent that tap started, fills the form and submits it,
 * then reads the user record from the in-process backend to check what was stored. Fields backed
 * by a chooser go through choose, which opens the chooser from the form's pending
 * start-for-result, taps a row and feeds the chooser's result back into the form. Robolectric
 * keeps one app-wide queue of started activities, so each helper drains it before the tap whose
 * start it reads. Every read of the backend's data sits inside synchronized(backend.store()), and
 * submit returns a deep copy so the assertions work on a snapshot.
 */
package com.vallanex.userprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.NumberPicker;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import backend.Backend;
import backend.Store;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.vallanex.AppTestSupport;
import com.vallanex.mobileapp.R;
import com.vallanex.nativeui.MainTabActivity;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Own profile: add education, experience and a medical council through their forms and choosers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ProfileEntryFormsTest {
    /**
     * Reset with the rest of the app state in setUp; the tests read stored user records through
     * it.
     */
    private Backend backend;
    /**
     * Profile screen opened in setUp; openForm and openLocationForm tap its add icons.
     */
    private UserProfileActivity profile;

    @Before
    public void setUp() throws Exception {
        // Must come first so each test starts from the seeded state rather than from what an
        // earlier test stored.
        AppTestSupport.freshState();
        backend = AppTestSupport.backend();
        AppTestSupport.logIn("asha.rao@example.com");
        // setup() takes the main screen through create, start and resume before openProfile is
        // called on it.
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.openProfile();
        // The intent the main screen started is handed to UserProfileActivityTest's helper,
        // together with the display name it is given.
        profile = UserProfileActivityTest.openProfile(shadowOf(main).getNextStartedActivity(), "Dr. Asha Rao");
    }

    /** Robolectric keeps one queue of started activities for the whole app: forget the earlier ones. */
    private static void drainStarts(Activity any) {
        // Each pass consumes pending starts, and the loop stops once no start-for-result is left
        // in the queue.
        while (shadowOf(any).getNextStartedActivityForResult() != null) {
            shadowOf(any).getNextStartedActivity();
        }
    }

    /** Taps the add icon on the profile and opens the form it starts. */
    private <T extends Activity> T openForm(int addIcon, Class<T> form) {
        // Without this, the getNextStartedActivityForResult below could return a start left over
        // from an earlier tap instead of the form this click opens.
        drainStarts(profile);
        profile.findViewById(addIcon).performClick();
        // The add icon has to use startActivityForResult; if it used a plain start, this returns
        // null and reading .intent throws.
        Intent intent = shadowOf(profile).getNextStartedActivityForResult().intent;
        // Compares class names so an icon wired to the wrong form fails here, not later on a
        // missing view.
        assertEquals(form.getName(), intent.getComponent().getClassName());
        // visible() attaches the form to a window so later performClick calls and layout-dependent
        // views behave as on a device.
        return Robolectric.buildActivity(form, intent).setup().visible().get();
    }

    /** Taps a field of the form, picks the row in the chooser it opens and hands the choice back. */
    public static void choose(Activity form, int field, Class<? extends Activity> chooser, String row) throws Exception {
        // Public and static, so other test classes can reuse it with any form whose field starts a
        // chooser for a result.
        drainStarts(form);
        form.findViewById(field).performClick();
        // The chooser may be started after the click returns, so this waits until a
        // start-for-result shows up, without consuming it.
        AppTestSupport.runUntil(() -> shadowOf(form).peekNextStartedActivityForResult() != null);
        // Consuming the entry keeps started.intent, which receiveResult needs later so the request
        // code matches the original request.
        ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(chooser.getName(), started.intent.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(chooser, started.intent).setup().visible().get();
        // A RecyclerView has children only for rows it has laid out, so the row must fit on the
        // first screen; the class's h1600dp qualifier makes that screen tall.
        RecyclerView list = picker.findViewById(R.id.recycler_view_list);
        boolean tapped = false;
        // The loop stops at the first child whose name text equals row exactly, so duplicate
        // labels further down are never tapped.
        for (int i = 0; i < list.getChildCount() && !tapped; i++) {
            if (row.equals(((TextView) list.getChildAt(i).findViewById(R.id.textView_name)).getText().toString())) {
                list.getChildAt(i).performClick();
                tapped = true;
            }
        }
        // Fails with the row's text when no laid-out row matched, rather than passing back an
        // empty result.
        assertTrue("row " + row, tapped);
        // Tapping a row has to set the result and finish the chooser; a chooser that stays open
        // fails here.
        assertTrue(picker.isFinishing());
        // Delivers the chooser's own result code and data intent to the form's onActivityResult,
        // which fills the field.
        shadowOf(form).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Submits and waits for the form to close with RESULT_OK; the stored list of the user. */
    private JsonArray submit(Activity form, String list) throws Exception {
        // Validation happens in the click; a form that refuses the entry never finishes, so the
        // runUntil below would not end.
        form.findViewById(R.id.button_submit).performClick();
        AppTestSupport.runUntil(form::isFinishing);
        // RESULT_OK tells the profile to take the new entry; any other code fails the test even
        // though the form closed.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        synchronized (backend.store()) {
            // Throws if the user record has no array under list; deepCopy detaches the returned
            // array from the store, so later writes do not change it.
            return backend.user("asha.rao@example.com").getAsJsonArray(list).deepCopy();
        }
    }

    /** In the month/year picker that opened, turns the wheels a step at a time (as the arrow keys do) to the date, then taps OK. */
    private static void pickDate(int year, int month) {
        // Runs the queued main-thread work so the dialog opened by the date field's click exists
        // before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Year is set before month, each through spin, so both wheels hold their targets before OK
        // is pressed.
        spin(picker.findViewById(R.id.year_picker), year);
        spin(picker.findViewById(R.id.month_picker), month);
        // The positive button reads both wheels' current values and writes the formatted month and
        // year into the field.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dialog's dismissal and the field update run before the caller reads the field.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each arrow key starts the wheel's snap by one row; the frames after it (computeScroll) move the row and set the value. */
    private static void spin(NumberPicker wheel, int value) {
        // The cap of 200 presses ends the loop if a wheel cannot reach the value; e.g. a wheel at
        // 7 with target 5 gets two UP presses, and the loop stops once getValue returns 5.
        for (int steps = 0; steps < 200 && wheel.getValue() != value; steps++) {
            // DPAD_DOWN moves a NumberPicker to the next higher value and DPAD_UP to the lower
            // one, so the key follows the sign of the gap.
            int key = wheel.getValue() < value ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_UP;
            wheel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            wheel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
            // Ten frames of 40 ms advance the clock 400 ms per press, and each computeScroll moves
            // the wheel on until the snap settles and the value changes.
            for (int frame = 0; frame < 10; frame++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
                wheel.computeScroll();
            }
        }
    }

    private static String name(JsonObject entry, String field) {
        // Reads the "name" of the nested object stored under field; it throws if that object is
        // absent, so a missing choice fails the test.
        return entry.getAsJsonObject(field).get("name").getAsString();
    }

    @Test
    public void educationIsAddedWithDegreeInstituteAndFieldFromTheChoosers() throws Exception {
        AddEducationActivity form = openForm(R.id.imageView_add_education, AddEducationActivity.class);
        // Degree and field of study both use ActivityChooseProfileDetails; only the field tapped
        // decides which list it shows.
        choose(form, R.id.editText_degree, ActivityChooseProfileDetails.class, "MD");
        choose(form, R.id.editText_institute, ActivityChooseInstitute.class, "Grant Medical College, Mumbai");
        choose(form, R.id.editText_field_of_study, ActivityChooseProfileDetails.class, "Cardiology");
        ((EditText) form.findViewById(R.id.editText_end_date)).setText("2012");

        // One chooser round trip per field, then the typed end year; the user starts with no
        // education entries, so exactly one is expected.
        JsonArray educations = submit(form, "educations");
        assertEquals(1, educations.size());
        JsonObject e = educations.get(0).getAsJsonObject();
        assertEquals("MD", name(e, "degree"));
        // The degree and institute are stored as objects with the uuid of the chosen record, so
        // this checks the choice travelled through the result intent and not only as text.
        assertEquals("72000000-0000-4000-8000-000000000002", e.getAsJsonObject("degree").get("uuid").getAsString());
        assertEquals("73000000-0000-4000-8000-000000000002", e.getAsJsonObject("institute").get("uuid").getAsString());
        // The field of study is stored under the key "therapeutic", not under a key named after
        // the form field.
        assertEquals("Cardiology", name(e, "therapeutic"));
        // The end year is stored as a string under "endDateYear".
        assertEquals("2012", e.get("endDateYear").getAsString());
    }

    @Test
    public void experienceIsAddedWithOrganisationDesignationAndCity() throws Exception {
        AddExperienceActivity form = openForm(R.id.imageView_add_experience, AddExperienceActivity.class);
        // Choosing the organisation has a side effect checked below: its city is written into the
        // location field.
        choose(form, R.id.editText_organization, ActivityChooseOrganisation.class, "Lakeside Clinic, Pune");
        assertEquals("the organisation's city fills the location", "Pune", ((EditText) form.findViewById(R.id.editText_location)).getText().toString());
        choose(form, R.id.editText_designation, ActivityChooseProfileDetails.class, "Resident");
        // Picking a city afterwards replaces what the organisation filled in, so the stored city
        // is this later choice.
        choose(form, R.id.editText_location, ActivityChooseCity.class, "Mumbai");
        form.findViewById(R.id.editText_start_date).performClick();
        // Calendar months count from zero, so JUNE is 5 on the month wheel; the field then shows
        // the month's full name and the year.
        pickDate(2015, java.util.Calendar.JUNE);
        assertEquals("June 2015", ((EditText) form.findViewById(R.id.editText_start_date)).getText().toString());
        ((android.widget.CheckBox) form.findViewById(R.id.checkbox_present)).setChecked(true);

        JsonArray employments = submit(form, "employments");
        assertEquals(1, employments.size());
        JsonObject e = employments.get(0).getAsJsonObject();
        // The organisation's stored name is the part before the city that the chooser row shows.
        assertEquals("Lakeside Clinic", name(e, "organisation"));
        assertEquals("Resident", name(e, "designation"));
        assertEquals("71000000-0000-4000-8000-000000000002", e.getAsJsonObject("city").get("uuid").getAsString());
        // The start date picked in the dialog is stored as its year alone, as a string.
        assertEquals("2015", e.get("startDateYear").getAsString());
        // The ticked present box is stored as the boolean "current".
        assertTrue(e.get("current").getAsBoolean());
    }

    @Test
    public void medicalCouncilIsAddedFromTheCouncilChooser() throws Exception {
        AddMedicalCouncilActivity form = openForm(R.id.imageView_add_medical_council, AddMedicalCouncilActivity.class);
        // The council comes from its chooser; registration number and year are typed directly.
        choose(form, R.id.editText_medical_council, ActivityChooseMedicalCouncil.class, "Maharashtra Medical Council");
        ((EditText) form.findViewById(R.id.editText_reg_number)).setText("MMC-4411");
        ((EditText) form.findViewById(R.id.editText_reg_year)).setText("2011");

        JsonArray registrations = submit(form, "registrations");
        assertEquals(1, registrations.size());
        JsonObject r = registrations.get(0).getAsJsonObject();
        // The council is stored by uuid under "council", and number and year under their own keys
        // as strings.
        assertEquals("76000000-0000-4000-8000-000000000002", r.getAsJsonObject("council").get("uuid").getAsString());
        assertEquals("MMC-4411", r.get("number").getAsString());
        assertEquals("2011", r.get("year").getAsString());
    }

    /** The forms refuse an incomplete entry and send nothing. */
    @Test
    public void incompleteEntriesAreRefused() throws Exception {
        AddMedicalCouncilActivity form = openForm(R.id.imageView_add_medical_council, AddMedicalCouncilActivity.class);
        // Submitting the form with every field empty shows the error on the registration number
        // field.
        form.findViewById(R.id.button_submit).performClick();
        assertEquals(form.getString(R.string.error_enter_something), ((EditText) form.findViewById(R.id.editText_reg_number)).getError());
        // The refused form stays open; nothing reaches the backend.
        assertFalse(form.isFinishing());

        // A second form opens from the same profile; openForm drains the start left by the first.
        AddEducationActivity education = openForm(R.id.imageView_add_education, AddEducationActivity.class);
        ((EditText) education.findViewById(R.id.editText_degree)).setText("MD");
        ((EditText) education.findViewById(R.id.editText_institute)).setText("Grant Medical College");
        ((EditText) education.findViewById(R.id.editText_start_date)).setText("2014");
        ((EditText) education.findViewById(R.id.editText_end_date)).setText("2012");
        // Every field is filled, but the end year comes before the start year, so the check on the
        // dates refuses it.
        education.findViewById(R.id.button_submit).performClick();
        assertEquals(education.getString(R.string.error_end_date), ((EditText) education.findViewById(R.id.editText_end_date)).getError());
        assertFalse(education.isFinishing());
        // The user may have no "educations" array at all; a missing array counts as zero entries.
        synchronized (backend.store()) {
            assertEquals(0, backend.user("asha.rao@example.com").getAsJsonArray("educations") == null ? 0
                    : backend.user("asha.rao@example.com").getAsJsonArray("educations").size());
        }
    }

    @Test
    public void awardsAreWrittenInTheirFormAndShownOnTheProfile() throws Exception {
        // Built by hand instead of through openForm because the awards form is reached through an
        // edit icon and no class check is wanted here.
        drainStarts(profile);
        profile.findViewById(R.id.imageView_edit_awards).performClick();
        ShadowActivity.IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
        AddAwardsMembershipActivity form = Robolectric.buildActivity(AddAwardsMembershipActivity.class, started.intent).setup().visible().get();
        // The action bar title shows the form was opened for awards and recognition.
        assertEquals(form.getString(R.string.awards_recognition), form.getSupportActionBar().getTitle().toString());
        ((EditText) form.findViewById(R.id.editText_content)).setText("Best paper, Cardiology Society 2019");
        form.findViewById(R.id.button_submit).performClick();
        // The form closes itself once the backend took the text; the result code is not checked
        // here.
        AppTestSupport.runUntil(form::isFinishing);
        synchronized (backend.store()) {
            // The awards text is stored as "summary" inside the user's "awards" object.
            assertEquals("Best paper, Cardiology Society 2019", Store.str(backend.user("asha.rao@example.com").getAsJsonObject("awards"), "summary"));
        }
        // Hands the profile the RESULT_OK it would get when the form closes; the profile then has
        // to show the new text, which runUntil waits for.
        shadowOf(profile).receiveResult(started.intent, Activity.RESULT_OK, null);
        AppTestSupport.runUntil(() -> AppTestSupport.shownTexts(profile.getWindow().getDecorView()).contains("Best paper, Cardiology Society 2019"));
    }

    /** Taps "add location" on the profile; the location form it opens. */
    private AddLocationActivity openLocationForm() {
        drainStarts(profile);
        profile.findViewById(R.id.imageView_add_location).performClick();
        // Location uses its own helper because AddLocationActivity is built straight from the
        // pending start without a class check.
        return Robolectric.buildActivity(AddLocationActivity.class, shadowOf(profile).getNextStartedActivityForResult().intent).setup().visible().get();
    }

    /** The location form's address field, once the user has typed this and its place suggestions are shown. */
    private static AutoCompleteTextView typedAddress(AddLocationActivity form, String typed) throws Exception {
        AutoCompleteTextView address = form.findViewById(R.id.autocomplete);
        // Focus comes before the text, as when a user types into the field.
        address.requestFocus();
        address.setText(typed);
        // Suggestions arrive after a filter pass, so this waits until the adapter holds at least
        // one.
        AppTestSupport.runUntil(() -> address.getAdapter().getCount() > 0);
        // Robolectric shows no window to the widget (GONE, unfocused), so it does not open its drop-down itself
        address.showDropDown();
        // Runs the queued main-thread work so the popup opened by showDropDown is laid out before
        // the caller uses it.
        shadowOf(Looper.getMainLooper()).idle();
        return address;
    }

    @Test
    public void locationIsAddedFromThePlaceSuggestions() throws Exception {
        AddLocationActivity form = openLocationForm();
        AutoCompleteTextView address = typedAddress(form, "pun");
        // Typing "pun" yields the Pune address as the first suggestion from the place data.
        assertEquals("Pune, Maharashtra 411001, India", address.getAdapter().getItem(0).toString());
        address.setListSelection(0);
        // performCompletion replaces the text with the item at the list selection, as a tap on the
        // first suggestion does.
        address.performCompletion();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Pune, Maharashtra 411001, India", address.getText().toString());

        JsonArray locations = submit(form, "locations");
        assertEquals(1, locations.size());
        // The chosen suggestion's full text is stored as "addressLine".
        assertEquals("Pune, Maharashtra 411001, India", Store.str(locations.get(0).getAsJsonObject(), "addressLine"));
    }

    /** The user types on while place suggestions are shown: the list the views read changes only on the UI thread, then holds the new suggestions. */
    @Test
    public void typingOnChangesTheShownSuggestionsOnlyOnTheUiThread() throws Exception {
        AutoCompleteTextView address = typedAddress(openLocationForm(), "pun");
        // The popup is open with the single suggestion for "pun" before the text changes.
        assertTrue(address.isPopupShowing());
        assertEquals(1, address.getAdapter().getCount());
        // Robolectric filters on the typing thread, so a worker thread stands in for the framework's filter thread
        Filter filter = ((Filterable) address.getAdapter()).getFilter();
        // Filter.filter returns at once and delivers its results through the main looper, so join
        // only waits until the request has been made.
        Thread filtering = new Thread(() -> filter.filter("maharashtra"));
        filtering.start();
        filtering.join();
        // The main looper has not run since the filter finished, so the adapter still reports the
        // old single suggestion.
        assertEquals("the suggestions the views read stay until the UI thread runs", 1, address.getAdapter().getCount());
        // Running the main looper publishes the results for the new text, two suggestions, with
        // the Mumbai address first.
        AppTestSupport.runUntil(() -> address.getAdapter().getCount() == 2);
        assertEquals("Mumbai, Maharashtra 400001, India", address.getAdapter().getItem(0).toString());
    }

    @Test
    public void locateMeFillsTheAddressOfWhereTheDeviceIs() throws Exception {
        // Location permissions are granted before the form opens, so locate-me may read the
        // position without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.9352);
        here.setLongitude(77.6246);
        here.setAccuracy(20);
        here.setTime(System.currentTimeMillis());
        // Gives the emulated LocationManager a fix near the given point before locate-me asks for
        // one.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(here);
        AddLocationActivity form = openLocationForm();
        form.findViewById(R.id.layout_locate_me).performClick();
        AutoCompleteTextView address = form.findViewById(R.id.autocomplete);
        // The address is looked up from the fix and written into the field, possibly after several
        // main-loop turns, hence the wait.
        AppTestSupport.runUntil(() -> address.getText().toString().equals("Bengaluru, Karnataka 560001, India"));

        JsonObject stored = submit(form, "locations").get(0).getAsJsonObject();
        assertEquals("Bengaluru", Store.str(stored, "city"));
        assertEquals("560001", Store.str(stored, "pincode"));
        // The coordinates are stored rounded to three decimals: 12.9352 becomes 12.935 and 77.6246
        // becomes 77.625.
        assertEquals("12.935,77.625", Store.str(stored, "latLong"));
    }
}
