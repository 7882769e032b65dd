/*
 * Checks a post's comment screen, opened with the extras the post page sends, against the backend
 * store. The tests cover paging past 500 comments, @-mentions stored as user tokens, sending,
 * emoji text, likes, replies and deletes from a card's menu, and an edit whose result reloads the
 * list. Stored comments are read as deep copies taken under the store's lock, so assertions see a
 * fixed snapshot. noRequestInFlight looks at the thread pool of Networking's static
 * AsyncHttpClient to tell when every load has answered. The h1600dp qualifier gives a tall screen,
 * so the first three cards are laid out together.
 */
package com.vallanex.nativeui;

import static com.vallanex.nativeui.PostDetailActivityTest.RAHUL;
import static com.vallanex.nativeui.PostDetailActivityTest.RAHUL_ID;
import static com.vallanex.nativeui.PostDetailActivityTest.STATINS;
import static com.vallanex.nativeui.PostDetailActivityTest.card;
import static com.vallanex.nativeui.PostDetailActivityTest.signIn;
import static com.vallanex.nativeui.PostDetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import backend.Backend;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;
import com.vallanex.AppTestSupport;
import com.vallanex.mobileapp.R;
import com.vallanex.networking.Networking;
import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** A post's comment list (CommentsActivity with CommentsFragment) and writing comments, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CommentsTest {
    /**
     * These uuids are the two members that the mention tokens in a stored comment must refer to.
     */
    private static final String VIKRAM_ID = "a0000000-0000-4000-8000-000000000002", ASHA_ID = "a0000000-0000-4000-8000-000000000001";
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshState();
        backend = AppTestSupport.backend();
    }

    /** Opens the list as the post page does ("Comments" count: postID, post, type comments_list). */
    private CommentsActivity openComments(String postUuid, String viewer) {
        return commentsScreen(postUuid, viewer).get();
    }

    /**
     * Returns the controller instead of the activity, so a test can pause and resume the list
     * around another screen.
     */
    private ActivityController<CommentsActivity> commentsScreen(String postUuid, String viewer) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentsActivity.class);
        intent.putExtra("postID", postUuid);
        // The "post" extra is the card as this viewer would get it.
        intent.putExtra("post", card(backend, postUuid, viewer));
        intent.putExtra("type", "comments_list");
        return Robolectric.buildActivity(CommentsActivity.class, intent).setup().visible();
    }

    /** Whether no request of the app is in flight (a reply that came is then waiting on the main looper). */
    private static boolean noRequestInFlight() {
        try {
            Field client = Networking.class.getDeclaredField("client");
            client.setAccessible(true);
            // The client is a private static field, read through reflection with a null receiver.
            // No active thread and an empty queue mean nothing is running or waiting, though a
            // finished reply may still be waiting on the main looper.
            ThreadPoolExecutor pool = (ThreadPoolExecutor) ((AsyncHttpClient) client.get(null)).getThreadPool();
            return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static int shownComments(RecyclerView list) {
        // A missing adapter counts as zero comments, so waits can poll before the list is set up.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Types the text at the end of the box as a user would, the cursor following. */
    public static void type(EditText box, String text) {
        box.requestFocus();
        // The cursor goes to the end, then characters are appended one at a time. Each append
        // fires the box's text watchers as real typing would, which is what starts the mention
        // search.
        box.setSelection(box.getText().length());
        for (char c : text.toCharArray()) box.getText().append(c);
    }

    private static JsonArray storedComments(Backend backend, String postUuid) {
        synchronized (backend.store()) {
            return backend.store().post(postUuid).getAsJsonArray("comments").deepCopy();
        }
    }

    @Test
    public void listPagesAndACommentWithAMentionIsStoredAndShown() throws Exception {
        // The 501 copies plus the three seeded comments make 504. That is one full page of 500 and
        // a second page of 4, matching the two waits below.
        synchronized (backend.store()) { // more comments than one page (500) holds
            JsonArray all = backend.store().post(STATINS).getAsJsonArray("comments");
            for (int i = 0; i < 501; i++) {
                // The third seeded comment is the template. Each copy gets a distinct uuid and
                // time: for i = 125 the uuid ends in 000000000125 and the time is 10:02:05.0, and
                // the last copy, i = 500, gets 10:08:20.0.
                JsonObject c = all.get(2).getAsJsonObject().deepCopy();
                c.addProperty("uuid", String.format("e0000000-0000-4000-8000-%012d", i));
                c.addProperty("bodyText", "Follow-up note " + i);
                c.addProperty("creationDate", String.format("2025-12-01 10:%02d:%02d.0", i / 60, i % 60));
                all.add(c);
            }
        }
        signIn(backend, RAHUL);
        CommentsActivity comments = openComments(STATINS, RAHUL);
        RecyclerView list = comments.findViewById(R.id.recycler_view);
        AppTestSupport.runUntil(() -> shownComments(list) == 500);
        // The card at position 0 holds one of the seeded comments, not one of the added
        // follow-ups.
        assertEquals("Yes, guidelines support it when the indication is strong.",
                text(list.getLayoutManager().findViewByPosition(0), R.id.textView_content));

        // Scrolling to the last item of the first page is what asks for the second page.
        list.scrollToPosition(499); // the end of the page asks for the next one
        AppTestSupport.runUntil(() -> shownComments(list) == 504);

        EditText box = comments.findViewById(R.id.editText_comment);
        // A partial name after "@" starts a search, and the wait needs the suggestion list visible
        // with exactly one row.
        type(box, "Agree with @Vikr");
        RecyclerView mentions = comments.findViewById(R.id.recycler_view_user_mentions);
        AppTestSupport.runUntil(() -> mentions.getVisibility() == View.VISIBLE && mentions.getChildCount() == 1);
        AppTestSupport.tap(mentions.getChildAt(0).findViewById(R.id.layout_author));
        // Picking the suggestion replaces "@Vikr" with the member's full display name.
        assertEquals("Agree with Dr. Vikram Mehta", box.getText().toString());
        type(box, " and @Ash");
        // the list still shows the first search's user until the second answers
        AppTestSupport.runUntil(() -> mentions.getChildCount() == 1 && String.join(" ", AppTestSupport.shownTexts(mentions)).contains("Asha"));
        AppTestSupport.tap(mentions.getChildAt(0).findViewById(R.id.layout_author));
        assertEquals("Agree with Dr. Vikram Mehta and Dr. Asha Rao", box.getText().toString());

        comments.findViewById(R.id.imageView_send).performClick();
        AppTestSupport.runUntil(() -> shownComments(list) == 505);
        JsonArray stored = storedComments(backend, STATINS);
        JsonObject mine = stored.get(stored.size() - 1).getAsJsonObject();
        // The stored body holds each mention as a $*u(uuid)*$ token. The card at position 0 turns
        // the tokens back into names, and the box is empty after sending.
        assertEquals("Agree with $*u(" + VIKRAM_ID + ")*$ and $*u(" + ASHA_ID + ")*$", mine.get("bodyText").getAsString());
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Agree with Dr. Vikram Mehta and Dr. Asha Rao", text(list.getLayoutManager().findViewByPosition(0), R.id.textView_content));
        assertEquals("", box.getText().toString());

        // an emoji followed at once by a digit reads as typed, on the card and as stored
        type(box, "Great talk \uD83D\uDC4F5 stars");
        comments.findViewById(R.id.imageView_send).performClick();
        AppTestSupport.runUntil(() -> shownComments(list) == 506);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Great talk \uD83D\uDC4F5 stars", text(list.getLayoutManager().findViewByPosition(0), R.id.textView_content));
        stored = storedComments(backend, STATINS);
        assertEquals("Great talk \uD83D\uDC4F5 stars",
                Html.fromHtml(stored.get(stored.size() - 1).getAsJsonObject().get("bodyText").getAsString()).toString());
    }

    /** The toolbar's action shown with this title, laid out with a size (as a user can tap it). */
    public static View toolbarAction(android.app.Activity screen, String title) throws InterruptedException {
        // A one-element array lets the lambda hand back the view it found. The wait also needs a
        // non-zero size, so the action is really laid out.
        View[] found = new View[1];
        AppTestSupport.runUntil(() -> (found[0] = shownText(screen.findViewById(R.id.quickreturn_toolbar), title)) != null
                && found[0].getWidth() > 0 && found[0].getHeight() > 0);
        return found[0];
    }

    private static View shownText(View root, String text) {
        // The match ignores case and skips views that are not shown. The search is depth-first and
        // returns the first hit.
        if (root instanceof android.widget.TextView && root.isShown() && text.equalsIgnoreCase(((android.widget.TextView) root).getText().toString())) return root;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = shownText(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens a comment card's option menu and picks the item at this position, which must bear this title. */
    static void pickCommentOption(View card, int position, String title) {
        AppTestSupport.tap(card.findViewById(R.id.button_option_menu));
        // The option menu shows as the latest popup window; its ListView is searched for inside
        // the popup's content.
        android.widget.ListView items = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        // The title is checked before clicking, so a reordered menu fails here rather than picking
        // the wrong action.
        assertEquals(title, ((android.view.MenuItem) items.getAdapter().getItem(position)).getTitle().toString());
        items.performItemClick(items.getChildAt(position), position, items.getAdapter().getItemId(position));
    }

    private static android.widget.ListView findList(View root) {
        if (root instanceof android.widget.ListView) return (android.widget.ListView) root;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                android.widget.ListView found = findList(((android.view.ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static JsonObject storedComment(Backend backend, String postUuid, int index) {
        return storedComments(backend, postUuid).get(index).getAsJsonObject();
    }

    @Test
    public void commentCardsLikeReplyAndDelete() throws Exception {
        signIn(backend, RAHUL);
        CommentsActivity comments = openComments(STATINS, RAHUL);
        RecyclerView list = comments.findViewById(R.id.recycler_view);
        AppTestSupport.runUntil(() -> shownComments(list) == 3 && list.getChildCount() == 3);
        View progress = comments.findViewById(R.id.progressBar_newsfeed);
        // Waiting for the progress bar to hide means the empty second page has answered, so no
        // later load can move the cards.
        AppTestSupport.runUntil(() -> progress.getVisibility() == View.GONE); // the (empty) next page has come too
        // Position 0 is another member's comment, position 1 the signed-in user's own comment, and
        // position 2 the comment to be liked.
        View ashas = list.getLayoutManager().findViewByPosition(0), mine = list.getLayoutManager().findViewByPosition(1),
                vikrams = list.getLayoutManager().findViewByPosition(2);

        vikrams.findViewById(R.id.textView_vote).performClick();
        AppTestSupport.runUntil(() -> comments.getString(R.string.liked).equals(text(vikrams, R.id.textView_vote)));
        // After the like, the stored comment's voters array must hold only the signed-in user's
        // uuid.
        assertEquals("[\"" + RAHUL_ID + "\"]", storedComment(backend, STATINS, 2).get("voters").toString());

        ashas.findViewById(R.id.textView_reply).performClick();
        Intent toWriter = shadowOf(comments).getNextStartedActivity();
        assertEquals(WriteCommentActivity.class.getName(), toWriter.getComponent().getClassName());
        WriteCommentActivity writer = Robolectric.buildActivity(WriteCommentActivity.class, toWriter).setup().visible().get();
        assertEquals(writer.getString(R.string.reply) + " - Dr. Asha Rao", text(writer, R.id.textView_reply_to));
        type(writer.findViewById(R.id.editText_comment), "Which dose do you start with?");
        writer.findViewById(R.id.imageView_send).performClick();
        AppTestSupport.runUntil(writer::isFinishing);
        // The writer finishes with RESULT_OK after a successful send.
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(writer).getResultCode());
        // The reply is added last in the replies array of the first stored comment.
        JsonArray replies = storedComment(backend, STATINS, 0).getAsJsonArray("replies");
        assertEquals("Which dose do you start with?", replies.get(replies.size() - 1).getAsJsonObject().get("bodyText").getAsString());

        pickCommentOption(mine, 1, "Delete");
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The deleted comment stays in the store at the same index, marked "deleted" and still
        // carrying its author. Its card then shows the delete_msg text.
        AppTestSupport.runUntil(() -> storedComment(backend, STATINS, 1).has("deleted"));
        assertEquals(RAHUL_ID, storedComment(backend, STATINS, 1).get("userUuid").getAsString());
        AppTestSupport.runUntil(() -> comments.getString(R.string.delete_msg).equals(text(list.getLayoutManager().findViewByPosition(1), R.id.textView_content)));
    }

    @Test
    public void anEditedCommentShowsItsNewTextInTheList() throws Exception {
        signIn(backend, RAHUL);
        ActivityController<CommentsActivity> screen = commentsScreen(STATINS, RAHUL);
        CommentsActivity comments = screen.get();
        RecyclerView list = comments.findViewById(R.id.recycler_view);
        AppTestSupport.runUntil(() -> shownComments(list) == 3 && list.getChildCount() == 3);
        pickCommentOption(list.getLayoutManager().findViewByPosition(1), 0, "Edit"); // Rahul's own
        // The edit option starts the editor for a result; the intent is taken from the shadow so
        // the editor can be built from it.
        org.robolectric.shadows.ShadowActivity.IntentForResult toEditor = shadowOf(comments).getNextStartedActivityForResult();
        screen.pause(); // the editor covers the list
        WriteCommentActivity editor = Robolectric.buildActivity(WriteCommentActivity.class, toEditor.intent).setup().visible().get();
        ((EditText) editor.findViewById(R.id.editText_comment)).setText("Agree, with a lipid check at six weeks.");
        editor.findViewById(R.id.imageView_send).performClick();
        AppTestSupport.runUntil(editor::isFinishing);
        assertEquals("Agree, with a lipid check at six weeks.", storedComment(backend, STATINS, 1).get("bodyText").getAsString());
        // The editor's result code and intent are handed to the list activity by hand.
        shadowOf(comments).receiveResult(toEditor.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // On resume the list loads again, while the result may start a load of its own.
        screen.resume(); // back on the list, which loads again too
        AppTestSupport.runUntil(() -> list.getLayoutManager().findViewByPosition(1) != null
                && "Agree, with a lipid check at six weeks.".equals(text(list.getLayoutManager().findViewByPosition(1), R.id.textView_content)));
        // both loads have answered: each comment is shown once
        AppTestSupport.runUntil(() -> noRequestInFlight() && comments.findViewById(R.id.progressBar_newsfeed).getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, shownComments(list));
        assertEquals("Agree, with a lipid check at six weeks.", text(list.getLayoutManager().findViewByPosition(1), R.id.textView_content));
    }
}
