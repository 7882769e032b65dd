/*
 * Robolectric tests for the drawer of MainTabActivity. Each test opens the main screen through
 * FeedCardActionsTest.openMainScreen and then opens the drawer. The tap helper looks for a row by
 * its label prefix, but only among the rows currently drawn, and clicks it through the list. The
 * opened helper also returns the class of the screen started next. The h1600dp qualifier gives a
 * tall screen, so the drawer's entries are drawn at once and tap can reach them. The last three
 * tests post a comment first, through the post page or the reply screen, then check that the
 * replied-posts list counts that post.
 */
package com.vallanex.nativeui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import backend.Backend;
import com.vallanex.AppTestSupport;
import com.vallanex.draft.DraftListActivity;
import com.vallanex.guideline.MedicalGuidelineCategoryListActivity;
import com.vallanex.mobileapp.ContactSyncActivity;
import com.vallanex.mobileapp.R;
import com.vallanex.quiz.QuizCenterActivity;
import com.vallanex.userprofile.UserProfileActivity2;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The drawer's entries, each opening its screen (conferences, feedback and favourites are in MainTabActivityTest). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class NavigationDrawerMenuTest {
    /**
     * Kept so tests can wait on stored comments after posting through the app.
     */
    private Backend backend;
    /**
     * The main screen, whose shadow records every activity the drawer starts.
     */
    private MainTabActivity main;
    /**
     * The drawer's expandable list. tap searches only its currently drawn children.
     */
    private ExpandableListView drawer;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshState();
        backend = AppTestSupport.backend();
        main = FeedCardActionsTest.openMainScreen();
        drawer = main.findViewById(R.id.expandable_list_view);
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
    }

    /** Taps the shown drawer row whose label starts with this text. */
    private void tap(int label) {
        // Idling the main looper lets the drawer's opening, and any group just expanded, lay out
        // its rows before they are searched.
        shadowOf(Looper.getMainLooper()).idle();
        String text = main.getString(label);
        for (int i = 0; i < drawer.getChildCount(); i++) {
            View row = drawer.getChildAt(i);
            // A row with no TextView starting with the label gives null and is passed over.
            TextView shown = FeedCardActionsTest.textView(row, t -> t.startsWith(text));
            if (shown != null) {
                // Child indexes count from the first drawn row, so the adapter position adds
                // getFirstVisiblePosition. For example, child 3 with the first visible position at
                // 2 is position 5.
                int position = drawer.getFirstVisiblePosition() + i;
                // Clicking through the ExpandableListView behaves like a real tap. A group row
                // expands or collapses, and a child row runs the drawer's handler.
                drawer.performItemClick(row, position, drawer.getItemIdAtPosition(position));
                return;
            }
        }
        // The label was not among the drawn rows, for example an entry inside a group that has not
        // been expanded.
        throw new AssertionError("no drawer row " + text);
    }

    private String opened(int label) {
        tap(label);
        // Pops the intent the tap started. This throws if the tap started nothing.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void eachEntryOpensItsScreen() throws Exception {
        assertEquals(ContactSyncActivity.class.getName(), opened(R.string.find_connection));
        assertEquals(UserProfileActivity2.class.getName(), opened(R.string.profile));
        assertEquals(QuizCenterActivity.class.getName(), opened(R.string.quiz_center));
        assertEquals(MedicalGuidelineCategoryListActivity.class.getName(), opened(R.string.guidelines));
        assertEquals(SettingViewPagerActivity.class.getName(), opened(R.string.settings));
        // Sharing goes through a chooser, so only the action is checked, not a target class.
        tap(R.string.share);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());

        ViewPager pager = main.findViewById(R.id.viewpager);
        // The pager is moved off the first tab first, so that Home returning it to item 0 shows an
        // actual change.
        pager.setCurrentItem(2);
        tap(R.string.home);
        assertEquals(0, pager.getCurrentItem());

        // Expanding this group is what makes the drafts row drawn and tappable.
        tap(R.string.my_activity); // opens my posts, my favourites, drafts
        // The drafts entry opens its list because the signed-in member has a draft.
        assertEquals(DraftListActivity.class.getName(), opened(R.string.drafts)); // Asha has one draft
        tap(R.string.rate_us);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Dismissed so that the next getLatestDialog check sees the logout dialog, not this one.
        ShadowDialog.getLatestDialog().dismiss();
        tap(R.string.logout); // asks first
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void myPostsListsTheReadersOwnPosts() throws Exception {
        tap(R.string.my_activity);
        tap(R.string.my_posts);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PostsListActivity.class.getName(), intent.getComponent().getClassName());

        // The list is built from the intent the drawer started, so that intent's extras decide
        // which posts it shows.
        PostsListActivity list = Robolectric.buildActivity(PostsListActivity.class, intent).setup().visible().get();
        RecyclerView posts = list.findViewById(R.id.recycler_view);
        // Posts load asynchronously. The wait is on a known post's card, and only then is the item
        // count checked.
        AppTestSupport.runUntil(() -> FeedCardActionsTest.card(posts, "b0000000-0000-4000-8000-000000000003") != null);
        assertEquals(2, posts.getAdapter().getItemCount()); // her case study and her webinar
        assertTrue(FeedCardActionsTest.card(posts, "b0000000-0000-4000-8000-000000000008") != null);
    }

    @Test
    public void myRepliedPostsListsThePostsTheReaderCommentedOn() throws Exception {
        // The comment is posted from the post page's own box. The wait on a stored comment count
        // of 1 shows the post had none before, so the list must grow by this post.
        String diabetes = "b0000000-0000-4000-8000-000000000004"; // Rahul's case, not yet answered by Asha
        PostDetailActivity detail = PostDetailActivityTest.open(backend, diabetes, PostDetailActivityTest.ASHA);
        detail.findViewById(R.id.textView_writeComment).performClick();
        CommentsTest.type(detail.findViewById(R.id.editText_comment), "Check for MODY before starting insulin");
        detail.findViewById(R.id.textView_post).performClick();
        AppTestSupport.runUntil(() -> {
            synchronized (backend.store()) {
                return backend.store().post(diabetes).getAsJsonArray("comments").size() == 1;
            }
        });
        // The drawer tapped here belongs to the main screen opened in setUp. That screen was still
        // open while the post page was used.
        tap(R.string.my_activity);
        tap(R.string.my_replied_posts);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PostsListActivity.class.getName(), intent.getComponent().getClassName());

        PostsListActivity list = Robolectric.buildActivity(PostsListActivity.class, intent).setup().visible().get();
        RecyclerView posts = list.findViewById(R.id.recycler_view);
        AppTestSupport.runUntil(() -> FeedCardActionsTest.card(posts, diabetes) != null);
        // Four entries: this post plus the posts commented on earlier.
        assertEquals(4, posts.getAdapter().getItemCount()); // and the three she answered before
    }

    @Test
    public void myRepliedPostsListsAPostAnsweredThroughACommentsReply() throws Exception {
        String chestPain = "b0000000-0000-4000-8000-000000000003"; // Rahul's comment on it, none by Asha
        PostDetailActivity detail = PostDetailActivityTest.open(backend, chestPain, PostDetailActivityTest.ASHA);
        android.view.ViewGroup comments = detail.findViewById(R.id.layout_comments);
        AppTestSupport.runUntil(() -> comments.getChildCount() == 1);
        // The reply link on the post's only comment opens WriteCommentActivity. That screen is
        // built from the intent the page started.
        AppTestSupport.tap(comments.getChildAt(0).findViewById(R.id.textView_reply));
        WriteCommentActivity writer = Robolectric.buildActivity(WriteCommentActivity.class, shadowOf(detail).getNextStartedActivity()).setup().visible().get();
        CommentsTest.type(writer.findViewById(R.id.editText_comment), "Was a troponin repeated at six hours?");
        AppTestSupport.tap(CommentsTest.toolbarAction(writer, "Send"));
        // The writer finishing is the sign that the reply has been sent.
        AppTestSupport.runUntil(writer::isFinishing);
        tap(R.string.my_activity);
        tap(R.string.my_replied_posts);
        // Built from the drawer's intent, like the other list checks.
        PostsListActivity list = Robolectric.buildActivity(PostsListActivity.class, shadowOf(main).getNextStartedActivity()).setup().visible().get();
        RecyclerView posts = list.findViewById(R.id.recycler_view);
        AppTestSupport.runUntil(() -> FeedCardActionsTest.card(posts, chestPain) != null);
        assertEquals(4, posts.getAdapter().getItemCount()); // and the three she commented on before
    }
}
