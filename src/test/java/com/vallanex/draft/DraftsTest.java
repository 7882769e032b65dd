/*
 * Takes one online draft through its whole life on a signed-in account. The list shows it, and a
 * tap starts ControllerActivity with the draft's id, which in turn starts ReviewActivity for a
 * result. Saving in the review finishes it with RESULT_DRAFT_SAVED, and the list's long-press menu
 * with a confirm dialog deletes the draft. Robolectric only records the activities a screen
 * starts, so each next screen is built from the captured intent and the review's result is handed
 * back to the controller by hand. Server-side effects are read from the backend store under its
 * lock after each step.
 */
package com.vallanex.draft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import backend.Backend;
import com.google.gson.JsonObject;
import com.vallanex.AppTestSupport;
import com.vallanex.mobileapp.R;
import com.vallanex.mobileapp.VallaNex;
import com.vallanex.newpost.ControllerActivity;
import com.vallanex.newpost.ReviewActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The drafts list as the drawer opens it: reopen an online draft, change and save it, then delete it. */
@RunWith(RobolectricTestRunner.class)
public class DraftsTest {
    /**
     * Uuid of the seeded draft; it must equal both the draftID extra a tap on the row puts on the
     * intent and the uuid under which the store keeps the saved body.
     */
    private static final String DRAFT = "b1000000-0000-4000-8000-000000000001";
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshState();
        backend = AppTestSupport.backend();
        // signed in through the login screen, which also loads the member's profile
        AppTestSupport.signIn("asha.rao@example.com");
        // Sign-in finishes in the background, so the test waits until VallaNex holds a local user
        // before any draft screen asks the backend for data.
        AppTestSupport.runUntil(() -> VallaNex.getLocalUser() != null);
    }

    @Test
    public void onlineDraftIsReopenedSavedAgainAndDeleted() throws Exception {
        // visible() attaches the window so the RecyclerView lays out and creates real child rows,
        // which getChildAt and performClick below rely on.
        ActivityController<DraftListActivity> screen = Robolectric.buildActivity(DraftListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DraftListActivity.class)).setup().visible();
        DraftListActivity list = screen.get();
        RecyclerView drafts = list.findViewById(R.id.recycler_view);
        AppTestSupport.runUntil(() -> drafts.getChildCount() == 1);
        assertEquals("Notes on TAVI follow-up", ((TextView) drafts.getChildAt(0).findViewById(R.id.textView_title)).getText().toString());

        // tap: the draft opens for review, filled from the server's copy
        drafts.getChildAt(0).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(DRAFT, open.getStringExtra("draftID"));
        ControllerActivity flow = Robolectric.buildActivity(ControllerActivity.class, open).setup().get();
        // ControllerActivity starts the review for a result rather than showing the draft itself;
        // the recorded request keeps the intent that builds ReviewActivity and later matches the
        // result.
        ShadowActivity.IntentForResult request = shadowOf(flow).getNextStartedActivityForResult();
        ReviewActivity review = Robolectric.buildActivity(ReviewActivity.class, request.intent).setup().visible().get();
        assertEquals("Notes on TAVI follow-up", ((EditText) review.findViewById(R.id.editText_title)).getText().toString());

        // the user adds text and saves the draft again
        ((EditText) review.findViewById(R.id.editText_content)).setText("Echo at 30 days, then yearly; watch for leaks.");
        shadowOf(review).clickMenuItem(R.id.action_save_draft);
        // Saving goes through the backend first, so the test waits until the review finishes
        // itself before reading its result code.
        AppTestSupport.runUntil(review::isFinishing);
        assertEquals(ControllerActivity.RESULT_DRAFT_SAVED, shadowOf(review).getResultCode());
        // Robolectric does not route results between activities, so the review's code and data are
        // fed to the controller, which must then finish as well.
        shadowOf(flow).receiveResult(request.intent, shadowOf(review).getResultCode(), shadowOf(review).getResultIntent());
        assertTrue(flow.isFinishing());
        synchronized (backend.store()) {
            JsonObject draft = backend.store().find("drafts", "uuid", DRAFT);
            assertEquals("Echo at 30 days, then yearly; watch for leaks.", draft.get("bodyText").getAsString());
        }

        // back on the list: long-press selects the draft, delete removes it on the server
        screen.pause().resume();
        AppTestSupport.runUntil(() -> drafts.getChildCount() == 1);
        drafts.getChildAt(0).performLongClick();
        shadowOf(list).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits on the adapter count, which drops once the delete has been applied, then expects
        // the store's drafts collection to be empty; a duplicate left by the earlier save would
        // also fail this.
        AppTestSupport.runUntil(() -> drafts.getAdapter().getItemCount() == 0);
        synchronized (backend.store()) {
            assertEquals(0, backend.store().list("drafts").size());
        }
    }
}
