/*
 * Drives the post page end to end. Each test resets app state, signs a member in and opens the
 * page with the extras a feed card or a link passes. It then acts through views, menu items and
 * dialogs, checking both what is shown and what the backend's store now holds. The static helpers
 * build the card from the store's own view of the post, open the page and wait for it to load, and
 * read texts, the menu and stored posts. Every read or write of the store is done while holding
 * its lock, because the app's requests are answered from that same store.
 */
package com.vallanex.nativeui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import backend.Backend;
import backend.Store;
import backend.Views;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.vallanex.AppTestSupport;
import com.vallanex.mobileapp.R;
import com.vallanex.mobileapp.VallaNex;
import dtos.post.TPostDetail;
import dtos.user.TUserProfileMinimal;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The post page (PostDetailActivity), opened as the feed opens it, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class PostDetailActivityTest {
    /**
     * Emails identify members to the backend. The id is the second member's uuid as it appears in
     * stored voters arrays.
     */
    static final String ASHA = "asha.rao@example.com", RAHUL = "rahul.desai@example.com";
    static final String RAHUL_ID = "a0000000-0000-4000-8000-000000000004";
    static final String LUNG = "b0000000-0000-4000-8000-000000000001"; // by Vikram, 2 comments, 2 voters (Asha one of them)
    static final String STATINS = "b0000000-0000-4000-8000-000000000002"; // by Neha, Asha's favourite
    /**
     * Replaced before each test; sign-in is left to each test because they use different members.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // Reset first so stored data and the signed-in member from an earlier test do not carry
        // over.
        AppTestSupport.freshState();
        backend = AppTestSupport.backend();
    }

    /** Signed in as the member, with the profile the app keeps after a login. */
    static void signIn(Backend backend, String email) {
        AppTestSupport.signedIn(backend, email);
        synchronized (backend.store()) {
            // Besides the backend session the app keeps a local profile. It is built from the
            // store's minimal-profile view of the same member, so the page and the server agree on
            // who is viewing.
            VallaNex.setLocalUSer(new Gson().fromJson(Views.minimalProfile(backend.store(), backend.user(email)), TUserProfileMinimal.class));
        }
    }

    /** The post as the feed holds it (the server's card for the viewer). */
    static TPostDetail card(Backend backend, String postUuid, String viewerEmail) {
        synchronized (backend.store()) {
            Store s = backend.store();
            // The store's post is rendered for this viewer, so per-viewer fields such as voted
            // reflect that member, then read into the page's own type as a feed would hold it.
            return new Gson().fromJson(Views.post(s, s.post(postUuid), backend.user(viewerEmail)), TPostDetail.class);
        }
    }

    /** Opens the post as a feed card does (postID and the card under "post") and waits until it has loaded. */
    static PostDetailActivity open(Backend backend, String postUuid, String viewerEmail) throws Exception {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PostDetailActivity.class);
        intent.putExtra("postID", postUuid);
        // Passing the card as well as the id is the feed-tap path; tests that pass only the id
        // take the path a link or push takes.
        intent.putExtra("post", card(backend, postUuid, viewerEmail));
        PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class, intent).setup().visible().get();
        // Waits for the progress view to be gone and for both the post and its author to be set,
        // so tests can read author fields at once.
        AppTestSupport.runUntil(() -> detail.findViewById(R.id.layout_progress).getVisibility() == View.GONE
                && detail.getPost() != null && detail.getPost().getUser() != null);
        return detail;
    }

    static String text(android.app.Activity screen, int id) {
        // Searches from the window's decor view, so both content views and the toolbar are in
        // reach.
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The screen's options menu (its toolbar is the action bar). */
    static android.view.Menu menu(PostDetailActivity detail) {
        // The toolbar serves as the action bar, so its menu is the screen's options menu.
        return ((androidx.appcompat.widget.Toolbar) detail.findViewById(R.id.quickreturn_toolbar)).getMenu();
    }

    static JsonObject stored(Backend backend, String postUuid) {
        synchronized (backend.store()) {
            // A deep copy is returned so assertions read a snapshot taken under the lock, not an
            // object the backend may change afterwards.
            return backend.store().post(postUuid).deepCopy();
        }
    }

    @Test
    public void showsThePostWithCommentsThenVotesAndFavourites() throws Exception {
        signIn(backend, RAHUL);
        PostDetailActivity detail = open(backend, STATINS, RAHUL);
        ViewGroup comments = detail.findViewById(R.id.layout_comments);
        // The three comments must be attached before any child is read.
        AppTestSupport.runUntil(() -> comments.getChildCount() == 3);

        assertEquals("Statins after a haemorrhagic stroke?", text(detail, R.id.textView_title));
        assertEquals("Dr. Neha Iyer", text(detail, R.id.textView_author_name));
        assertEquals("3 Comments", text(detail, R.id.textView_comments));
        assertEquals("Yes, guidelines support it when the indication is strong.", text(comments.getChildAt(0), R.id.textView_content));
        assertEquals(detail.getString(R.string.mark_as_favourite), menu(detail).findItem(R.id.action_favourite).getTitle().toString());

        detail.findViewById(R.id.layout_vote).performClick();
        // The vote label changes only after the server replies; the store must then list the
        // voter.
        AppTestSupport.runUntil(() -> detail.getString(R.string.voted).equals(text(detail, R.id.textView_vote)));
        assertTrue(stored(backend, STATINS).getAsJsonArray("voters").toString().contains(RAHUL_ID));

        menu(detail).performIdentifierAction(R.id.action_favourite, 0);
        // The success toast marks the favourite request's reply, after which the menu title flips
        // to its remove form.
        AppTestSupport.runUntil(() -> detail.getString(R.string.favourite_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(detail.getString(R.string.remove_from_favourite), menu(detail).findItem(R.id.action_favourite).getTitle().toString());
        synchronized (backend.store()) {
            assertTrue(backend.user(RAHUL).getAsJsonArray("favourites").toString().contains(STATINS));
        }
    }

    @Test
    public void aCommentWrittenInThePagesOwnBoxIsPostedAndListed() throws Exception {
        signIn(backend, RAHUL);
        PostDetailActivity detail = open(backend, STATINS, RAHUL);
        ViewGroup comments = detail.findViewById(R.id.layout_comments);
        AppTestSupport.runUntil(() -> comments.getChildCount() == 3);
        detail.findViewById(R.id.textView_writeComment).performClick();
        CommentsTest.type(detail.findViewById(R.id.editText_comment), "Agreed, with close monitoring");
        detail.findViewById(R.id.textView_post).performClick();
        // The new comment is appended to the stored list, so the fourth, at index 3, is the one
        // just written; the screen is then checked to list it too.
        AppTestSupport.runUntil(() -> stored(backend, STATINS).getAsJsonArray("comments").size() == 4);
        JsonArray all = stored(backend, STATINS).getAsJsonArray("comments");
        assertEquals("Agreed, with close monitoring", all.get(3).getAsJsonObject().get("bodyText").getAsString());
        AppTestSupport.runUntil(() -> AppTestSupport.shownTexts(comments).contains("Agreed, with close monitoring"));
    }

    @Test
    public void aCommentEditedFromThePageShowsItsNewText() throws Exception {
        signIn(backend, RAHUL);
        PostDetailActivity detail = open(backend, STATINS, RAHUL);
        ViewGroup comments = detail.findViewById(R.id.layout_comments);
        AppTestSupport.runUntil(() -> comments.getChildCount() == 3);
        // On the second card, the viewer's own comment, option 0 is Edit, which starts the editor
        // for a result.
        CommentsTest.pickCommentOption(comments.getChildAt(1), 0, "Edit"); // Rahul's own
        ShadowActivity.IntentForResult toEditor = shadowOf(detail).getNextStartedActivityForResult();
        // The editor is built from the very intent the page started. Its result is passed back
        // with receiveResult, because Robolectric only records started activities.
        WriteCommentActivity editor = Robolectric.buildActivity(WriteCommentActivity.class, toEditor.intent).setup().visible().get();
        ((TextView) editor.findViewById(R.id.editText_comment)).setText("Agree, with a lipid check at six weeks.");
        CommentsTest.toolbarAction(editor, "Send").performClick();
        AppTestSupport.runUntil(editor::isFinishing);
        // The store already holds the new text before the page hears back. The page then updates
        // the same card in place, at index 1, and marks it edited.
        assertEquals("Agree, with a lipid check at six weeks.", stored(backend, STATINS).getAsJsonArray("comments").get(1).getAsJsonObject().get("bodyText").getAsString());
        shadowOf(detail).receiveResult(toEditor.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        AppTestSupport.runUntil(() -> "Agree, with a lipid check at six weeks.".equals(text(comments.getChildAt(1), R.id.textView_content)));
        assertTrue(AppTestSupport.shows(comments.getChildAt(1), detail.getString(R.string.edited)));
    }

    @Test
    public void theLastCommentDeletedFromItsCardLeavesThePageAskingForTheFirstComment() throws Exception {
        signIn(backend, RAHUL);
        String chestPain = "b0000000-0000-4000-8000-000000000003"; // Rahul's comment is its only one
        PostDetailActivity detail = open(backend, chestPain, RAHUL);
        ViewGroup comments = detail.findViewById(R.id.layout_comments);
        AppTestSupport.runUntil(() -> comments.getChildCount() == 1);
        // On this card Delete is option 1, and it asks for confirmation before anything is sent.
        CommentsTest.pickCommentOption(comments.getChildAt(0), 1, "Delete");
        AppTestSupport.tap(((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        AppTestSupport.runUntil(() -> comments.getChildCount() == 0);
        assertTrue(detail.findViewById(R.id.textView_comments_label).isShown()); // "Be the first to comment"
        // The deleted comment stays in the store with a deleted property instead of being removed
        // from the list.
        assertTrue(stored(backend, chestPain).getAsJsonArray("comments").get(0).getAsJsonObject().has("deleted"));
    }

    @Test
    public void aPostWithSeveralPollsShowsTheFirstAndOpensTheSeries() throws Exception {
        signIn(backend, RAHUL);
        PostDetailActivity detail = open(backend, "b0000000-0000-4000-8000-000000000006", RAHUL);
        View polls = detail.findViewById(R.id.layout_poll_container); // the page's own "All polls" button follows it
        // The All polls button is found by position, as the view right after the poll container in
        // the same parent, so it depends on that layout order.
        View all = ((ViewGroup) polls.getParent()).getChildAt(((ViewGroup) polls.getParent()).indexOfChild(polls) + 1);
        AppTestSupport.runUntil(() -> all.getVisibility() == View.VISIBLE);
        all.performClick();
        Intent series = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(com.vallanex.polling.PollActivity.class.getName(), series.getComponent().getClassName());
        // The series screen receives every poll of the post, three here, in one serializable list.
        assertEquals(3, ((java.util.List<?>) series.getSerializableExtra("pollList")).size());
    }

    @Test
    public void flaggingThePostIsStoredAndDoesNotCountAsAVote() throws Exception {
        signIn(backend, RAHUL);
        PostDetailActivity detail = open(backend, STATINS, RAHUL);
        String before = text(detail, R.id.textView_vote);
        menu(detail).performIdentifierAction(R.id.action_inappropriate, 0);
        AppTestSupport.runUntil(() -> detail.getString(R.string.mark_inaprpriate_sucess).equals(ShadowToast.getTextOfLatestToast()));
        // Flagging leaves the vote label and the voted flag as they were, and exactly one flag
        // record exists for this post.
        assertEquals(before, text(detail, R.id.textView_vote));
        assertFalse(detail.getPost().isVoted());
        synchronized (backend.store()) {
            assertEquals(1, backend.store().objects("flags").stream().filter(f -> f.get("postUuid").getAsString().equals(STATINS)).count());
        }
    }

    @Test
    public void anotherMembersUnpublishedPostIsNotAvailable() throws Exception {
        signIn(backend, RAHUL); // the draft is Neha's, awaiting approval
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PostDetailActivity.class);
        // With only an id the page must fetch the post itself, and the server refuses another
        // member's unpublished draft.
        intent.putExtra("postID", "b0000000-0000-4000-8000-000000000012"); // as a link or a push gives it
        PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class, intent).setup().visible().get();
        AppTestSupport.runUntil(() -> detail.findViewById(R.id.layout_206).getVisibility() == View.VISIBLE);
        // The post's own layout stays hidden while the status layout explains why and offers the
        // way home.
        assertEquals(View.GONE, detail.findViewById(R.id.layout_post_detail_parent).getVisibility());
        assertEquals("This post is not available any more.", text(detail, R.id.textView_status_desc_206));
        assertEquals(detail.getString(R.string.go_to_home), text(detail, R.id.button_go_to_home));
    }

    @Test
    public void authorDeletesTheirPost() throws Exception {
        signIn(backend, RAHUL);
        String pumps = "b0000000-0000-4000-8000-000000000010";
        PostDetailActivity detail = open(backend, pumps, RAHUL);
        // The delete item is visible to the post's author.
        assertTrue(menu(detail).findItem(R.id.action_delete).isVisible());
        menu(detail).performIdentifierAction(R.id.action_delete, 0);
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.runUntil(() -> detail.getString(R.string.delete_request_submitted).equals(ShadowToast.getTextOfLatestToast()));
        synchronized (backend.store()) {
            // Once confirmed, the post is removed from the store entirely, so looking it up
            // returns null.
            assertEquals(null, backend.store().post(pumps));
        }
    }

    /**
     * The view's vertical position in the window, in pixels.
     */
    static int top(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[1];
    }

    @Test
    public void thePageDrawsThePostUnderItsToolbarAndOpensTheEmojiPanelOnTheFirstTap() throws Exception {
        signIn(backend, RAHUL);
        PostDetailActivity detail = open(backend, LUNG, RAHUL);
        View root = detail.getWindow().getDecorView(), toolbar = detail.findViewById(R.id.quickreturn_toolbar), page = detail.findViewById(R.id.scrollView_detail);
        // Drawing the whole window once makes layout and rendering happen, so the positions and
        // sizes read next are real.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        assertEquals(top(detail.findViewById(android.R.id.content)), top(toolbar));
        for (int id : new int[]{R.id.textView_title, R.id.textView_short_description}) { // on the page's first screen, the body's web view after them
            View shown = detail.findViewById(id);
            // Adds the scroll offset, then checks the view lies wholly inside the page's visible
            // band. For example, with the page at 200 and 1000 high, a title at 260 and 80 high
            // spans 260 to 340, inside 200 to 1200.
            int at = top(shown) + page.getScrollY();
            assertTrue(shown.isShown() && at >= top(page) && at + shown.getHeight() <= top(page) + page.getHeight());
        }
        WebView body = detail.findViewById(R.id.webView_description);
        assertTrue(body.isShown() && shadowOf(body).getLastLoadDataWithBaseURL().data.contains("A review of recent trials"));
        // None of these is shown on first open: the unavailable-post layout, the info centre
        // button, the emoji container and view more.
        for (int hidden : new int[]{R.id.layout_206, R.id.button_go_to_infocenter, R.id.layout_container, R.id.button_view_more}) {
            assertFalse(detail.findViewById(hidden).isShown());
        }
        detail.findViewById(R.id.imageView_emoji).performClick();
        // The emoji list is looked up again on every check, since it exists only after the tap and
        // needs a height before it counts as open.
        AppTestSupport.runUntil(() -> detail.findViewById(R.id.rvEmojiList) != null && detail.findViewById(R.id.rvEmojiList).getHeight() > 0);
        assertTrue(detail.findViewById(R.id.layout_container).isShown());
    }

    @Test
    public void aMemberAcceptsTheInfoCentresTermsThenReadsItsPost() throws Exception {
        signIn(backend, ASHA); // a member of the oncology centre (078IL) who has not consented yet
        String tumourBoard = "b0000000-0000-4000-8000-000000000011";
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PostDetailActivity.class);
        intent.putExtra("postID", tumourBoard);
        intent.putExtra("post", card(backend, tumourBoard, ASHA));
        PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class, intent).setup().visible().get();
        // For a member who has not accepted the info centre's terms, a terms dialog appears before
        // the post. Accepting it records the consent and then loads the post.
        AppTestSupport.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        android.app.AlertDialog terms = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Terms of Oncology Information Centre", shadowOf(terms).getTitle().toString());
        terms.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.runUntil(() -> "Tumour board: HER2-low breast cancer".equals(text(detail, R.id.textView_title)));
        synchronized (backend.store()) {
            // The centre's consents list now holds the signed-in member's id.
            assertTrue(backend.store().infocenter("078IL").getAsJsonArray("consents").toString().contains("a0000000-0000-4000-8000-000000000001"));
        }
    }

    @Test
    public void aPhotoTakenForACommentIsUploadedWithIt() throws Exception {
        signIn(backend, RAHUL);
        PostDetailActivity detail = open(backend, STATINS, RAHUL);
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = openCamera(detail);
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The output path is mapped to a file under external storage by dropping its leading
        // /external/ part, so a path /external/a.png becomes a.png there. The test writes a 40 by
        // 30 PNG at that file.
        android.net.Uri output = camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT); // the camera saves where the app's "external" provider path points
        try (java.io.OutputStream photo = new java.io.FileOutputStream(new java.io.File(android.os.Environment.getExternalStorageDirectory(), output.getPath().replaceFirst("^/external/", "")))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        }
        // RESULT_OK with no data intent, since the photo is already at the output uri; a preview
        // must then appear.
        shadowOf(detail).receiveResult(camera.intent, android.app.Activity.RESULT_OK, null);
        assertTrue(detail.findViewById(R.id.layout_image_preview).isShown());
        CommentsTest.type(detail.findViewById(R.id.editText_comment), "The scan from today");
        detail.findViewById(R.id.textView_post).performClick();
        AppTestSupport.runUntil(() -> detail.getString(R.string.post_comment_success).equals(ShadowToast.getTextOfLatestToast()));
        // The stored comment is the fourth, index 3, and its attachment size must match the 40 by
        // 30 bitmap written above.
        JsonObject posted = stored(backend, STATINS).getAsJsonArray("comments").get(3).getAsJsonObject();
        assertEquals("The scan from today", posted.get("bodyText").getAsString());
        assertTrue(posted.has("featuredAttachmentUrl"));
        assertEquals(40, posted.get("featuredAttachmentWidth").getAsInt());
        assertEquals(30, posted.get("featuredAttachmentHeigth").getAsInt());
        ViewGroup comments = detail.findViewById(R.id.layout_comments);
        // On screen the newest comment comes first, at index 0, while the store appends it last.
        AppTestSupport.runUntil(() -> comments.getChildCount() == 4 && "The scan from today".equals(text(comments.getChildAt(0), R.id.textView_content)));
        View photo = comments.getChildAt(0).findViewById(R.id.ivAttachment); // the card shows the photo, drawn with a size
        AppTestSupport.runUntil(() -> photo.isShown() && photo.getWidth() > 0 && photo.getHeight() > 0);
    }

    private static org.robolectric.shadows.ShadowActivity.IntentForResult openCamera(PostDetailActivity detail) {
        // Permission is granted first so the attach tap goes straight to the choice dialog.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        detail.findViewById(R.id.layout_footer).findViewById(R.id.imageView_attachment).performClick();
        // Item 0 of the dialog is Take Photo, which starts the camera for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Take Photo
        return shadowOf(detail).getNextStartedActivityForResult();
    }

    @Test
    public void aCommentAfterACancelledPhotoIsPostedAndListed() throws Exception {
        signIn(backend, RAHUL);
        PostDetailActivity detail = open(backend, STATINS, RAHUL);
        // A cancelled camera result must leave the comment box able to post a plain comment.
        shadowOf(detail).receiveResult(openCamera(detail).intent, android.app.Activity.RESULT_CANCELED, null);
        CommentsTest.type(detail.findViewById(R.id.editText_comment), "No scan after all");
        detail.findViewById(R.id.textView_post).performClick();
        AppTestSupport.runUntil(() -> detail.getString(R.string.post_comment_success).equals(ShadowToast.getTextOfLatestToast()));
        ViewGroup comments = detail.findViewById(R.id.layout_comments);
        AppTestSupport.runUntil(() -> "No scan after all".equals(text(comments.getChildAt(0), R.id.textView_content)));
    }

    @Test
    public void aDownloadThePostSetsInItsCallToActionIsSaved() throws Exception {
        String url = Backend.base("www.medportal.example") + "/api/v2/contactus";
        synchronized (backend.store()) { // the post asks its readers to download a document
            // The call-to-action settings are put on the stored post before sign-in and opening,
            // so the card built from the store carries them.
            backend.store().post(STATINS).addProperty("bodySettings", "{\"show\": true, \"text\": \"Read the full guideline\", \"bgColor\": \"#FFFFFF\", \"fgColor\": \"#000000\","
                    + " \"helperText\": {\"show\": false}, \"actions\": [{\"event\": \"download\", \"url\": \"" + url + "\", \"text\": \"Download\", \"fgColor\": \"#FFFFFF\"}]}");
        }
        signIn(backend, RAHUL);
        PostDetailActivity detail = open(backend, STATINS, RAHUL);
        ViewGroup actions = detail.findViewById(R.id.layout_actions);
        AppTestSupport.runUntil(() -> AppTestSupport.shows(actions, "Download"));
        // Write permission is granted before the tap so the download can save into external
        // storage.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        java.io.File folder = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "vallanex");
        // Files are counted before the tap, with a missing folder counting as none, so the wait
        // below expects exactly one new file.
        java.io.File[] before = folder.listFiles();
        actions.findViewById(R.id.button).performClick();
        AppTestSupport.runUntil(() -> folder.listFiles() != null && folder.listFiles().length == (before == null ? 0 : before.length) + 1);
        // The tap is also reported to the server as a call-to-action hit, found by its voteType.
        AppTestSupport.runUntil(() -> { synchronized (backend.store()) { return backend.store().find("ctaHits", "voteType", "11") != null; } });
    }
}
