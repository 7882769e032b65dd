/*
 * Drives the post-writing screens under Robolectric and checks what the screens leave in the
 * backend's store. ControllerActivity runs the article flow by starting one step at a time for
 * result. child builds the step it asked for, the test fills that step in, and returnResult gives
 * the step's result back so the flow opens the next step. child and returnResult therefore go in
 * pairs, in step order. Store reads lock on the store object, and the picture-screen tests open
 * SelectPictureActivity directly with images already attached.
 */
package com.vallanex.newpost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import backend.Backend;
import com.google.gson.JsonObject;
import com.vallanex.AppTestSupport;
import com.vallanex.common.SharedPrefManager;
import com.vallanex.mobileapp.R;
import com.vallanex.nativeui.MainTabActivity;
import com.vallanex.nativeui.PostDetailActivity;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Writing a post from the main screen: text, review and publish, specialities, a picture, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class WritePostTest {
    /**
     * Uuid of the signed-in user, which each created post must carry as authorUuid.
     */
    private static final String ME = "a0000000-0000-4000-8000-000000000001";
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // Resets state before the backend is taken and the user signed in, so no test sees
        // another's store or preferences.
        AppTestSupport.freshState();
        backend = AppTestSupport.backend();
        AppTestSupport.signedIn(backend, "asha.rao@example.com");
        // These preferences are written before any activity is built, so each screen finds them
        // when it is created.
        SharedPrefManager prefs = SharedPrefManager.getInstance(RuntimeEnvironment.getApplication());
        prefs.StorePreference("walk_through_shown", "true");
        prefs.StorePreference(SharedPrefManager.USER_CONSENT_KEY, SharedPrefManager.USER_CONSENT_VALUE_ACCEPT);
        prefs.setAccountVerified(true);
    }

    /** The child screen the flow started for result, built as Android would build it. */
    private static <T extends Activity> T child(Activity parent, Class<T> type) {
        // Peeking leaves the request queued; returnResult takes that same request later, so the
        // next child call sees the following step.
        Intent intent = shadowOf(parent).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup().visible() runs create, start and resume and attaches a window, so clicks and
        // layout behave as on a shown screen.
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    /** Hands the finished child's result back to the flow, as Android does. */
    private static void returnResult(Activity flow, Activity finished) {
        // A result is only read from a screen that has called finish; otherwise the code and data
        // would not be final.
        assertTrue(finished.isFinishing());
        // Taking (not peeking) removes the request, so exactly one result is given back per
        // started step.
        ShadowActivity.IntentForResult request = shadowOf(flow).getNextStartedActivityForResult();
        // The child's result code and data reach the flow's onActivityResult against the intent
        // the flow started.
        shadowOf(flow).receiveResult(request.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /**
     * Each list row is a ViewGroup whose first child may be a CheckBox. Every box whose label
     * equals name is clicked, so no match clicks nothing and two rows with the same label would
     * both toggle.
     */
    public static void tapSpeciality(ViewGroup list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = ((ViewGroup) list.getChildAt(i)).getChildAt(0);
            if (row instanceof CheckBox && ((CheckBox) row).getText().toString().equals(name)) row.performClick();
        }
    }

    /** In the speciality picker the screen has just opened, the user ticks this speciality and taps Next; the screen gets the picker's result. */
    public static void pickSpeciality(Activity screen, String name) throws InterruptedException {
        // The picker request is consumed here, so the screen must have just started it and started
        // nothing after.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        TASelectionActivity picker = Robolectric.buildActivity(TASelectionActivity.class, pick.intent).setup().visible().get();
        ViewGroup list = picker.findViewById(R.id.layout_ta_list);
        // The list is filled asynchronously; more than two rows is taken as the list having
        // loaded.
        AppTestSupport.runUntil(() -> list.getChildCount() > 2);
        tapSpeciality(list, name);
        picker.findViewById(R.id.button_next).performClick();
        // The screen gets the picker's result the same way returnResult does for the flow.
        shadowOf(screen).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** At the flow's picture step the user picks an image file of this format from the gallery, then Next. */
    private static void pickPicture(ControllerActivity flow, String format) throws Exception {
        // A real image file is written, so the format string decides both the extension and the
        // encoding; "jpg" is later stored as image/jpeg.
        File image = File.createTempFile("ecg", "." + format);
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), format, image);
        SelectPictureActivity pictures = child(flow, SelectPictureActivity.class);
        // Storage access is granted before the gallery tap, so the tap opens ACTION_PICK rather
        // than a permission request, as the limit test shows without it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        pictures.findViewById(R.id.layout_gallery).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(pictures).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // The file URI is returned as the gallery's pick; one thumbnail must then be shown.
        shadowOf(pictures).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        assertEquals(1, ((ViewGroup) pictures.findViewById(R.id.layout_image_list)).getChildCount());
        pictures.findViewById(R.id.button_next).performClick();
        returnResult(flow, pictures);
    }

    /** The picture screen opened from the review screen (its "add pictures") with this many gallery images already attached. */
    private static ActivityController<SelectPictureActivity> openPictures(int attached) throws Exception {
        // Writes attached small PNG files and passes their URIs under selectedImagesUriList, the
        // same key the screen returns them under on Next.
        ArrayList<Uri> images = new ArrayList<>();
        for (int i = 0; i < attached; i++) {
            File image = File.createTempFile("ecg", ".png");
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", image);
            images.add(Uri.fromFile(image));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectPictureActivity.class).putExtra("selectedImagesUriList", images);
        // Returns the controller rather than the activity, so a test can recreate the screen.
        return Robolectric.buildActivity(SelectPictureActivity.class, intent).setup().visible();
    }

    /**
     * Number of thumbnails, counted as the children of the image list.
     */
    private static int thumbnails(Activity pictures) {
        return ((ViewGroup) pictures.findViewById(R.id.layout_image_list)).getChildCount();
    }

    /** The header row of the main screen's feed (its shortcuts to write), once the feed is shown. */
    public static View feedHeader(MainTabActivity main) throws Exception {
        ViewPager pager = main.findViewById(R.id.viewpager);
        // Page 1 of the main pager holds the feed; getItem(1) returns that page's fragment, whose
        // view must already exist.
        pager.setCurrentItem(1);
        RecyclerView feed = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.recycler_view);
        // Waits for more than one row: the header at position 0 plus at least one loaded post.
        AppTestSupport.runUntil(() -> feed.getChildCount() > 1);
        return feed.getChildAt(0);
    }

    /**
     * Posts in the store's order; the tests take the last one as the newest.
     */
    private static List<JsonObject> posts(Backend backend) {
        return backend.store().objects("posts");
    }

    @Test
    public void articleIsWrittenReviewedPublishedAndCompletedWithSpecialityAndPicture() throws Exception {
        // The article flow starts from the feed header's create-article shortcut. The flow is
        // built without visible(), because the test only drives the screens it starts.
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().visible().get();
        AppTestSupport.tap(feedHeader(main).findViewById(R.id.textview_create_article));
        Intent start = shadowOf(main).getNextStartedActivity();
        ControllerActivity flow = Robolectric.buildActivity(ControllerActivity.class, start).setup().get();

        // text: title and body, saved as an online draft on Done
        TextContentActivity text = child(flow, TextContentActivity.class);
        ((EditText) text.findViewById(R.id.editText_title)).setText("Anticoagulation in the very elderly");
        ((EditText) text.findViewById(R.id.editText_content)).setText("When to start, which drug, and how to follow up frail patients.");
        // Done saves a draft online and finishes the text screen only once saving is over, hence
        // the wait.
        text.findViewById(R.id.button_done).performClick();
        AppTestSupport.runUntil(text::isFinishing);
        synchronized (backend.store()) {
            // The store already holds one draft, so saving brings the count to 2 and publishing
            // brings it back to 1.
            assertEquals(2, backend.store().list("drafts").size());
        }
        returnResult(flow, text);

        // review shows the text; publishing creates the post and removes the draft
        ReviewActivity review = child(flow, ReviewActivity.class);
        // The review screen is filled from the text the first step returned.
        assertEquals("Anticoagulation in the very elderly", ((EditText) review.findViewById(R.id.editText_title)).getText().toString());
        review.findViewById(R.id.button_post).performClick();
        AppTestSupport.runUntil(review::isFinishing);
        JsonObject post;
        synchronized (backend.store()) {
            assertEquals(1, backend.store().list("drafts").size());
            // The post object kept here is checked again at the end, so those checks rely on the
            // store changing this object in place.
            post = posts(backend).get(posts(backend).size() - 1);
            assertEquals("Anticoagulation in the very elderly", post.get("title").getAsString());
            assertEquals("article", post.get("typeName").getAsString());
            assertEquals(ME, post.get("authorUuid").getAsString());
        }
        // After a post with no speciality is published, the flow's next step is the speciality
        // picker.
        returnResult(flow, review);

        // the post has no speciality yet: the user picks one
        TASelectionActivity ta = child(flow, TASelectionActivity.class);
        ViewGroup taList = ta.findViewById(R.id.layout_ta_list);
        // The speciality list loads asynchronously; the wait matches the one in pickSpeciality.
        AppTestSupport.runUntil(() -> taList.getChildCount() > 2);
        tapSpeciality(taList, "Cardiology");
        ta.findViewById(R.id.button_next).performClick();
        returnResult(flow, ta);

        // then a picture from the gallery
        pickPicture(flow, "png");

        // the second review updates the post and uploads the picture, then the post opens
        ReviewActivity second = child(flow, ReviewActivity.class);
        second.findViewById(R.id.button_post).performClick();
        AppTestSupport.runUntil(second::isFinishing);
        returnResult(flow, second);
        // Once the last result is back, the flow opens the post's detail screen and finishes
        // itself.
        Intent detail = shadowOf(flow).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(flow.isFinishing());
        synchronized (backend.store()) {
            // The therapeutics array holds the uuid of the speciality ticked above, and multimedia
            // holds the one uploaded PNG.
            assertEquals("[\"d0000000-0000-4000-8000-000000000001\"]", post.get("therapeutics").toString());
            assertEquals(1, post.getAsJsonArray("multimedia").size());
            assertEquals("image/png", post.getAsJsonArray("multimedia").get(0).getAsJsonObject().get("contentType").getAsString());
        }
    }

    @Test
    public void updateSharedFromTheFeedHeaderIsPostedFromItsText() throws Exception {
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().visible().get();
        // The header's updates shortcut opens the one-screen update composer directly, not the
        // controller flow.
        AppTestSupport.tap(feedHeader(main).findViewById(R.id.textview_updates_text));
        Intent start = shadowOf(main).getNextStartedActivity();
        GenralisePostCreateActivity update = Robolectric.buildActivity(GenralisePostCreateActivity.class, start).setup().visible().get();
        ((EditText) update.findViewById(R.id.editText_content)).setText("Our ward now runs a weekly heart-failure clinic.");
        // tap is used on the toolbar item, and the wait lets the request finish before the store
        // is read.
        AppTestSupport.tap(update.findViewById(R.id.action_send)); // the toolbar's Post
        AppTestSupport.runUntil(update::isFinishing);
        synchronized (backend.store()) {
            JsonObject post = posts(backend).get(posts(backend).size() - 1);
            // The whole text becomes the body, and the post is stored with typeName update.
            assertEquals("Our ward now runs a weekly heart-failure clinic.", post.get("bodyText").getAsString());
            assertEquals("update", post.get("typeName").getAsString());
            assertEquals(ME, post.get("authorUuid").getAsString());
        }
    }

    /**
     * Text under 10 characters is refused before anything is saved; a speciality chosen on the review screen skips
     * the speciality step, and the pictures picked after the post is made are still uploaded.
     */
    @Test
    public void shortTextIsRefusedAndPicturesPickedAfterASpecialityChosenAtReviewAreKept() throws Exception {
        // The flow is started directly with postType 8, which the final checks show is stored as
        // caseStudy.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ControllerActivity.class).putExtra("postType", 8);
        ControllerActivity flow = Robolectric.buildActivity(ControllerActivity.class, start).setup().get();
        TextContentActivity text = child(flow, TextContentActivity.class);
        EditText title = text.findViewById(R.id.editText_title);
        // "Syncope" has 7 characters, under the minimum, so Done sets an error on the title and
        // the screen stays open.
        title.setText("Syncope");
        ((EditText) text.findViewById(R.id.editText_content)).setText("A 19-year-old swimmer fainted twice at the pool.");
        text.findViewById(R.id.button_done).performClick();
        assertEquals(text.getString(R.string.create_post_title_error), title.getError().toString());
        assertTrue(!text.isFinishing());
        // 26 characters clears the minimum, so this Done saves and finishes.
        title.setText("Syncope in a young swimmer");
        text.findViewById(R.id.button_done).performClick();
        AppTestSupport.runUntil(text::isFinishing);
        returnResult(flow, text);

        ReviewActivity review = child(flow, ReviewActivity.class);
        // The review screen's edit-speciality control opens the picker, and its result comes back
        // to the review screen, not to the flow.
        review.findViewById(R.id.textView_edit_ta).performClick();
        pickSpeciality(review, "Cardiology");
        review.findViewById(R.id.button_post).performClick();
        AppTestSupport.runUntil(review::isFinishing);
        returnResult(flow, review);

        // the post has its speciality, so the picture step comes next
        pickPicture(flow, "jpg");

        ReviewActivity second = child(flow, ReviewActivity.class);
        second.findViewById(R.id.button_post).performClick();
        AppTestSupport.runUntil(second::isFinishing);
        synchronized (backend.store()) {
            JsonObject post = posts(backend).get(posts(backend).size() - 1);
            // The post type comes from the postType extra given at the start.
            assertEquals("caseStudy", post.get("typeName").getAsString());
            assertEquals("[\"d0000000-0000-4000-8000-000000000001\"]", post.get("therapeutics").toString());
            assertEquals("image/jpeg", post.getAsJsonArray("multimedia").get(0).getAsJsonObject().get("contentType").getAsString());
        }
    }

    /** With the five allowed images attached, the gallery icon and the add-image button refuse a sixth; under the limit the gallery icon asks for storage access first. */
    @Test
    public void galleryIconAndAddImageButtonKeepTheAttachmentLimit() throws Exception {
        // Opened at the limit, so every add path must refuse.
        SelectPictureActivity pictures = openPictures(ControllerActivity.MAX_ATTACHMENTS).get();
        for (int button : new int[] {R.id.imageButton_gallery, R.id.imageButton_add_image}) {
            // The toast record is cleared each pass, so each button's toast is checked on its own.
            ShadowToast.reset();
            AppTestSupport.tap(pictures.findViewById(button));
            assertNull("nothing opens", shadowOf(pictures).getNextStartedActivityForResult());
            assertEquals(pictures.getString(R.string.max_attachment_error), ShadowToast.getTextOfLatestToast());
        }
        // the user removes one image; without storage access the gallery icon asks for it instead of opening the gallery
        ViewGroup first = (ViewGroup) ((ViewGroup) pictures.findViewById(R.id.layout_image_list)).getChildAt(0);
        first.getChildAt(1).performClick();
        AppTestSupport.tap(pictures.findViewById(R.id.imageButton_gallery));
        // No storage access was granted in this test, so the gallery icon starts the permission
        // request rather than ACTION_PICK.
        assertEquals("access is asked, no gallery opens", "android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(pictures).getNextStartedActivityForResult().intent.getAction());
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(pictures).getLastRequestedPermission().requestedPermissions[0]);
    }

    /** The add-image chooser's camera option has the photo saved through the app's provider, and the photo taken is attached. */
    @Test
    public void addImageCameraSavesThroughTheProviderAndThePhotoIsAttached() throws Exception {
        // Registers an activity that answers ACTION_IMAGE_CAPTURE in the default category, so the
        // add-image chooser has exactly one camera option to offer.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture"); // a camera app on the device
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, capture);
        SelectPictureActivity pictures = openPictures(1).get();
        AppTestSupport.tap(pictures.findViewById(R.id.imageButton_add_image));
        ShadowActivity.IntentForResult chooser = shadowOf(pictures).getNextStartedActivityForResult();
        Parcelable[] options = chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(1, options.length);
        // The camera is told to save through a content URI from the app's provider, not through a
        // file URI.
        Uri output = ((Intent) options[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // the camera saves the photo where the app's "external" provider path points
        try (OutputStream photo = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), output.getPath().replaceFirst("^/external/", "")))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        }
        // Null data: the screen must find the photo at the output URI it chose, not in the result.
        shadowOf(pictures).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        // One image attached at opening plus the photo makes 2.
        assertEquals(2, thumbnails(pictures));
    }

    /** The screen opened with two images attached and then turned (recreated) still shows and returns them once each. */
    @Test
    public void preselectedImagesAreNotDoubledWhenTheScreenIsRecreated() throws Exception {
        // Recreation must not add the images from the intent a second time on top of the saved
        // state.
        ActivityController<SelectPictureActivity> screen = openPictures(2);
        screen.recreate();
        SelectPictureActivity pictures = screen.get();
        assertEquals(2, thumbnails(pictures));
        pictures.findViewById(R.id.button_next).performClick();
        // Next returns the two URIs under the same key they came in with.
        assertEquals(2, shadowOf(pictures).getResultIntent().getParcelableArrayListExtra("selectedImagesUriList").size());
    }
}
