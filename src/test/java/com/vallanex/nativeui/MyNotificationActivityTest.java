/*
 * Robolectric tests for MyNotificationActivity that check the notification list against the
 * backend's notifications store. Each test starts from the state reset in setUp, then calls
 * openNotifications, which signs in and waits for the first page to load. Assertions check two
 * things: the text shown in bound rows, and the stored "seen" flag on each notification. Every
 * read of the store holds the store's monitor, and the same store is used by the app's requests.
 * Any state a test adds to the store is put there before the screen opens, so the first fetch
 * returns it.
 */
package com.vallanex.nativeui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import backend.Backend;
import com.google.gson.JsonObject;
import com.vallanex.AppTestSupport;
import com.vallanex.mobileapp.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The notification list (opened from the main screen's toolbar): paging, opening one, marking all seen. */
@RunWith(RobolectricTestRunner.class)
public class MyNotificationActivityTest {
    /**
     * Set in setUp for each test. The helpers use it to read and edit the notifications collection
     * directly.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshState();
        // Taken after the reset, so this handle refers to the state the current test starts from.
        backend = AppTestSupport.backend();
    }

    /** Signs in through the login screen, so that the app holds the user as it does after a login. */
    private MyNotificationActivity openNotifications() throws Exception {
        AppTestSupport.signIn("asha.rao@example.com");
        // visible() attaches the window so the RecyclerView lays out rows. Without it the list
        // could have no child views, and view-holder lookups would return null.
        MyNotificationActivity screen = Robolectric.buildActivity(MyNotificationActivity.class).setup().visible().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // The first page loads asynchronously. Ten items matches one page, and at least one child
        // means row 0 has been bound, so text(list, 0, ...) can find its holder.
        AppTestSupport.runUntil(() -> list.getAdapter().getItemCount() >= 10 && list.getChildCount() > 0);
        return screen;
    }

    /**
     * Builds the full uuid from a fixed prefix and the last two characters, so "02" finds the
     * notification whose uuid ends in 02. The object returned is the stored one itself, so later
     * reads of "seen" see the app's updates.
     */
    private JsonObject notification(String uuidEnd) {
        synchronized (backend.store()) {
            return backend.store().find("notifications", "uuid", "90000000-0000-4000-8000-0000000000" + uuidEnd);
        }
    }

    /**
     * Works only for a row that is currently bound. findViewHolderForAdapterPosition returns null
     * for rows off screen, and this helper would then throw.
     */
    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsNewestFirstAndLoadsTheNextPageOnScroll() throws Exception {
        MyNotificationActivity screen = openNotifications();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Exactly one page of ten is loaded before any scrolling.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("Dr. Vikram Mehta", text(list, 0, R.id.textView_author_name));
        assertTrue(text(list, 0, R.id.textView_content).startsWith("Voted on your post"));

        // Scrolling to the last loaded row, position 9, makes the screen fetch the next page. The
        // count becomes 10 + 2 = 12, so two more notifications exist for this member.
        list.scrollToPosition(9);
        AppTestSupport.runUntil(() -> list.getAdapter().getItemCount() == 12);
        // Row 11 is not bound until it is scrolled into view, so the test waits for its holder
        // before reading its text.
        list.scrollToPosition(11);
        AppTestSupport.runUntil(() -> list.findViewHolderForAdapterPosition(11) != null);
        assertEquals("Viewed your profile.", text(list, 11, R.id.textView_content));
        // The empty-state label must stay hidden while the list has rows.
        assertEquals(android.view.View.GONE, screen.findViewById(R.id.textView_no_notification).getVisibility());
    }

    @Test
    public void tappingANotificationMarksItSeenAndOpensItsPost() throws Exception {
        MyNotificationActivity screen = openNotifications();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // The author area of the top row is the tap target that opens the linked post.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_author).performClick();

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PostDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("b0000000-0000-4000-8000-000000000003", next.getStringExtra("postID"));
        // The top row is notification 02, because the list is newest first. Its seen flag is
        // written by a request that finishes later, hence the wait.
        AppTestSupport.runUntil(() -> notification("02").get("seen").getAsBoolean());
        // Notification 01 stays unseen, which shows that only the tapped notification is marked.
        assertFalse(notification("01").get("seen").getAsBoolean());
    }

    /** A notification from a user who has since left (no sender) and one of a kind the app does not know are listed; tapping them opens nothing. */
    @Test
    public void notificationsWithoutASenderOrOfAnUnknownKindAreListedAndTapSafely() throws Exception {
        // The two extra notifications are added under the store's lock before the screen opens, so
        // the first page includes them. Their creation dates put 14 above 15, and both above every
        // seeded notification. The assertions on rows 0 and 1 depend on that order.
        synchronized (backend.store()) {
            // deepCopy leaves notification 03 unchanged, so the seeded rows still show their own
            // data.
            JsonObject gone = notification("03").deepCopy(); // a follow, from a user no longer there
            gone.addProperty("uuid", "90000000-0000-4000-8000-000000000014");
            // This sender uuid has no user in the store, which is why row 0 shows an empty author
            // name.
            gone.addProperty("senderUuid", "a0000000-0000-4000-8000-000000000099");
            gone.addProperty("seen", false);
            gone.addProperty("creationDate", "2025-11-05 09:00:00.0");
            JsonObject reminder = notification("05").deepCopy();
            reminder.addProperty("uuid", "90000000-0000-4000-8000-000000000015");
            // An event type the screen has no handling for. The row is still listed at position 1.
            reminder.addProperty("eventType", "REMINDER");
            reminder.addProperty("seen", false);
            reminder.addProperty("creationDate", "2025-11-04 09:00:00.0");
            backend.store().list("notifications").add(gone);
            backend.store().list("notifications").add(reminder);
        }
        MyNotificationActivity screen = openNotifications();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        assertEquals("", text(list, 0, R.id.textView_author_name));
        assertEquals("Started following you.", text(list, 0, R.id.textView_content));
        assertEquals("Dr. Vikram Mehta", text(list, 1, R.id.textView_author_name));
        shadowOf(screen).clearNextStartedActivities(); // the login's

        // Taps the picture and author area of the senderless row, then the author area of the
        // unknown-kind row. None of these taps may open a screen or close this one.
        AppTestSupport.tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageView_author_picture));
        AppTestSupport.tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_author));
        AppTestSupport.tap(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layout_author));
        // Both notifications are still marked seen even though no post opens.
        AppTestSupport.runUntil(() -> notification("14").get("seen").getAsBoolean() && notification("15").get("seen").getAsBoolean());
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void markAllSeenAfterConfirmingWhitensEveryCard() throws Exception {
        MyNotificationActivity screen = openNotifications();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Marking all as seen first asks for confirmation. The dialog is taken from ShadowDialog
        // and confirmed through its positive button.
        shadowOf(screen).clickMenuItem(R.id.action_seen_all);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Notification 01 being seen is the signal that the bulk update has reached the store.
        AppTestSupport.runUntil(() -> notification("01").get("seen").getAsBoolean());
        // Checks uuids 01 to 13, formatted with two digits, so i = 4 gives "04". Notification 04
        // is skipped and checked separately below.
        for (int i = 1; i <= 13; i++) {
            if (i != 4) assertTrue(notification(String.format("%02d", i)).get("seen").getAsBoolean()); // 04 is another user's
        }
        assertFalse(notification("04").get("seen").getAsBoolean());
        // Cards are redrawn once the update lands, and the top card's background becomes the white
        // colour resource. The cast assumes the card background is a ColorDrawable.
        AppTestSupport.runUntil(() -> ((ColorDrawable) list.findViewHolderForAdapterPosition(0).itemView.getBackground()).getColor()
                == screen.getResources().getColor(R.color.white));
    }
}
