/*
 * Drives the posts feed of the main screen under Robolectric and checks both what the cards show
 * and what the backend store records. Each test starts from a fresh state and opens the feed with
 * openPostsFeed: log in, build the main screen, move the pager to page 1, then wait until a
 * predicate holds. Cards are then found by post uuid through card and acted on by clicks, taps or
 * chooseFromCardMenu. The static helpers (card, chooseFromCardMenu, find, chip, textView, string,
 * openMainScreen) take no test state, so other tests in the package can reuse them. Every read of
 * backend.store() is made inside a block synchronized on the store object.
 */
package com.vallanex.nativeui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import backend.Backend;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.vallanex.AppTestSupport;
import com.vallanex.associations.AssociationDetailActivity;
import com.vallanex.login.LoginActivity;
import com.vallanex.mobileapp.R;
import java.util.function.Predicate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** What a reader does to a card of the posts feed (the main screen's updates tab), against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class FeedCardActionsTest {
    /**
     * User uuids as kept in the store: the first is the signed-in reader, looked for in "voters",
     * "favourites" and "blocked"; the second is the statins post's author, whom the block test
     * expects in the reader's "blocked" list.
     */
    static final String ASHA = "a0000000-0000-4000-8000-000000000001", NEHA = "a0000000-0000-4000-8000-000000000003";
    /**
     * The area uuid expected as the "uuid" extra of the speciality page, both from the Cardiology
     * chip and from the strip's first entry.
     */
    static final String CARDIOLOGY = "d0000000-0000-4000-8000-000000000001";
    /**
     * STATINS is also what the plain openPostsFeed waits for, so tests using that overload may
     * look its card up without a null check.
     */
    static final String TUMOUR_BOARD = "b0000000-0000-4000-8000-000000000011", STATINS = "b0000000-0000-4000-8000-000000000002";
    private Backend backend;
    /**
     * Set only by openPostsFeed; the tests read started activities from it, so openPostsFeed must
     * run before those checks.
     */
    private MainTabActivity main;

    @Before
    public void setUp() throws Exception {
        // backend is taken after freshState, so the store the tests edit and inspect is the one
        // that goes with the fresh state.
        AppTestSupport.freshState();
        backend = AppTestSupport.backend();
    }

    /** Signs in as Asha through the login screen, then opens the main screen on its updates tab. */
    private RecyclerView openPostsFeed() throws Exception {
        // The default readiness test is the statins card being laid out, not merely the adapter
        // holding items.
        return openPostsFeed(list -> card(list, STATINS) != null);
    }

    /** The same, waiting until the feed shows what the test needs. */
    private RecyclerView openPostsFeed(Predicate<RecyclerView> shown) throws Exception {
        main = openMainScreen();
        ViewPager pager = main.findViewById(R.id.viewpager);
        // Page 1 is the updates tab; the list is looked up only after the pager has been switched
        // to it.
        pager.setCurrentItem(1);
        // The list is reached through the adapter's item at the same position, so getItem must
        // give back the fragment whose view the pager shows; a null view here throws before any
        // wait.
        RecyclerView list = ((MainTabActivity.TabPagerAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.recycler_view);
        // The feed fills after the backend answers, so the caller's predicate is polled through
        // runUntil instead of being checked once.
        AppTestSupport.runUntil(() -> shown.test(list));
        return list;
    }

    static MainTabActivity openMainScreen() throws Exception {
        LoginActivity login = AppTestSupport.logIn("asha.rao@example.com");
        // The main screen is then built directly below, not from this intent.
        shadowOf(login).getNextStartedActivity(); // the screen after the login, left for the main screen below
        // setup and visible run the lifecycle to resume and attach the window, which the isShown
        // checks in the tests depend on.
        return Robolectric.buildActivity(MainTabActivity.class).setup().visible().get();
    }

    /** The shown card of this post, or null. */
    static PostCardEdgeHolder card(RecyclerView list, String postUuid) {
        // Only children currently laid out are scanned, so a card off screen or not yet bound
        // gives null; the tall-screen qualifier leaves room for several cards.
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder h = list.getChildViewHolder(list.getChildAt(i));
            // Holders of other types, and post holders with no post bound yet, are passed over.
            if (h instanceof PostCardEdgeHolder && ((PostCardEdgeHolder) h).getPost() != null
                    && postUuid.equals(((PostCardEdgeHolder) h).getPost().getUuid())) return (PostCardEdgeHolder) h;
        }
        return null;
    }

    /** Opens the card's option menu (its icon) and taps the entry with this id. */
    static void chooseFromCardMenu(PostCardEdgeHolder card, int itemId) {
        AppTestSupport.tap(card.itemView.findViewById(R.id.button_option_menu));
        // The option icon shows its menu in a PopupWindow, and the application shadow keeps the
        // latest one; its first ListView holds the entries.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = find(popup.getContentView(), ListView.class, l -> true);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Each adapter item is a MenuItemImpl, so entries are matched by menu id, not by
            // title; the title of the favourite entry changes with the post's state.
            if (((MenuItemImpl) items.getAdapter().getItem(i)).getItemId() == itemId) {
                // A null view is enough here: performItemClick only needs the position and id to
                // reach the list's item click listener.
                items.performItemClick(null, i, items.getAdapter().getItemId(i));
                return;
            }
        }
        // A missing id fails the test instead of returning quietly.
        throw new AssertionError("the menu has no such entry");
    }

    private static String text(PostCardEdgeHolder card, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) card.itemView.findViewById(id)).getText().toString();
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void likeAndFavouriteAreStored() throws Exception {
        RecyclerView list = openPostsFeed();
        PostCardEdgeHolder card = card(list, TUMOUR_BOARD);

        card.itemView.findViewById(R.id.layout_likes).performClick();
        // The like button's text becomes the liked string once the backend has answered, so the
        // wait is on that text.
        AppTestSupport.runUntil(() -> text(card, R.id.textview_likes_button).equals(string(R.string.liked)));
        // The post starts with no voters here, so one like gives "1 " followed by the like string.
        assertEquals("1 " + string(R.string.like), text(card, R.id.textview_like_count));
        // a like brings suggestions from the post's area (oncology) that the reader has not liked yet
        AppTestSupport.runUntil(() -> card.itemView.findViewById(R.id.liked_post_layout).isShown());

        chooseFromCardMenu(card, R.id.action_favourite);
        // Favouriting flips the bound post's flag and then shows the success toast checked next.
        AppTestSupport.runUntil(() -> card.getPost().isFavourite());
        assertEquals(string(R.string.favourite_success), ShadowToast.getTextOfLatestToast());
        synchronized (backend.store()) {
            // Membership is checked by searching the JSON text of each array for the uuid: the
            // post's voters and the reader's favourites.
            assertTrue(backend.store().post(TUMOUR_BOARD).getAsJsonArray("voters").toString().contains(ASHA));
            assertTrue(backend.store().user(ASHA).getAsJsonArray("favourites").toString().contains(TUMOUR_BOARD));
        }

        // Choosing the same id again toggles the favourite off, and the store must drop the post
        // from favourites.
        chooseFromCardMenu(card, R.id.action_favourite); // now "remove from favourite"
        AppTestSupport.runUntil(() -> !card.getPost().isFavourite());
        synchronized (backend.store()) {
            assertFalse(backend.store().user(ASHA).getAsJsonArray("favourites").toString().contains(TUMOUR_BOARD));
        }
    }

    @Test
    public void aPdfAttachmentOpensInTheWebScreen() throws Exception {
        synchronized (backend.store()) {
            // A multimedia entry with a .pdf url is added to the stored post before the feed
            // loads, so its card builds an attachment view.
            backend.store().post(STATINS).add("multimedia", com.google.gson.JsonParser.parseString("[{\"url\": \"https://cdn.example/statins-guide.pdf\"}]"));
        }
        RecyclerView list = openPostsFeed();
        View pdf = ((ViewGroup) card(list, STATINS).itemView.findViewById(R.id.layout_attachment)).getChildAt(0);
        // The attachment is reached by a raw ACTION_UP at (1, 1) instead of performClick, so the
        // view's touch handling is what opens the page.
        pdf.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), web.getComponent().getClassName());
        // The attachment url is handed to the web screen unchanged, as the "url" extra.
        assertEquals("https://cdn.example/statins-guide.pdf", web.getStringExtra("url"));
    }

    @Test
    public void flagOnceThenBlockAndUndo() throws Exception {
        RecyclerView list = openPostsFeed();
        chooseFromCardMenu(card(list, STATINS), R.id.action_inappropriate);
        // The first flag is accepted and answered with the delete-request toast.
        AppTestSupport.runUntil(() -> string(R.string.delete_request_submitted).equals(ShadowToast.getTextOfLatestToast()));
        chooseFromCardMenu(card(list, STATINS), R.id.action_inappropriate); // a second flag is refused
        AppTestSupport.runUntil(() -> string(R.string.forbidden_vote).equals(ShadowToast.getTextOfLatestToast()));
        synchronized (backend.store()) {
            // Exactly one flag is stored, so the refused second flag wrote nothing.
            assertEquals(1, backend.store().list("flags").size());
        }

        chooseFromCardMenu(card(list, STATINS), R.id.action_block); // blocks Neha, the author
        // The card is looked up again on each poll, because blocking rebinds the feed and the
        // earlier holder may now show another post or none.
        AppTestSupport.runUntil(() -> card(list, STATINS) != null && card(list, STATINS).itemView.findViewById(R.id.layout_undo).isShown());
        // While the undo layout shows, the card's impression layout is hidden.
        assertFalse(card(list, STATINS).itemView.findViewById(R.id.impression_layout).isShown());
        synchronized (backend.store()) {
            assertTrue(backend.store().user(ASHA).getAsJsonArray("blocked").toString().contains(NEHA));
        }

        // Undo removes the author from the reader's blocked list and brings the normal card layout
        // back.
        card(list, STATINS).itemView.findViewById(R.id.textView_undo).performClick();
        AppTestSupport.runUntil(() -> card(list, STATINS) != null && card(list, STATINS).itemView.findViewById(R.id.impression_layout).isShown());
        synchronized (backend.store()) {
            assertFalse(backend.store().user(ASHA).getAsJsonArray("blocked").toString().contains(NEHA));
        }
    }

    /** The chip of an area without a speciality page lists its posts; tapping the reader's own areas adds them to the filter. */
    @Test
    public void areaChipOpensTheFilteredPosts() throws Exception {
        RecyclerView list = openPostsFeed();
        PostCardEdgeHolder card = card(list, STATINS);
        chip(card.itemView, "Cardiology").performClick(); // has a speciality page
        // peekNextStartedActivity leaves the intent in place, so it can still be read by
        // getNextStartedActivity once the wait ends.
        AppTestSupport.runUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent speciality = shadowOf(main).getNextStartedActivity();
        assertEquals(SpecialityActivity.class.getName(), speciality.getComponent().getClassName());
        assertEquals(CARDIOLOGY, speciality.getStringExtra("uuid"));

        chip(card.itemView, "Neurology").performClick(); // has none
        AppTestSupport.runUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent filter = shadowOf(main).getNextStartedActivity();
        assertEquals(PostsFilterActivity.class.getName(), filter.getComponent().getClassName());

        // Built from the started intent, so the filter screen gets the same extras the chip sent.
        PostsFilterActivity byArea = Robolectric.buildActivity(PostsFilterActivity.class, filter).setup().visible().get();
        RecyclerView posts = byArea.findViewById(R.id.recycler_view);
        AppTestSupport.runUntil(() -> posts.getAdapter().getItemCount() > 0 && card(posts, STATINS) != null);
        // Only the statins post matches the tapped area, so the filtered list has one item.
        assertEquals(1, posts.getAdapter().getItemCount());

        AppTestSupport.runUntil(() -> chip(byArea.findViewById(R.id.layout_ta_list), "Cardiology") != null);
        // The first child of the chip layout is a row holding more than one chip, checked as soon
        // as the chips appear.
        assertTrue(((ViewGroup) ((ViewGroup) byArea.findViewById(R.id.layout_ta_list)).getChildAt(0)).getChildCount() > 1); // chips in rows from the start
        chip(byArea.findViewById(R.id.layout_ta_list), "Cardiology").performClick(); // one of Asha's areas
        // Adding one of the reader's own areas widens the filter from 1 to 3 posts.
        AppTestSupport.runUntil(() -> posts.getAdapter().getItemCount() == 3);
        AppTestSupport.runUntil(() -> card(posts, "b0000000-0000-4000-8000-000000000003") != null);
    }

    /** The speciality strip over the feed's second card: a tapped speciality opens its page. */
    @Test
    public void specialityStripOpensItsPage() throws Exception {
        // Waits until the strip exists inside the feed and has at least one entry.
        RecyclerView list = openPostsFeed(l -> strip(l) != null && strip(l).getChildCount() > 0);
        RecyclerView strip = strip(list);
        AppTestSupport.tap(strip.getChildAt(0).findViewById(R.id.specialityCardView));
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(SpecialityActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(CARDIOLOGY, page.getStringExtra("uuid")); // the strip's first
    }

    private static RecyclerView strip(RecyclerView feed) {
        // The strip is nested in the feed; only a shown RecyclerView with this id counts, so
        // copies in hidden holders are passed over.
        return find(feed, RecyclerView.class, r -> r.getId() == R.id.specialityRecyclerView && r.isShown());
    }

    @Test
    public void shareAndCommentOpenTheirScreens() throws Exception {
        RecyclerView list = openPostsFeed();
        PostCardEdgeHolder card = card(list, STATINS);
        card.itemView.findViewById(R.id.layout_share).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(SharePostActivity.class.getName(), share.getComponent().getClassName());
        // The share screen gets the whole post as a serialized TPostCard extra, checked here by
        // its uuid.
        assertEquals(STATINS, ((dtos.post.TPostCard) share.getSerializableExtra("post")).getUuid());

        // tap is used here, not performClick; the comment screen gets only the post uuid as
        // "postID".
        AppTestSupport.tap(card(list, TUMOUR_BOARD).itemView.findViewById(R.id.layout_comments)); // a post with no comments yet: the word Comment
        Intent comment = shadowOf(main).getNextStartedActivity();
        assertEquals(WriteCommentActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals(TUMOUR_BOARD, comment.getStringExtra("postID"));
    }

    /** The text view under root that shows exactly this text, or null. */
    static TextView chip(View root, String text) {
        // Exact, case-sensitive match on the whole text; a chip whose text merely contains the
        // word is not found.
        return textView(root, text::equals);
    }

    /** The first text view under root whose text passes the test, or null. */
    static TextView textView(View root, Predicate<String> test) {
        return find(root, TextView.class, t -> test.test(t.getText().toString()));
    }

    /** The first view of this type under root (root included) that passes the test, or null. */
    public static <T extends View> T find(View root, Class<T> type, Predicate<T> test) {
        // Depth-first, root before children, children in index order, so the first match in that
        // order wins; null when nothing matches.
        if (type.isInstance(root) && test.test(type.cast(root))) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T v = find(((ViewGroup) root).getChildAt(i), type, test);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Update cards: a short post (like once, the link to the earlier comments, the comment writer) and a profile update (its institute). */
    @Test
    public void updateCardLikesAndOpensPreviousComments() throws Exception {
        String update = "b0000000-0000-4000-8000-000000000098";
        synchronized (backend.store()) {
            // Both new posts are deep copies of the statins post, so editing them leaves the
            // stored original unchanged.
            JsonObject post = backend.store().post(STATINS).deepCopy();
            post.addProperty("uuid", update);
            post.addProperty("typeName", "update");
            post.addProperty("postType", 11);
            // The post type number and the empty title set here are what make the feed render this
            // copy as an update card.
            post.addProperty("title", "");
            post.addProperty("creationDate", "2026-12-01 10:00:00.0");
            // Voters are emptied so that the first like below gives a count of 1 and is accepted.
            post.add("voters", new JsonArray());
            JsonArray comments = post.getAsJsonArray("comments");
            // The first comment is marked featured; the appended copy of the second makes four
            // comments, of which one is shown.
            comments.get(0).getAsJsonObject().addProperty("featured", true);
            JsonObject fourth = comments.get(1).getAsJsonObject().deepCopy();
            fourth.addProperty("uuid", "c0000000-0000-4000-8000-000000000098");
            comments.add(fourth);
            backend.store().list("posts").add(post);
            // The second copy becomes a profile update with no comments.
            JsonObject moved = backend.store().post(STATINS).deepCopy(); // a profile update: Rahul joined an institute
            moved.addProperty("uuid", "b0000000-0000-4000-8000-000000000097");
            moved.addProperty("typeName", "profileUpdate");
            moved.addProperty("postType", 12);
            moved.addProperty("authorUuid", "a0000000-0000-4000-8000-000000000004");
            moved.addProperty("creationDate", "2026-11-30 10:00:00.0");
            moved.add("comments", new JsonArray());
            // profileDetails carries the uuid and type that the association screen receives as
            // extras.
            JsonObject institute = new JsonObject();
            institute.addProperty("uuid", "e0000000-0000-4000-8000-000000000001");
            institute.addProperty("type", "institute");
            institute.addProperty("name", "AIIMS Delhi");
            moved.add("profileDetails", institute);
            backend.store().list("posts").add(moved);
        }
        // Waits until the update card sits at position 1 and the profile update card at position
        // 2, the order the later lookups by child index rely on.
        RecyclerView list = openPostsFeed(l -> l.getChildCount() > 2 && l.getChildViewHolder(l.getChildAt(1)) instanceof UserUpdateHolder
                && l.getChildViewHolder(l.getChildAt(2)) instanceof UserProfileUpdatesCardHolder);
        // Tapping the description opens the association screen with the profileDetails uuid and
        // type as extras.
        list.getChildAt(2).findViewById(R.id.layout_user_profile_updated_description_container).performClick();
        Intent association = shadowOf(main).getNextStartedActivity();
        assertEquals(AssociationDetailActivity.class.getName(), association.getComponent().getClassName());
        assertEquals("e0000000-0000-4000-8000-000000000001", association.getStringExtra("uuid"));
        assertEquals("institute", association.getStringExtra("associationType"));

        View card = list.getChildAt(1);
        // The comment list of the update card shows a comment text.
        assertTrue(textView(card.findViewById(R.id.layout_comment_list), t -> t.contains("guidelines support it")) != null);

        // With four comments and one shown, the link to the earlier comments is visible.
        assertTrue(card.findViewById(R.id.textview_show_previous).isShown()); // four comments, one shown
        card.findViewById(R.id.textview_show_previous).performClick();
        Intent previous = shadowOf(main).getNextStartedActivity();
        assertEquals(CommentsActivity.class.getName(), previous.getComponent().getClassName());
        assertEquals(update, previous.getStringExtra("postID"));

        card.findViewById(R.id.textview_comment_button).performClick();
        Intent comment = shadowOf(main).getNextStartedActivity();
        assertEquals(WriteCommentActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals(update, comment.getStringExtra("postID"));

        // An accepted like shows the vote toast and the count text becomes visible with "1 "
        // followed by the like string.
        card.findViewById(R.id.textview_like_button).performClick();
        AppTestSupport.runUntil(() -> string(R.string.vote_sucess).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(card.findViewById(R.id.textview_likecount).isShown());
        assertEquals("1 " + string(R.string.like), ((TextView) card.findViewById(R.id.textview_likecount)).getText().toString());
        synchronized (backend.store()) {
            assertTrue(backend.store().post(update).getAsJsonArray("voters").toString().contains(ASHA));
        }
        // The reader is already in the voters, so a second like is answered with the
        // forbidden-vote toast.
        card.findViewById(R.id.textview_like_button).performClick(); // a second like is refused
        AppTestSupport.runUntil(() -> string(R.string.forbidden_vote).equals(ShadowToast.getTextOfLatestToast()));
    }
}
