/*
 * Checks each tab of the main screen, the drawer and the toolbar under Robolectric against the
 * data in the backend store. Each test opens the screen signed in, switches the pager with tab and
 * waits through runUntil for content before counting cards or matching texts with shows. Some
 * tests first edit backend.store() inside a block synchronized on the store, so the added data is
 * served when the screen loads or reloads. pullDown and tapDrawerRow call the refresh listener or
 * item click themselves, since Robolectric does not run the gestures that would reach them.
 */
package com.vallanex.nativeui;

import static com.vallanex.AppTestSupport.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import com.google.gson.JsonObject;
import com.vallanex.conference.ConferenceListActivity;
import com.vallanex.search.SearchActivity;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import java.lang.reflect.Field;
import androidx.viewpager.widget.ViewPager;
import backend.Backend;
import com.vallanex.AppTestSupport;
import com.vallanex.mobileapp.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The main screen: its tabs' feeds, the drawer and the toolbar actions, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp") // a tall screen, so that a feed shows several cards at once
public class MainTabActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // Run before the backend is fetched, so the store each test edits goes with its fresh
        // state.
        AppTestSupport.freshState();
        backend = AppTestSupport.backend();
    }

    /** The page of the pager at this tab, once the user has switched to it. */
    private static View tab(MainTabActivity main, int position) {
        ViewPager pager = main.findViewById(R.id.viewpager);
        // The pager is switched first; the fragment's view is then taken from the adapter at the
        // same position, and is null if that fragment has no view yet.
        pager.setCurrentItem(position);
        MainTabActivity.TabPagerAdapter adapter = (MainTabActivity.TabPagerAdapter) pager.getAdapter();
        return adapter.getItem(position).getView();
    }

    /**
     * Counts only post card holders among the laid-out children, so headers, strips and other card
     * types are not counted.
     */
    private static int shownPostCards(RecyclerView list) {
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildViewHolder(list.getChildAt(i)) instanceof PostCardEdgeHolder) n++;
        }
        return n;
    }

    private static int shownCards(View section) {
        // Counts laid-out children only, not the adapter's items.
        return ((RecyclerView) section.findViewById(R.id.recycler_view)).getChildCount();
    }

    @Test
    public void homeTabShowsTheHomeSections() throws Exception {
        MainTabActivity main = AppTestSupport.openMainScreen("asha.rao@example.com");
        View home = tab(main, 0);
        View featured = home.findViewById(R.id.layout_feature_post), cases = home.findViewById(R.id.layout_case_studies);
        // The wait covers only the case-study section; the featured and latest sections are
        // checked without their own wait.
        AppTestSupport.runUntil(() -> ((ViewGroup) cases).getChildCount() > 0 && shownCards(cases) > 1);

        // The featured section shows exactly two cards.
        assertEquals(2, shownCards(featured));
        assertTrue(shows(featured, "Immunotherapy in early-stage lung cancer"));
        assertTrue(shows(cases, "Case: chest pain with a normal ECG"));
        assertTrue(shows(cases, "Case: new-onset diabetes at 25"));
        assertTrue(shows(home.findViewById(R.id.layout_latestpost), "Tumour board: HER2-low breast cancer"));
    }

    @Test
    public void updatesTabPagesOnScrollAndReportsImpressions() throws Exception {
        MainTabActivity main = AppTestSupport.openMainScreen("asha.rao@example.com");
        RecyclerView list = tab(main, 1).findViewById(R.id.recycler_view);
        // The first page holds 11 items.
        AppTestSupport.runUntil(() -> list.getAdapter().getItemCount() == 11 && shownPostCards(list) > 1);
        assertTrue(shows(list, "Tumour board: HER2-low breast cancer"));
        assertTrue(shows(list, "Webinar: heart failure in 2026"));

        // Scrolling to the last position, 10, makes the feed ask for the next page at offset 10;
        // the count then going from 11 to 14 means that page added 3.
        list.scrollToPosition(10); // the last card asks for the next page (offset 10)
        AppTestSupport.runUntil(() -> list.getAdapter().getItemCount() == 14);
        // Position 11 is the first item of the new page, laid out so its text can be found.
        list.scrollToPosition(11);
        AppTestSupport.runUntil(() -> shows(list, "Guideline: febrile neutropenia"));
        synchronized (backend.store()) {
            // At least two impressions are stored, the first of type "FeedPost".
            assertTrue(backend.store().list("impressions").size() > 1);
            assertEquals("FeedPost", backend.store().objects("impressions").get(0).get("type").getAsString());
        }
    }

    @Test
    public void pullToRefreshShowsAPostPublishedSince() throws Exception {
        MainTabActivity main = AppTestSupport.openMainScreen("asha.rao@example.com");
        View updates = tab(main, 1);
        RecyclerView list = updates.findViewById(R.id.recycler_view);
        // The new post is added only after the first load, so it is not shown until the feed
        // reloads.
        AppTestSupport.runUntil(() -> shownPostCards(list) > 1);
        synchronized (backend.store()) {
            JsonObject post = backend.store().post("b0000000-0000-4000-8000-000000000004").deepCopy();
            post.addProperty("uuid", "b0000000-0000-4000-8000-000000000099");
            post.addProperty("title", "Fresh case: syncope in a swimmer");
            post.addProperty("creationDate", "2026-12-01 10:00:00.0");
            backend.store().list("posts").add(post);
        }
        assertFalse(shows(list, "Fresh case: syncope in a swimmer"));

        pullDown(updates.findViewById(R.id.swipeRefreshLayout_newsfeed));
        AppTestSupport.runUntil(() -> shows(list, "Fresh case: syncope in a swimmer"));
        // The reload replaces the list: still 11 items, now including the new post, not 11 plus
        // it.
        assertEquals(11, list.getAdapter().getItemCount());
    }

    /**
     * The end of a pull: SwipeRefreshLayout calls its listener when its spinner animation ends, and view animations
     * only run while a view is drawn, which Robolectric does not do; so the listener is called as the layout would.
     */
    private static void pullDown(SwipeRefreshLayout swipe) throws Exception {
        // A disabled layout would never start a refresh, so this is checked before the listener is
        // called.
        assertTrue(swipe.isEnabled());
        // Reads the private listener field by reflection; if the library renames mListener this
        // throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The refreshing state is set first, as a real pull sets it before the listener runs.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** Taps the drawer row at this flat position of the expandable list. */
    private static void tapDrawerRow(ExpandableListView drawer, int position) {
        // Runs pending main-thread work so the drawer has laid out its rows before one is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt takes an index among visible rows, so the flat position is offset by the
        // first visible position; a row off screen gives a null view.
        drawer.performItemClick(drawer.getChildAt(position - drawer.getFirstVisiblePosition()), position, drawer.getItemIdAtPosition(position));
    }

    @Test
    public void drawerEntriesOpenTheirScreens() throws Exception {
        MainTabActivity main = AppTestSupport.openMainScreen("asha.rao@example.com");
        ExpandableListView drawer = main.findViewById(R.id.expandable_list_view);
        DrawerLayout drawerLayout = main.findViewById(R.id.drawer_layout);
        drawerLayout.openDrawer(GravityCompat.START);

        // Flat positions count group and child rows as shown; here no group is expanded yet.
        tapDrawerRow(drawer, 4); // conferences
        assertEquals(ConferenceListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tapDrawerRow(drawer, 8); // feedback
        assertEquals(RatingFeedbackActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Expanding this group inserts its children after it, so flat position 3 becomes its
        // second child, the favourites.
        tapDrawerRow(drawer, 1); // my activity opens its children: my posts, my favourites, drafts
        tapDrawerRow(drawer, 3);
        Intent favourites = shadowOf(main).getNextStartedActivity();
        assertEquals(PostsListActivity.class.getName(), favourites.getComponent().getClassName());

        // Built from the started intent, so the list screen gets the extras the drawer entry sent.
        PostsListActivity list = Robolectric.buildActivity(PostsListActivity.class, favourites).setup().visible().get();
        RecyclerView posts = list.findViewById(R.id.recycler_view);
        AppTestSupport.runUntil(() -> shownPostCards(posts) > 0);
        // The reader has exactly one favourite in the store.
        assertEquals(1, posts.getAdapter().getItemCount());
        assertTrue(shows(posts, "Statins after a haemorrhagic stroke?"));
    }

    @Test
    public void covidTabShowsTheCovidPosts() throws Exception {
        synchronized (backend.store()) {
            // The stored post itself is changed, not a copy: it gains the extra therapeutic uuid
            // that puts it in the COVID tab.
            JsonObject post = backend.store().post("b0000000-0000-4000-8000-000000000002");
            post.getAsJsonArray("therapeutics").add("d0000000-0000-4000-8000-000000000004");
        }
        MainTabActivity main = AppTestSupport.openMainScreen("asha.rao@example.com");
        RecyclerView list = tab(main, 2).findViewById(R.id.recycler_view);
        AppTestSupport.runUntil(() -> shownPostCards(list) > 1);

        // The COVID tab then holds exactly two posts.
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(shows(list, "New COVID-19 booster advice for health workers"));
        assertTrue(shows(list, "Statins after a haemorrhagic stroke?"));
    }

    @Test
    public void infocentreTabShowsTheInfoCentres() throws Exception {
        MainTabActivity main = AppTestSupport.openMainScreen("asha.rao@example.com");
        // This tab's list has its own id, not recycler_view.
        RecyclerView list = tab(main, 3).findViewById(R.id.recycler_view_infocenter);
        AppTestSupport.runUntil(() -> list.getChildCount() > 1);

        assertEquals(4, list.getAdapter().getItemCount());
        assertTrue(shows(list, "Oncology Information Centre"));
        assertTrue(shows(list, "Diabetes Care Centre"));
    }

    @Test
    public void cmeTabShowsTheCoursesAndWebinarsAndOpensTheCourseListing() throws Exception {
        synchronized (backend.store()) {
            // A copy becomes a course through its type number and a "cme" object with a course id
            // and no faculties.
            JsonObject course = backend.store().post("b0000000-0000-4000-8000-000000000004").deepCopy();
            course.addProperty("uuid", "b0000000-0000-4000-8000-000000000102");
            course.addProperty("title", "CME: ECG interpretation");
            course.addProperty("postType", 13);
            course.add("cme", com.google.gson.JsonParser.parseString("{\"courseId\": \"CME-ECG-101\", \"courseFaculties\": []}"));
            backend.store().list("posts").add(course);
        }
        MainTabActivity main = AppTestSupport.openMainScreen("asha.rao@example.com");
        View cme = tab(main, 5);
        // Each row fills separately, so each has its own wait.
        AppTestSupport.runUntil(() -> shows(cme.findViewById(R.id.cmeRecyclerView), "CME: ECG interpretation"));
        AppTestSupport.runUntil(() -> shows(cme.findViewById(R.id.webinarRecyclerView), "Webinar: heart failure in 2026"));

        cme.findViewById(R.id.view_all_cme).performClick();
        Intent all = shadowOf(main).getNextStartedActivity();
        assertEquals(CMEListingActivity.class.getName(), all.getComponent().getClassName());
        // The course listing is opened for type 13, the same number set on the added course.
        assertEquals(13, all.getIntExtra("posttypes", 0));
    }

    @Test
    public void toolbarOpensSearchAndNotifications() throws Exception {
        MainTabActivity main = AppTestSupport.openMainScreen("asha.rao@example.com");
        // clickMenuItem fires the toolbar item's selection without the menu being shown.
        shadowOf(main).clickMenuItem(R.id.action_search);
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.action_notification);
        assertEquals(MyNotificationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
