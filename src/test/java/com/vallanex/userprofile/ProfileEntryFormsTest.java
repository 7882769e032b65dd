package com.vallanex.userprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import backend.Backend;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.vallanex.AppTestSupport;
import com.vallanex.mobileapp.R;
import com.vallanex.nativeui.MainTabActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Own profile: add education, experience and a medical council through their forms and choosers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ProfileEntryFormsTest {
    private Backend backend;
    private UserProfileActivity profile;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshState();
        backend = AppTestSupport.backend();
        AppTestSupport.logIn("asha.rao@example.com");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.openProfile();
        profile = UserProfileActivityTest.openProfile(shadowOf(main).getNextStartedActivity(), "Dr. Asha Rao");
    }

    /** Robolectric keeps one queue of started activities for the whole app: forget the earlier ones. */
    private static void drainStarts(Activity any) {
        while (shadowOf(any).getNextStartedActivityForResult() != null) {
            shadowOf(any).getNextStartedActivity();
        }
    }

    /** Taps the add icon on the profile and opens the form it starts. */
    private <T extends Activity> T openForm(int addIcon, Class<T> form) {
        drainStarts(profile);
        profile.findViewById(addIcon).performClick();
        Intent intent = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(form.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(form, intent).setup().visible().get();
    }

    /** Taps a field of the form, picks the row in the chooser it opens and hands the choice back. */
    private void choose(Activity form, int field, Class<? extends Activity> chooser, String row) throws Exception {
        drainStarts(form);
        form.findViewById(field).performClick();
        AppTestSupport.runUntil(() -> shadowOf(form).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(chooser.getName(), started.intent.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(chooser, started.intent).setup().visible().get();
        RecyclerView list = picker.findViewById(R.id.recycler_view_list);
        boolean tapped = false;
        for (int i = 0; i < list.getChildCount() && !tapped; i++) {
            if (row.equals(((TextView) list.getChildAt(i).findViewById(R.id.textView_name)).getText().toString())) {
                list.getChildAt(i).performClick();
                tapped = true;
            }
        }
        assertTrue("row " + row, tapped);
        assertTrue(picker.isFinishing());
        shadowOf(form).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Submits and waits for the form to close with RESULT_OK; the stored list of the user. */
    private JsonArray submit(Activity form, String list) throws Exception {
        form.findViewById(R.id.button_submit).performClick();
        AppTestSupport.runUntil(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        synchronized (backend.store()) {
            return backend.user("asha.rao@example.com").getAsJsonArray(list).deepCopy();
        }
    }

    private static String name(JsonObject entry, String field) {
        return entry.getAsJsonObject(field).get("name").getAsString();
    }

    @Test
    public void educationIsAddedWithDegreeInstituteAndFieldFromTheChoosers() throws Exception {
        AddEducationActivity form = openForm(R.id.imageView_add_education, AddEducationActivity.class);
        choose(form, R.id.editText_degree, ActivityChooseProfileDetails.class, "MD");
        choose(form, R.id.editText_institute, ActivityChooseInstitute.class, "Grant Medical College, Mumbai");
        choose(form, R.id.editText_field_of_study, ActivityChooseProfileDetails.class, "Cardiology");
        ((EditText) form.findViewById(R.id.editText_end_date)).setText("2012");

        JsonArray educations = submit(form, "educations");
        assertEquals(1, educations.size());
        JsonObject e = educations.get(0).getAsJsonObject();
        assertEquals("MD", name(e, "degree"));
        assertEquals("72000000-0000-4000-8000-000000000002", e.getAsJsonObject("degree").get("uuid").getAsString());
        assertEquals("73000000-0000-4000-8000-000000000002", e.getAsJsonObject("institute").get("uuid").getAsString());
        assertEquals("Cardiology", name(e, "therapeutic"));
        assertEquals("2012", e.get("endDateYear").getAsString());
    }

    @Test
    public void experienceIsAddedWithOrganisationDesignationAndCity() throws Exception {
        AddExperienceActivity form = openForm(R.id.imageView_add_experience, AddExperienceActivity.class);
        choose(form, R.id.editText_organization, ActivityChooseOrganisation.class, "Lakeside Clinic, Pune");
        assertEquals("the organisation's city fills the location", "Pune", ((EditText) form.findViewById(R.id.editText_location)).getText().toString());
        choose(form, R.id.editText_designation, ActivityChooseProfileDetails.class, "Resident");
        choose(form, R.id.editText_location, ActivityChooseCity.class, "Mumbai");
        ((EditText) form.findViewById(R.id.editText_start_date)).setText("June 2015");
        ((android.widget.CheckBox) form.findViewById(R.id.checkbox_present)).setChecked(true);

        JsonArray employments = submit(form, "employments");
        assertEquals(1, employments.size());
        JsonObject e = employments.get(0).getAsJsonObject();
        assertEquals("Lakeside Clinic", name(e, "organisation"));
        assertEquals("Resident", name(e, "designation"));
        assertEquals("71000000-0000-4000-8000-000000000002", e.getAsJsonObject("city").get("uuid").getAsString());
        assertEquals("2015", e.get("startDateYear").getAsString());
        assertTrue(e.get("current").getAsBoolean());
    }

    @Test
    public void medicalCouncilIsAddedFromTheCouncilChooser() throws Exception {
        AddMedicalCouncilActivity form = openForm(R.id.imageView_add_medical_council, AddMedicalCouncilActivity.class);
        choose(form, R.id.editText_medical_council, ActivityChooseMedicalCouncil.class, "Maharashtra Medical Council");
        ((EditText) form.findViewById(R.id.editText_reg_number)).setText("MMC-4411");
        ((EditText) form.findViewById(R.id.editText_reg_year)).setText("2011");

        JsonArray registrations = submit(form, "registrations");
        assertEquals(1, registrations.size());
        JsonObject r = registrations.get(0).getAsJsonObject();
        assertEquals("76000000-0000-4000-8000-000000000002", r.getAsJsonObject("council").get("uuid").getAsString());
        assertEquals("MMC-4411", r.get("number").getAsString());
        assertEquals("2011", r.get("year").getAsString());
    }

    /** The forms refuse an incomplete entry and send nothing. */
    @Test
    public void incompleteEntriesAreRefused() throws Exception {
        AddMedicalCouncilActivity form = openForm(R.id.imageView_add_medical_council, AddMedicalCouncilActivity.class);
        form.findViewById(R.id.button_submit).performClick();
        assertEquals(form.getString(R.string.error_enter_something), ((EditText) form.findViewById(R.id.editText_reg_number)).getError());
        assertFalse(form.isFinishing());

        AddEducationActivity education = openForm(R.id.imageView_add_education, AddEducationActivity.class);
        ((EditText) education.findViewById(R.id.editText_degree)).setText("MD");
        ((EditText) education.findViewById(R.id.editText_institute)).setText("Grant Medical College");
        ((EditText) education.findViewById(R.id.editText_start_date)).setText("2014");
        ((EditText) education.findViewById(R.id.editText_end_date)).setText("2012");
        education.findViewById(R.id.button_submit).performClick();
        assertEquals(education.getString(R.string.error_end_date), ((EditText) education.findViewById(R.id.editText_end_date)).getError());
        assertFalse(education.isFinishing());
        synchronized (backend.store()) {
            assertEquals(0, backend.user("asha.rao@example.com").getAsJsonArray("educations") == null ? 0
                    : backend.user("asha.rao@example.com").getAsJsonArray("educations").size());
        }
    }
}
