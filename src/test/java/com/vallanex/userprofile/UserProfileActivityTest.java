/*
 * Robolectric tests that drive the profile screens the way a user does, against the in-process
 * backend that AppTestSupport provides. Each test starts from a reset state and logs in. It builds
 * every next screen from the intent the previous screen actually started, so the steps must follow
 * the app's own navigation. Because replies arrive asynchronously, the tests wait with runUntil
 * instead of asserting at once. They check what the screens wrote by reading the backend store
 * while holding its lock.
 */
package com.vallanex.userprofile;

import static com.vallanex.AppTestSupport.shownTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import backend.Backend;
import backend.Store;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.vallanex.AppTestSupport;
import com.vallanex.mobileapp.R;
import com.vallanex.nativeui.CommonWebActivity;
import com.vallanex.nativeui.MainTabActivity;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** A user's profile: one's own from the main screen, another's from a user card; follow, timeline. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class UserProfileActivityTest {
    /**
     * Seed user uuids: ASHA is the logged-in account whose uuid the add-location intent must
     * carry, and NEHA is another member whose profile opens from a user card.
     */
    static final String ASHA = "a0000000-0000-4000-8000-000000000001";
    static final String NEHA = "a0000000-0000-4000-8000-000000000003";
    /**
     * Replaced in every setUp. Reads and writes of its store take the store's monitor, because the
     * app's background work changes the same objects while a test runs.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so no test sees the follows, uploads or edits another test left
        // behind.
        AppTestSupport.freshState();
        backend = AppTestSupport.backend();
    }

    /** The profile screen of this user as a user card opens it, once its header shows the name. */
    static UserProfileActivity openProfile(Intent intent, String name) throws Exception {
        // Builds the class the intent names rather than UserProfileActivity itself, so a subclass
        // such as UserProfileActivity2 is built as that subclass. asSubclass throws
        // ClassCastException if the intent names an unrelated class, which makes a wrong
        // destination fail loudly.
        UserProfileActivity screen = (UserProfileActivity) Robolectric.buildActivity(
                (Class<? extends UserProfileActivity>) Class.forName(intent.getComponent().getClassName()).asSubclass(UserProfileActivity.class),
                intent).setup().visible().get();
        // The header is filled from an asynchronous reply, so asserting on the screen before the
        // name appears would see an empty header.
        AppTestSupport.runUntil(() -> shownTexts(screen.getWindow().getDecorView()).contains(name));
        return screen;
    }

    /** Logs in as Asha and opens her own profile; the screens it started while loading are forgotten. */
    private static UserProfileActivity openOwnProfile() throws Exception {
        AppTestSupport.logIn("asha.rao@example.com");
        // UserProfileActivity2 with no uuid extra is the own-profile entry, the same class the
        // timeline and résumé tests open.
        UserProfileActivity screen = openProfile(new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity2.class), "Dr. Asha Rao");
        // Each for-result start also sits in the plain started queue, so one item is popped from
        // each queue per turn. Afterwards a test's next getNextStarted… call returns only what its
        // own tap started, not what the screen launched while loading.
        while (shadowOf(screen).getNextStartedActivityForResult() != null) {
            shadowOf(screen).getNextStartedActivity();
        }
        return screen;
    }

    @Test
    public void ownProfileOpensFromTheMainScreenWithItsDetails() throws Exception {
        AppTestSupport.logIn("asha.rao@example.com");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // The main screen only starts the profile. The intent is taken from the shadow's started
        // queue and built by hand, because Robolectric does not launch it.
        main.openProfile();
        UserProfileActivity screen = openProfile(shadowOf(main).getNextStartedActivity(), "Dr. Asha Rao");
        List<String> texts = shownTexts(screen.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Consultant Cardiologist"));
        assertTrue(texts.toString(), texts.contains("Interventional cardiologist, 12 years of practice."));
        // On one's own profile the follow button exists in the layout but is not shown.
        assertFalse(screen.findViewById(R.id.button_follow).isShown());
    }

    @Test
    public void anotherUsersProfileIsFollowedAndUnfollowed() throws Exception {
        AppTestSupport.logIn("asha.rao@example.com");
        // A user card opens the base class with the member's uuid in the "uuid" extra. That extra
        // is what makes the screen show another member rather than the signed-in user.
        Intent card = new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class).putExtra("uuid", NEHA);
        UserProfileActivity screen = openProfile(card, "Dr. Neha Iyer");
        Button follow = screen.findViewById(R.id.button_follow);
        // The seed has ASHA not following NEHA, so the first label must read follow.
        assertEquals(screen.getString(R.string.follow), follow.getText().toString());

        follow.performClick();
        // The label flips only after the backend has answered. Waiting for it first guarantees the
        // store already holds the change when it is checked below.
        AppTestSupport.runUntil(() -> follow.getText().toString().equals(screen.getString(R.string.unfollow)));
        synchronized (backend.store()) {
            // The "following" array of ASHA's stored user object must now hold NEHA's uuid.
            assertTrue(Store.contains(Store.arr(backend.user("asha.rao@example.com"), "following"), NEHA));
        }
        // The same button reverses the action: a second click unfollows and the label returns to
        // follow.
        follow.performClick();
        AppTestSupport.runUntil(() -> follow.getText().toString().equals(screen.getString(R.string.follow)));
        synchronized (backend.store()) {
            assertFalse(Store.contains(Store.arr(backend.user("asha.rao@example.com"), "following"), NEHA));
        }
    }

    @Test
    public void timelineCardShowsTheLatestActivityAndOpensTheFullTimeline() throws Exception {
        AppTestSupport.logIn("asha.rao@example.com");
        Intent own = new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity2.class);
        UserProfileActivity screen = openProfile(own, "Dr. Asha Rao");
        // The timeline card loads separately from the header, so it gets its own wait after
        // openProfile returns.
        AppTestSupport.runUntil(() -> screen.findViewById(R.id.layout_profile_timeline_card).isShown());
        ViewGroup contributions = screen.findViewById(R.id.layout_contributions);
        ViewGroup engagements = screen.findViewById(R.id.layout_engagements);
        // The counts come from the seed: one contribution and three engagements for ASHA.
        assertEquals(1, contributions.getChildCount());
        assertEquals("Webinar: heart failure in 2026", ((TextView) contributions.getChildAt(0).findViewById(R.id.textView_title)).getText().toString());
        assertEquals(3, engagements.getChildCount());
        for (int i = 0; i < 3; i++) {
            String message = ((TextView) engagements.getChildAt(i).findViewById(R.id.textView_message)).getText().toString();
            // The regex accepts any of the three engagement phrasings in any row order. The dot
            // after "Dr" is escaped so that it matches only a literal period.
            assertTrue(message, message.matches("Dr\\. Asha Rao (commented on|replied to a comment on|liked) this"));
        }

        screen.findViewById(R.id.textView_see_all_contributions).performClick();
        Intent all = shadowOf(screen).getNextStartedActivity();
        assertEquals(TimeLineActivity.class.getName(), all.getComponent().getClassName());
        TimeLineActivity timeline = Robolectric.buildActivity(TimeLineActivity.class, all).setup().visible().get();
        RecyclerView list = timeline.findViewById(R.id.recycler_view);
        // The adapter can still be null before the first reply arrives, so the null check guards
        // the count; the seed yields two items.
        AppTestSupport.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // The title confirms that the see-all link of the contributions section opened the
        // timeline in its contributions mode.
        assertEquals(screen.getString(R.string.contributions), timeline.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void personalDetailsOpenFromTheProfileAndLeadToAddingALocation() throws Exception {
        UserProfileActivity screen = openOwnProfile();
        TextView more = screen.findViewById(R.id.textView_more_locations);
        assertEquals(screen.getString(R.string.see_all_locations), more.getText().toString());
        more.performClick();
        // Started for a result, so the profile can react when the details screen returns.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(AddPersonalDetailActivity.class.getName(), started.intent.getComponent().getClassName());
        // The request code comes from UserProfileFragment's constant, so the returned result is
        // routed back to the fragment's handler.
        assertEquals(UserProfileFragment.REQUEST_ADD_CONTACT, started.requestCode);

        AddPersonalDetailActivity details = Robolectric.buildActivity(AddPersonalDetailActivity.class, started.intent).setup().visible().get();
        details.findViewById(R.id.textView_add_location).performClick();
        Intent add = shadowOf(details).getNextStartedActivity();
        assertEquals(AddLocationActivity.class.getName(), add.getComponent().getClassName());
        // The add-location screen receives the owner's uuid under "userUUID"; the extra name
        // differs from the "uuid" the profile screens use.
        assertEquals(ASHA, add.getStringExtra("userUUID"));

        // Back finishes the details screen with RESULT_CANCELED, yet the result intent still
        // carries the user object, as the next lines check.
        details.onBackPressed();
        assertTrue(details.isFinishing());
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(details).getResultCode());
        dtos.user.TPersonalUserProfile back = (dtos.user.TPersonalUserProfile) shadowOf(details).getResultIntent().getSerializableExtra("user");
        assertEquals(ASHA, back.getUuid());
        // The cancelled result is delivered to the profile by hand. The profile must still show
        // the owner's name afterwards, so handling it does not blank the screen.
        shadowOf(screen).receiveResult(started.intent, android.app.Activity.RESULT_CANCELED, shadowOf(details).getResultIntent());
        assertTrue(shownTexts(screen.getWindow().getDecorView()).contains("Dr. Asha Rao"));
    }

    @Test
    public void ownerPicksCropsAndUploadsANewProfilePicture() throws Exception {
        UserProfileActivity screen = openOwnProfile();
        screen.findViewById(R.id.imageView_profile_picture).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ProfilePictureActivity.class.getName(), started.intent.getComponent().getClassName());
        ProfilePictureActivity picture = Robolectric.buildActivity(ProfilePictureActivity.class, started.intent).setup().visible().get();

        // Granted before the tap so the camera icon goes straight to the choice dialog rather than
        // a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        AppTestSupport.tap(picture.findViewById(R.id.imageViewCamera));
        android.app.AlertDialog choice = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(choice).clickOnItem(1); // Choose from Gallery
        org.robolectric.shadows.ShadowActivity.IntentForResult gallery = shadowOf(picture).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // A real 300×200 PNG is written to the cache directory, so the crop step gets bytes it can
        // decode.
        java.io.File png = new java.io.File(picture.getCacheDir(), "new-face.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            android.graphics.Bitmap.createBitmap(300, 200, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivered as the gallery's reply, with a file Uri as its data, to the request the
        // picture screen itself started.
        shadowOf(picture).receiveResult(gallery.intent, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(png)));
        assertTrue(picture.findViewById(R.id.buttonSaveImage).isShown());
        picture.findViewById(R.id.buttonSaveImage).performClick();
        // Saving runs asynchronously, and the screen finishes only when its result is ready.
        AppTestSupport.runUntil(picture::isFinishing);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(picture).getResultCode());

        // The thumbnail URL is read before the result reaches the profile, so a change made by the
        // upload can be detected afterwards.
        String before;
        synchronized (backend.store()) {
            before = Store.str(backend.user("asha.rao@example.com"), "thumbnailUrl");
        }
        // The upload is driven by the profile screen after it receives this result, not by the
        // picture screen.
        shadowOf(screen).receiveResult(started.intent, android.app.Activity.RESULT_OK, shadowOf(picture).getResultIntent());
        AppTestSupport.runUntil(() -> {
            synchronized (backend.store()) {
                // An entry in the "pictures" collection marks that the upload reached the backend.
                return !backend.store().objects("pictures").isEmpty();
            }
        });
        synchronized (backend.store()) {
            // The first stored picture must be the PNG written above. The owner's thumbnailUrl
            // must no longer equal the value read before the upload.
            assertEquals("image/png", Store.str(backend.store().objects("pictures").get(0), "contentType"));
            assertFalse(before.equals(Store.str(backend.user("asha.rao@example.com"), "thumbnailUrl")));
        }
    }

    @Test
    public void anotherMembersPictureOffersNeitherCameraNorSave() throws Exception {
        AppTestSupport.logIn("asha.rao@example.com");
        UserProfileActivity screen = openProfile(new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class).putExtra("uuid", NEHA), "Dr. Neha Iyer");
        screen.findViewById(R.id.imageView_profile_picture).performClick();
        Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
        ProfilePictureActivity picture = Robolectric.buildActivity(ProfilePictureActivity.class, started).setup().visible().get();
        // For another member's picture, the camera icon and the save button are both hidden, so
        // the viewer can neither replace nor save it.
        assertFalse(picture.findViewById(R.id.imageViewCamera).isShown());
        assertFalse(picture.findViewById(R.id.buttonSaveImage).isShown());
    }

    @Test
    public void ownResumeIsUploadedThenOpensAndDownloads() throws Exception {
        UserProfileActivity screen = openOwnProfile();
        // Reading covers the upload from a picked file, and writing covers the later download into
        // external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppTestSupport.tap(screen.findViewById(R.id.imagebutton_upload_resume));
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        // The upload control asks the system for a file with ACTION_GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The bytes begin with a PDF header and are plain ASCII, so the download check below can
        // compare them exactly.
        byte[] pdf = "%PDF-1.4 Asha Rao, curriculum vitae".getBytes(StandardCharsets.US_ASCII);
        File file = new File(screen.getCacheDir(), "asha-cv.pdf");
        Files.write(file.toPath(), pdf);
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The download row appears only after the upload reply, and the shown file name is taken
        // from the picked file.
        AppTestSupport.runUntil(() -> screen.findViewById(R.id.layout_resume_download).isShown());
        assertEquals("asha-cv.pdf", ((TextView) screen.findViewById(R.id.textView_resume_name)).getText().toString());
        String url;
        synchronized (backend.store()) {
            // resumeDetails is stored as a JSON string, not a nested object, so it is parsed
            // before its fields are read.
            JsonObject details = JsonParser.parseString(Store.str(backend.user("asha.rao@example.com"), "resumeDetails")).getAsJsonObject();
            assertEquals("asha-cv.pdf", Store.str(details, "fileName"));
            url = Store.str(details, "resumeUrl");
        }

        // the profile, opened again, names the résumé; it opens in the web screen and downloads
        UserProfileActivity again = openProfile(new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity2.class), "asha-cv.pdf");
        again.findViewById(R.id.textView_resume_name).performClick();
        Intent view = shadowOf(again).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), view.getComponent().getClassName());
        // Tapping the name opens the web screen at exactly the URL the backend stored.
        assertEquals(url, view.getStringExtra("url"));
        AppTestSupport.tap(again.findViewById(R.id.image_button_download_resume));
        File folder = new File(Environment.getExternalStorageDirectory(), "vallanex");
        // The download writes asynchronously. Waiting for one file whose length equals the
        // uploaded bytes avoids reading a file that is still being written.
        AppTestSupport.runUntil(() -> folder.listFiles() != null && folder.listFiles().length == 1 && folder.listFiles()[0].length() == pdf.length);
        assertTrue(Arrays.equals(pdf, Files.readAllBytes(folder.listFiles()[0].toPath())));
    }

    @Test
    public void aLocationIsDeletedFromTheListOfAllLocations() throws Exception {
        // Two locations are planted before the profile opens so that its first load includes them:
        // l1 is present and l2 is not.
        synchronized (backend.store()) {
            JsonArray locations = Store.arr(backend.user("asha.rao@example.com"), "locations");
            locations.add(JsonParser.parseString("{\"uuid\":\"l1\",\"addressLine\":\"Pune, Maharashtra 411001, India\",\"city\":\"Pune\",\"present\":true}"));
            locations.add(JsonParser.parseString("{\"uuid\":\"l2\",\"addressLine\":\"Mumbai, Maharashtra 400001, India\",\"city\":\"Mumbai\",\"present\":false}"));
        }
        UserProfileActivity screen = openOwnProfile();
        // On the profile, the first location row's edit icon opens the list of all locations, not
        // the location form.
        AppTestSupport.tap(((ViewGroup) screen.findViewById(R.id.layout_locations)).getChildAt(0).findViewById(R.id.imageView_edit));
        Intent all = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(ActivityViewLocations.class.getName(), all.getComponent().getClassName());
        ActivityViewLocations list = Robolectric.buildActivity(ActivityViewLocations.class, all).setup().visible().get();
        // The row at index 1 is the one deleted. The assertions below show it was l2, leaving only
        // l1.
        AppTestSupport.tap(((ViewGroup) list.findViewById(R.id.layout_locations)).getChildAt(1).findViewById(R.id.imageView_edit));
        AddLocationActivity edit = Robolectric.buildActivity(AddLocationActivity.class, shadowOf(list).getNextStartedActivityForResult().intent).setup().visible().get();
        assertTrue(edit.findViewById(R.id.textViewDelete).isShown());

        edit.findViewById(R.id.textViewDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.runUntil(edit::isFinishing);
        synchronized (backend.store()) {
            JsonArray locations = Store.arr(backend.user("asha.rao@example.com"), "locations");
            assertEquals(1, locations.size());
            assertEquals("l1", Store.str(locations.get(0).getAsJsonObject(), "uuid"));
        }
    }

    /** Asha's education, experience and council registration, as their forms store them. */
    private void plantEntries() {
        // Plants one entry each in "educations", "employments" and "registrations", with uuids
        // ed1, ex1 and mc1. Every nested institute, degree, organisation, designation and council
        // is an object with its own uuid and name, the shape the forms store.
        synchronized (backend.store()) {
            JsonObject asha = backend.user("asha.rao@example.com");
            Store.arr(asha, "educations").add(JsonParser.parseString("{\"uuid\":\"ed1\",\"institute\":{\"uuid\":\"73000000-0000-4000-8000-000000000002\",\"name\":\"Grant Medical College\"},"
                    + "\"degree\":{\"uuid\":\"72000000-0000-4000-8000-000000000002\",\"name\":\"MD\"},\"startDateYear\":\"2009\",\"endDateYear\":\"2012\",\"description\":\"Residency\"}"));
            Store.arr(asha, "employments").add(JsonParser.parseString("{\"uuid\":\"ex1\",\"organisation\":{\"uuid\":\"74000000-0000-4000-8000-000000000002\",\"name\":\"Lakeside Clinic\"},"
                    + "\"designation\":{\"uuid\":\"75000000-0000-4000-8000-000000000002\",\"name\":\"Resident\"},\"startDateYear\":\"2015\",\"startDateMonth\":\"June\",\"current\":true}"));
            Store.arr(asha, "registrations").add(JsonParser.parseString("{\"uuid\":\"mc1\",\"council\":{\"uuid\":\"76000000-0000-4000-8000-000000000002\",\"name\":\"Maharashtra Medical Council\"},"
                    + "\"number\":\"MMC-4411\",\"year\":\"2011\"}"));
        }
    }

    /** Taps the edit control of the first row of a profile list and opens the form it starts. */
    private static <T extends Activity> T openRowForm(UserProfileActivity screen, int list, Class<T> form) {
        // Every profile list row exposes the same imageView_edit id, so one helper serves the
        // education, experience and council lists.
        AppTestSupport.tap(((ViewGroup) screen.findViewById(list)).getChildAt(0).findViewById(R.id.imageView_edit));
        Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
        // buildActivity would build the form class whatever the intent named, so this assertion is
        // what proves that the row opened this form.
        assertEquals(form.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(form, intent).setup().visible().get();
    }

    @Test
    public void anEducationIsEditedFromItsRowAndTheFormsCancelLeavesItAsItWas() throws Exception {
        plantEntries();
        UserProfileActivity screen = openOwnProfile();
        AddEducationActivity form = openRowForm(screen, R.id.layout_education, AddEducationActivity.class);
        ((EditText) form.findViewById(R.id.editText_description)).setText("Cardiology residency");
        AppTestSupport.tap(form.findViewById(R.id.button_cancel));
        // Cancel finishes the form at once, with no backend round trip, so no wait is needed.
        assertTrue(form.isFinishing());

        form = openRowForm(screen, R.id.layout_education, AddEducationActivity.class);
        // The reopened form still shows the planted description, which proves that cancel
        // discarded the edit.
        assertEquals("Residency", ((EditText) form.findViewById(R.id.editText_description)).getText().toString());
        ((EditText) form.findViewById(R.id.editText_description)).setText("Cardiology residency");
        AppTestSupport.tap(form.findViewById(R.id.button_submit));
        AppTestSupport.runUntil(form::isFinishing);
        synchronized (backend.store()) {
            JsonArray educations = Store.arr(backend.user("asha.rao@example.com"), "educations");
            // Still one entry, with its original uuid, so submitting an existing row updates it in
            // place rather than adding a new one.
            assertEquals(1, educations.size());
            assertEquals("ed1", Store.str(educations.get(0).getAsJsonObject(), "uuid"));
            assertEquals("Cardiology residency", Store.str(educations.get(0).getAsJsonObject(), "description"));
        }
    }

    @Test
    public void educationExperienceAndCouncilAreDeletedFromTheirRows() throws Exception {
        plantEntries();
        UserProfileActivity screen = openOwnProfile();
        // Each row holds the profile list's view id, the form that list opens and the store key
        // that must be empty after the delete.
        Object[][] rows = {{R.id.layout_education, AddEducationActivity.class, "educations"},
                {R.id.layout_experience, AddExperienceActivity.class, "employments"},
                {R.id.layout_medical_council, AddMedicalCouncilActivity.class, "registrations"}};
        for (Object[] row : rows) {
            // The casts match the element types in the table: Integer for the view id, and a class
            // object for the form.
            Activity form = openRowForm(screen, (Integer) row[0], (Class<? extends Activity>) row[1]);
            Toolbar toolbar = form.findViewById(R.id.quickreturn_toolbar);
            // The delete action must be visible on the form's toolbar when it is opened from an
            // existing row.
            assertTrue(toolbar.getMenu().findItem(R.id.action_delete).isVisible());
            shadowOf(form).clickMenuItem(R.id.action_delete);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppTestSupport.runUntil(form::isFinishing);
            synchronized (backend.store()) {
                // The store key is the failure message, so a failing assertion names the list
                // whose entry survived.
                assertEquals((String) row[2], 0, Store.arr(backend.user("asha.rao@example.com"), (String) row[2]).size());
            }
        }
    }
}
