/*
 * Robolectric tests of screens shared across the app. The no-internet screen is opened by an
 * offline login tap and closed by a retry or a connectivity broadcast. Also covered are the store
 * prompt, the unverified-member dialog that leads to document upload, and the emoji picker in the
 * comment box. Network state is simulated by replacing the shadow ConnectivityManager's active
 * NetworkInfo. Uploads go to the backend and are checked in its store, under its lock.
 */
package com.vallanex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import backend.Backend;
import com.google.gson.JsonObject;
import com.vallanex.AppTestSupport;
import com.vallanex.Home.PostCardHomeAdapter;
import com.vallanex.login.ConfirmUserActivity;
import com.vallanex.mobileapp.NoInternetActivity;
import com.vallanex.mobileapp.R;
import com.vallanex.nativeui.WriteCommentActivity;
import com.vallanex.usernotverified.UserVerficationDocumentUpload;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Shared screens and helpers: offline screen, update prompt, unverified-member prompt with document upload, emoji picker. */
@RunWith(RobolectricTestRunner.class)
public class CommonScreensTest {
    /**
     * Kept so the tests can inspect the backend's store after the screens act.
     */
    private Backend backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshState();
        backend = AppTestSupport.backend();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The wifi network is created as available, with subtype 0, in either the connected or the
     * disconnected state; app code calling getActiveNetworkInfo sees it.
     */
    private void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    @Test
    public void offlineTapOpensTheNoInternetScreenWhichClosesWhenTheNetworkIsBack() throws Exception {
        // ConfirmUserActivity is given an auto-login token, so its login button has something to
        // send.
        SharedPrefManager.getInstance(app).StorePreference("auto_login_token", "auto-asha-0001");
        ConfirmUserActivity confirm = Robolectric.buildActivity(ConfirmUserActivity.class).setup().get();
        // The network goes down only after setup, so the screen is built normally and only the tap
        // sees it offline.
        network(false);
        confirm.findViewById(R.id.button_login).performClick();
        // getNextStartedActivity takes the intent off the queue.
        Intent offline = shadowOf(confirm).getNextStartedActivity();
        assertEquals(NoInternetActivity.class.getName(), offline.getComponent().getClassName());

        // Building the screen from the captured intent gives it the same extras the app sent.
        NoInternetActivity screen = Robolectric.buildActivity(NoInternetActivity.class, offline).setup().get();
        screen.findViewById(R.id.btn_try_again).performClick();
        // A retry while still offline keeps the screen open and only shows a toast.
        assertFalse(screen.isFinishing());
        assertEquals("Still no Internet !", ShadowToast.getTextOfLatestToast());

        network(true);
        screen.findViewById(R.id.btn_try_again).performClick();
        assertTrue(screen.isFinishing());
        synchronized (backend.store()) {
            // An empty sessions list shows the offline tap never reached the backend.
            assertTrue("nothing was sent while offline", backend.store().sessions.isEmpty());
        }
    }

    @Test
    public void noInternetScreenClosesOnAConnectivityBroadcastAndBackTwiceGoesHome() throws Exception {
        network(false);
        NoInternetActivity screen = Robolectric.buildActivity(NoInternetActivity.class).setup().get();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is delivered on the main looper, so it must be idled before the receiver
        // has run.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        network(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());

        network(false);
        NoInternetActivity again = Robolectric.buildActivity(NoInternetActivity.class).setup().get();
        // The first back press does not close the screen; the second finishes it and sends the
        // user to the home screen.
        again.onBackPressed();
        assertFalse(again.isFinishing());
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertTrue(shadowOf(again).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void somethingWentWrongScreenSendsTheUserToTheStore() {
        SomthingWentWrongActivity screen = Robolectric.buildActivity(SomthingWentWrongActivity.class).setup().get();
        screen.findViewById(R.id.btn_update_app).performClick();
        // The intent is read from the application's queue of started activities.
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The store link is the market scheme with this app's package name.
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
    }

    // Unverified-member prompt and document upload
    private UserVerficationDocumentUpload uploadScreenFromANewsCard() {
        // A bare Activity hosts the card. Passing a real FrameLayout to onCreateViewHolder lets
        // the item layout resolve its layout params, as it would in a list.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(host);
        host.setContentView(parent);
        RecyclerView.ViewHolder card = new PostCardHomeAdapter(host, PostCardHomeAdapter.CARD_TYPE_NEWS).onCreateViewHolder(parent, 0);
        parent.addView(card.itemView);
        // A signed-in unverified member tapping a news card gets the not-verified dialog instead
        // of the post.
        card.itemView.performClick();

        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals(host.getString(R.string.account_not_verified_title), shadowOf(prompt).getTitle().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs work the button posted, so the upload screen's intent is queued before it is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent upload = shadowOf(host).getNextStartedActivity();
        assertEquals(UserVerficationDocumentUpload.class.getName(), upload.getComponent().getClassName());
        return Robolectric.buildActivity(UserVerficationDocumentUpload.class, upload).setup().get();
    }

    /** Taps "choose", picks the file in the chooser, taps upload and waits for the answer. */
    private void chooseAndUpload(UserVerficationDocumentUpload screen, File file) throws Exception {
        // Choose starts a chooser for result that wraps an ACTION_GET_CONTENT intent in
        // EXTRA_INTENT.
        screen.findViewById(R.id.button_choose_document).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // receiveResult hands the screen a file Uri as if the user had picked it in the chooser.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals(file.getName(), ((TextView) screen.findViewById(R.id.textView_selected_file)).getText().toString());
        // Clearing old toasts lets the wait below stop only on the toast the upload shows, whether
        // success or error.
        ShadowToast.reset();
        screen.findViewById(R.id.button_upload).performClick();
        AppTestSupport.runUntil(() -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void unverifiedMemberUploadsADocumentFromTheNotVerifiedPrompt() throws Exception {
        AppTestSupport.signedIn(backend, "neha.iyer@example.com");
        UserVerficationDocumentUpload screen = uploadScreenFromANewsCard();
        // ISO-8859-1 maps each character to one byte, so pdf.length is the exact file size the
        // backend must report.
        byte[] pdf = "%PDF-1.4\n\u00e2\u00e3\u00cf\u00d3\n1 0 obj <<>> endobj\n%%EOF\n".getBytes("ISO-8859-1");
        File file = new File(app.getCacheDir(), "council-certificate.pdf");
        Files.write(file.toPath(), pdf);

        chooseAndUpload(screen, file);
        assertEquals(screen.getString(R.string.document_upload_success), ShadowToast.getTextOfLatestToast());
        // On success the screen finishes with RESULT_OK.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        synchronized (backend.store()) {
            JsonObject user = backend.user("neha.iyer@example.com");
            List<JsonObject> docs = backend.store().objects("documents");
            // Exactly one document is stored, tied to the member's uuid, with the picked file's
            // name and byte size; the member's record lists one verification document.
            assertEquals(1, docs.size());
            assertEquals(user.get("uuid").getAsString(), docs.get(0).get("userUuid").getAsString());
            assertEquals("council-certificate.pdf", docs.get(0).get("fileName").getAsString());
            assertEquals(pdf.length, docs.get(0).get("size").getAsInt());
            assertEquals(1, user.getAsJsonArray("verificationDocumentDetails").size());
        }
    }

    @Test
    public void uploadThatIsNotADocumentIsRefusedAndCanBeRetried() throws Exception {
        AppTestSupport.signedIn(backend, "neha.iyer@example.com");
        UserVerficationDocumentUpload screen = uploadScreenFromANewsCard();
        File notes = new File(app.getCacheDir(), "notes.txt");
        // A plain text file, to be refused by the upload.
        Files.write(notes.toPath(), "just some text".getBytes("UTF-8"));

        chooseAndUpload(screen, notes);
        // A refusal shows the error toast, keeps the screen open and re-enables upload, so the
        // user can pick another file.
        assertEquals(screen.getString(R.string.document_upload_error), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertTrue(screen.findViewById(R.id.button_upload).isEnabled());
        synchronized (backend.store()) {
            assertTrue(backend.store().objects("documents").isEmpty());
        }
    }

    // emoji time stored as float, read as long
    @Test
    public void pickedEmojiIsAddedToTheCommentAndListedFirstNextTime() throws Exception {
        Activity post = Robolectric.buildActivity(Activity.class).setup().get();
        // start is called from a plain Activity, and the intent it queues is used to build the
        // comment box.
        WriteCommentActivity.start(post, "b0000000-0000-4000-8000-000000000001", "", null, null);
        WriteCommentActivity box = Robolectric.buildActivity(WriteCommentActivity.class, shadowOf(post).getNextStartedActivity()).setup().get();

        box.findViewById(R.id.imageView_emoji).performClick();
        // Idling lets the emoji grid lay out its cells before they are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView grid = box.findViewById(R.id.rvEmojiList);
        // The third laid-out cell is picked, so a match at index 0 later can only come from
        // reordering.
        TextView clap = (TextView) grid.getChildAt(2).findViewById(R.id.etvEmoji);
        String emoji = clap.getText().toString();
        grid.getChildAt(2).performClick();
        // The comment field starts empty, so after the tap its whole text is the emoji.
        assertEquals(emoji, ((EditText) box.findViewById(R.id.editText_comment)).getText().toString());

        box.findViewById(R.id.imageView_emoji).performClick(); // close
        box.findViewById(R.id.imageView_emoji).performClick(); // open again: the grid is built from the stored times
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView again = box.findViewById(R.id.rvEmojiList);
        // The emoji just used is now the first cell.
        assertEquals(emoji, ((TextView) again.getChildAt(0).findViewById(R.id.etvEmoji)).getText().toString());
    }
}
