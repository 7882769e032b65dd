/*
 * Robolectric tests drive search from the main screen through SearchActivity's toolbar search box,
 * the paged SearchTabActivity results, SearchActivityViewAll, the in-screen filter panel,
 * PostsFilterActivity and ActivityChooseSearchItem, all against a signed-in Backend assigned
 * before each test. Helpers build an activity, type into its search box, take the next started
 * intent from the activity's shadow and build the following screen from that intent. Because
 * replies arrive asynchronously, checks poll with AppTestSupport.runUntil until shown texts or row
 * counts match. Filter panels hand back a "filtersPosts" extra that the results screen receives
 * through receiveResult, after which it starts a new SearchTabActivity that the test builds in
 * turn.
 */
package com.vallanex.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import backend.Backend;
import com.vallanex.AppTestSupport;
import com.vallanex.mobileapp.R;
import com.vallanex.nativeui.FeedCardActionsTest;
import com.vallanex.quiz.QuizTest;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import androidx.recyclerview.widget.RecyclerView;
import com.vallanex.search.ui.main.ActivityChooseSearchItem;
import com.vallanex.search.ui.main.PostsFilterActivity;
import com.vallanex.search.ui.main.SearchTabActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import dtos.user.TUserEngagement;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Search from the main screen: the search box, results in tabs, view all, the filter panels and the item picker. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SearchTest {
    /**
     * Reassigned in setUp before each test; pagesAsked and the update test read and write its
     * store while holding the store's lock.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // Assigned before any activity is built, so every screen a test opens talks to this
        // signed-in backend.
        backend = QuizTest.freshBackendSignedIn();
    }

    private static boolean shows(View root, String part) {
        // Both sides are lowercased, so a search for "Dr. " also matches "dr. " and "DR. "
        // anywhere in any text that AppTestSupport.shownTexts reports under root.
        return AppTestSupport.shownTexts(root).stream().anyMatch(t -> t.toLowerCase().contains(part.toLowerCase()));
    }

    private static SearchView searchBox(Activity a) {
        // The SearchView is the action view of the action_search item on the quickreturn_toolbar's
        // menu; the casts throw ClassCastException if either view is of another type.
        return (SearchView) ((Toolbar) a.findViewById(R.id.quickreturn_toolbar)).getMenu().findItem(R.id.action_search).getActionView();
    }

    /** The page of the result tabs at this position, once the user switched to it. */
    private static View tab(SearchTabActivity results, int position) {
        ViewPager pager = results.findViewById(R.id.view_pager);
        // Switching the pager first makes this page the current one before its fragment's view is
        // read, as when the user swipes to it.
        pager.setCurrentItem(position);
        // getView returns the fragment's root view, which is null if the view has not been created
        // yet.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    /**
     * Submits the term, checks that the search screen started SearchTabActivity and stayed open,
     * then builds the results screen from that same intent.
     */
    private static SearchTabActivity searchFromMainScreen(String term) throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().visible().get();
        // The second argument true submits the query, which is what starts the results screen;
        // false would only fill the box.
        searchBox(search).setQuery(term, true);
        // getNextStartedActivity removes the intent from the shadow's queue, so another call would
        // return a later intent or null.
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchTabActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(search.isFinishing());
        SearchTabActivity results = Robolectric.buildActivity(SearchTabActivity.class, next).setup().visible().get();
        // tab() casts and dereferences the pager's adapter, so the helper waits until the adapter
        // has been set before returning.
        AppTestSupport.runUntil(() -> ((ViewPager) results.findViewById(R.id.view_pager)).getAdapter() != null);
        return results;
    }

    @Test
    public void searchShowsPostsAndDoctorsInTabs() throws Exception {
        SearchTabActivity results = searchFromMainScreen("cancer");
        // Position 0 holds all results, 1 the posts and 2 the doctors, as the assertions below use
        // them.
        View all = tab(results, 0);
        AppTestSupport.runUntil(() -> shows(all, "Immunotherapy in early-stage lung cancer"));
        assertTrue(shows(all, "Tumour board: HER2-low breast cancer"));
        View posts = tab(results, 1);
        AppTestSupport.runUntil(() -> shows(posts, "Tumour board: HER2-low breast cancer"));
        // Checked once without polling, so this only shows that no "Dr. " text is in the doctors
        // tab at this moment for a term that matches posts.
        assertFalse(shows(tab(results, 2), "Dr. "));

        // A second search builds a new SearchActivity and results screen, so the doctors tab shown
        // here depends only on the term "Mehta".
        SearchTabActivity doctors = searchFromMainScreen("Mehta");
        View doctorsTab = tab(doctors, 2);
        AppTestSupport.runUntil(() -> shows(doctorsTab, "Vikram Mehta"));
        assertFalse(shows(doctorsTab, "Asha Rao"));
    }

    @Test
    public void theSearchScreensFilterPanelNarrowsItsListToASpecialityOnApply() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().visible().get();
        // The filter panel is a fragment inside the search screen, found by its container id, not
        // a separate activity.
        View panel = search.getSupportFragmentManager().findFragmentById(R.id.fragment_filter_tabs).getView();
        RecyclerView list = resultsList(search);
        // Submitting starts SearchTabActivity and also fills the search screen's own results list,
        // which the remaining checks use.
        searchBox(search).setQuery("patients", true);
        assertEquals(SearchTabActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        // Waits for the search screen's own list to show the two posts that match "patients".
        AppTestSupport.runUntil(() -> list.getChildCount() == 2);
        assertFalse(panel.isShown());
        assertFalse(search.findViewById(R.id.textView_no_results).isShown()); // shown for the empty term before

        // Passing null as the earlier choice skips the untick step, so only the new speciality is
        // ticked when Apply is tapped.
        applySpeciality(search, panel, "Oncology(1)", null); // the reply's speciality counts
        assertFalse(panel.isShown());
        // After Apply the list drops to a single row, and that row must be the guideline post.
        AppTestSupport.runUntil(() -> list.getChildCount() == 1 && shows(list.getChildAt(0), "Guideline: febrile neutropenia"));
    }

    @Test
    public void aSortReadFromTheFilterPanelStaysCheckedAndIsSentOnApply() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().visible().get();
        View panel = search.getSupportFragmentManager().findFragmentById(R.id.fragment_filter_tabs).getView();
        RecyclerView list = resultsList(search);
        searchBox(search).setQuery("patients", true);
        // The first row is checked so that the switch to the other post after Apply shows that the
        // sort was applied.
        AppTestSupport.runUntil(() -> list.getChildCount() == 2 && shows(list.getChildAt(0), "Interview: ten years of insulin pumps")); // newest first
        AppTestSupport.tap(search.findViewById(R.id.fab_ans));
        AppTestSupport.tap(panel.findViewById(R.id.layout_sort));
        // The sort rows are only created after the sort tab is tapped, so the test polls until the
        // labelled radio button exists.
        AppTestSupport.runUntil(() -> radio(panel, "Oldest") != null);
        AppTestSupport.tap(radio(panel, "Oldest"));
        // the screen's selection is read as its getFilterSelection() offers it (no screen path reads it today)
        assertEquals("Oldest", search.getFilterSelection().get(search.getString(R.string.sort)).get(0).getValue());
        // The button is looked up again after reading the selection, so this checks the view state
        // left after the read.
        assertTrue("the sort picked is still checked", radio(panel, "Oldest").isChecked());
        AppTestSupport.tap(panel.findViewById(R.id.button_apply));
        // After Apply the other post leads the list, which shows the chosen sort was sent with the
        // new request.
        AppTestSupport.runUntil(() -> list.getChildCount() == 2 && shows(list.getChildAt(0), "Guideline: febrile neutropenia")); // oldest first
    }

    /** The offsets of the post pages the stand-in was asked for this term. */
    private List<Integer> pagesAsked(String term) {
        // The store's monitor is held for the whole stream so that code which also locks the store
        // cannot change the list while it is filtered.
        synchronized (backend.store()) {
            // Entries keep the store's order, so the result lists offsets in the order the pages
            // were requested.
            return backend.store().objects("searches").stream()
                    .filter(q -> q.get("term").getAsString().equals(term) && q.get("type").getAsString().equals("posts"))
                    .map(q -> q.get("offset").getAsInt()).collect(Collectors.toList());
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theSearchScreensListAsksTheNextPageOnceAtTheEndAndAnEmptyPageEndsIt() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().visible().get();
        RecyclerView list = resultsList(search);
        searchBox(search).setQuery("the", true);
        // Both conditions are needed: rows shown and the first page request recorded, so that the
        // item count read next covers only the first page.
        AppTestSupport.runUntil(() -> list.getChildCount() > 0 && !pagesAsked("the").isEmpty());
        // The next page is expected at an offset equal to the rows already held; with 7 posts
        // found the requests would be offsets 0 and then 7.
        int found = list.getAdapter().getItemCount();
        list.scrollBy(0, 20000); // the user scrolls to the end of the list
        AppTestSupport.runUntil(() -> pagesAsked("the").size() == 2);
        // Scrolling back and then past the end again reaches the end a second time, which would
        // show up as a third request if paging had not stopped.
        list.scrollBy(0, -200); // and keeps scrolling there
        list.scrollBy(0, 20000);
        // Runs the looper for two seconds so any further request has time to be recorded before
        // the count is checked.
        AppTestSupport.runFor(2000);
        assertEquals(List.of(0, found), pagesAsked("the")); // the first page, then the empty one after it
        // The empty second page adds no rows, so the item count is unchanged from the first page.
        assertEquals(found, list.getAdapter().getItemCount());
    }

    @Test
    public void anUpdateAmongTheResultsIsShownOnceBesideTheOtherPosts() throws Exception {
        String update = "Our patients liked the new discharge leaflet";
        synchronized (backend.store()) { // a short update, newer than the two seed posts the term finds
            // deepCopy leaves the seed post untouched, so only the new entry carries the changed
            // fields below.
            JsonObject post = backend.store().post("b0000000-0000-4000-8000-000000000002").deepCopy();
            // A new uuid keeps the copy from being taken as the seed post it came from.
            post.addProperty("uuid", "b0000000-0000-4000-8000-000000000098");
            post.addProperty("typeName", "update");
            post.addProperty("postType", 11);
            // An empty title leaves the body text as the only text that can match "patients".
            post.addProperty("title", "");
            post.addProperty("bodyText", update);
            post.addProperty("creationDate", "2026-12-01 10:00:00.0");
            // The comments are reset to an empty array so the copy does not carry the seed post's
            // comments.
            post.add("comments", new JsonArray());
            // The post goes into the store's posts list under the same lock, before the search
            // screen is built and queries it.
            backend.store().list("posts").add(post);
        }
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().visible().get();
        RecyclerView list = resultsList(search);
        searchBox(search).setQuery("patients", true);
        // Three rows: the two seed posts plus the update.
        AppTestSupport.runUntil(() -> list.getChildCount() == 3);
        for (String text : new String[]{update, "Interview: ten years of insulin pumps", "Guideline: febrile neutropenia"}) {
            // Each text must appear exactly once across every shown text, so an update rendered
            // twice or hidden would fail with the text as the message.
            assertEquals(text, 1, AppTestSupport.shownTexts(list).stream().filter(t -> t.toLowerCase().contains(text.toLowerCase())).count());
        }
    }

    @Test
    public void postsAddedUnderAUsersHeaderAreAllLaidOut() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().visible().get();
        RecyclerView list = resultsList(search);
        searchBox(search).setQuery("patients", true);
        AppTestSupport.runUntil(() -> list.getChildCount() == 2);
        SearchResultAdapter adapter = (SearchResultAdapter) list.getAdapter();
        // The adapter's posts are turned into JSON with Gson and wrapped in a JSONArray, the form
        // addPosts takes, so the same two posts can be added back.
        JSONArray found = new JSONArray(new Gson().toJson(adapter.getPostList()));
        TUserEngagement vikram = new TUserEngagement();
        vikram.setUuid("a0000000-0000-4000-8000-000000000002");
        vikram.setAuthorName("Vikram Mehta");
        vikram.setDesignation("Medical Oncologist");
        vikram.setThumbnailUrl("");
        // no screen path sets users or adds posts as JSON today: the results list's adapter is given them directly
        adapter.clearData();
        adapter.addUsersHeader(new ArrayList<>(List.of(vikram)));
        // With only the header added the list lays out no rows, so the child count polled for is
        // zero.
        AppTestSupport.runUntil(() -> list.getChildCount() == 0);
        // One post brings the count to two rows, the header and that post.
        adapter.addPosts(new JSONArray().put(found.getJSONObject(0))); // the first page, then the next one
        AppTestSupport.runUntil(() -> list.getChildCount() == 2);
        // The second post must make a third row instead of replacing the first one.
        adapter.addPosts(new JSONArray().put(found.getJSONObject(1)));
        AppTestSupport.runUntil(() -> list.getChildCount() == 3);
        assertTrue(shows(list.getChildAt(0), "Vikram Mehta"));
        assertTrue(shows(list.getChildAt(1), "Interview: ten years of insulin pumps"));
        assertTrue("the second post added shows in the last row", shows(list.getChildAt(2), "Guideline: febrile neutropenia"));
    }

    /** The search screen's list of results. */
    private static RecyclerView resultsList(SearchActivity search) {
        // The list lives in the fragment_post_list fragment, so the fragment's view is searched
        // for recycler_view.
        return search.getSupportFragmentManager().findFragmentById(R.id.fragment_post_list).getView().findViewById(R.id.recycler_view);
    }

    /** The shown check box with these words, under root. */
    public static CheckBox check(View root, String text) {
        // Only shown boxes whose text equals the given text exactly count, so "Oncology(1)" does
        // not match "Oncology(2)"; callers poll for a non-null result, which implies null while no
        // box matches.
        return FeedCardActionsTest.find(root, CheckBox.class, c -> c.isShown() && c.getText().toString().equals(text));
    }

    /**
     * As a user narrows a list through its filter panel (FilterTabsFragment): the filter button, the specialities page,
     * the choice before (if any and ticked) off, this speciality on, Apply.
     */
    public static void applySpeciality(Activity screen, View panel, String speciality, String before) throws Exception {
        AppTestSupport.tap(screen.findViewById(R.id.fab_ans));
        AppTestSupport.tap(panel.findViewById(R.id.layout_specialities));
        AppTestSupport.runUntil(() -> check(panel, speciality) != null);
        // The earlier choice is unticked only if it is ticked. In the view-all loop the first pass
        // gets "Oncology(1)" for both arguments: it is not yet ticked, so it is then ticked once;
        // the second pass unticks it before ticking "Diabetology(1)".
        if (before != null && check(panel, before).isChecked()) AppTestSupport.tap(check(panel, before));
        AppTestSupport.tap(check(panel, speciality));
        AppTestSupport.tap(panel.findViewById(R.id.button_apply));
    }

    /** The search screen's suggestion at this position for the term typed: "Search "term" in Posts" (0) or "in Users" (1). */
    private static SearchActivityViewAll viewAll(String term, int position) {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().visible().get();
        SearchView box = searchBox(search);
        // Passing false fills the box without submitting, so the suggestions appear and no results
        // screen starts.
        box.setQuery(term, false); // four letters or more: "Search "term" in Posts / Users"
        AutoCompleteTextView field = box.findViewById(search.getResources().getIdentifier("search_src_text", "id", search.getPackageName()));
        // The field's item click listener is called directly, with the position also given as the
        // row id; null views are passed because the test has no row views.
        field.getOnItemClickListener().onItemClick(null, null, position, position);
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchActivityViewAll.class.getName(), next.getComponent().getClassName());
        // The "isUsers" extra is true only for position 1, the users suggestion.
        assertEquals(position == 1, next.getBooleanExtra("isUsers", false));
        return Robolectric.buildActivity(SearchActivityViewAll.class, next).setup().visible().get();
    }

    @Test
    public void aSuggestionOpensViewAllForUsers() throws Exception {
        SearchActivityViewAll viewAll = viewAll("Mehta", 1);
        RecyclerView list = viewAll.findViewById(R.id.recycler_view);
        AppTestSupport.runUntil(() -> shows(list, "Vikram Mehta"));
        // Exactly one user is found, not just one shown.
        assertEquals(1, list.getAdapter().getItemCount());
        // its filter panel lists the specialities of the users found (the reply's); one applied keeps the users in it
        View panel = viewAll.getSupportFragmentManager().findFragmentById(R.id.fragment_filter_tabs).getView();
        AppTestSupport.tap(viewAll.findViewById(R.id.fab_ans));
        // The speciality rows come from the reply, so the test polls until the counted label
        // appears.
        AppTestSupport.runUntil(() -> check(panel, "Oncology(1)") != null);
        AppTestSupport.tap(check(panel, "Oncology(1)"));
        AppTestSupport.tap(panel.findViewById(R.id.button_apply));
        // After Apply the list still holds exactly that one user.
        AppTestSupport.runUntil(() -> list.getAdapter().getItemCount() == 1 && shows(list, "Vikram Mehta"));
    }

    @Test
    public void viewAllsFilterPanelFillsFromTheReplyAndNarrowsItsListToASpeciality() throws Exception {
        SearchActivityViewAll viewAll = viewAll("patients", 0);
        RecyclerView list = viewAll.findViewById(R.id.recycler_view);
        View panel = viewAll.getSupportFragmentManager().findFragmentById(R.id.fragment_filter_tabs).getView();
        // Both "patients" posts must be listed before any filter is applied, so the change after
        // each Apply is visible.
        AppTestSupport.runUntil(() -> list.getChildCount() == 2);
        String neutropenia = "Guideline: febrile neutropenia", pumps = "Interview: ten years of insulin pumps";
        // Each row is the speciality to pick, the post that must stay and the post that must go.
        for (String[] choice : new String[][]{{"Oncology(1)", neutropenia, pumps}, {"Diabetology(1)", pumps, neutropenia}}) {
            applySpeciality(viewAll, panel, choice[0], "Oncology(1)"); // the reply's speciality counts
            // One row left, showing the expected post and not the other, proves the single
            // speciality was applied.
            AppTestSupport.runUntil(() -> list.getChildCount() == 1 && shows(list, choice[1]) && !shows(list, choice[2]));
        }
    }

    /** The filter panel's page at this position (sort, posts from, post types, date posted, speciality). */
    private static View filterPage(PostsFilterActivity panel, int position) {
        ViewPager pager = panel.findViewById(R.id.ViewPager_content);
        // Reads the page's fragment view without switching the pager, so callers first tap the
        // matching tab.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView();
    }

    private static RadioButton radio(View root, String text) {
        // The match ignores case and, unlike check, does not require the button to be shown.
        return FeedCardActionsTest.find(root, RadioButton.class, r -> r.getText().toString().equalsIgnoreCase(text));
    }

    private static String apply(PostsFilterActivity panel) {
        // performClick runs the Apply handler at once, so the result code and intent are set
        // before the shadow is read.
        panel.findViewById(R.id.button_apply).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(panel).getResultCode());
        // The returned string is what the results screen receives as "filtersPosts".
        return shadowOf(panel).getResultIntent().getStringExtra("filtersPosts");
    }

    @Test
    public void aSavedDateFilterIsRestoredAndSentAgain() throws Exception {
        SearchTabActivity results = searchFromMainScreen("cancer");
        AppTestSupport.tap(results.findViewById(R.id.button_filter));
        Intent open = shadowOf(results).getNextStartedActivity();
        PostsFilterActivity panel = Robolectric.buildActivity(PostsFilterActivity.class, open).setup().visible().get();
        AppTestSupport.tap(panel.findViewById(R.id.layout_date_posted)); // the panel's "Date posted" tab
        // Tapping the "Date posted" tab moves the panel's pager to page 3.
        assertEquals(3, ((ViewPager) panel.findViewById(R.id.ViewPager_content)).getCurrentItem());
        AppTestSupport.runUntil(() -> radio(filterPage(panel, 3), "Less than one month") != null);
        AppTestSupport.tap(radio(filterPage(panel, 3), "Less than one month"));
        String filters = apply(panel);
        // The string is also the failure message, so a missing bound shows the whole filter
        // string.
        assertTrue(filters, filters.contains("from=") && filters.contains("to="));

        // A copy of the opening intent keeps its other extras and adds only the applied filters.
        Intent reopen = new Intent(open).putExtra("filtersPosts", filters); // as the result screen opens it with the applied filters
        PostsFilterActivity again = Robolectric.buildActivity(PostsFilterActivity.class, reopen).setup().visible().get();
        AppTestSupport.runUntil(() -> radio(filterPage(again, 3), "Less than one month") != null);
        // The saved range is turned back into the checked radio button, not only kept as text.
        assertTrue(radio(filterPage(again, 3), "Less than one month").isChecked());
        String restored = apply(again);
        // Applying again without any change must produce both bounds again.
        assertTrue(restored, restored.contains("from=") && restored.contains("to="));
    }

    /** The results of "case", both seed cases listed, and the filter panel their filter button opens. */
    private static PostsFilterActivity filterOfTheCases(SearchTabActivity results) throws Exception {
        // Polls until both case posts show in the posts tab, so later narrowing can be told apart
        // from an empty list.
        AppTestSupport.runUntil(() -> shows(tab(results, 1), "Case: chest pain with a normal ECG") && shows(tab(results, 1), "Case: new-onset diabetes at 25"));
        AppTestSupport.tap(results.findViewById(R.id.button_filter));
        // peekNextStartedActivityForResult leaves the request queued, so applied() can still
        // consume it and pass its intent to receiveResult.
        return Robolectric.buildActivity(PostsFilterActivity.class, shadowOf(results).peekNextStartedActivityForResult().intent).setup().visible().get();
    }

    /** The panel applied, its answer taken by the results screen, and the new results screen that opens. */
    private static SearchTabActivity applied(SearchTabActivity results, PostsFilterActivity panel) {
        // apply(panel) runs first, as an argument; the request's intent is then taken so the
        // result is delivered for the same request the results screen started.
        shadowOf(results).receiveResult(shadowOf(results).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("filtersPosts", apply(panel)));
        // Receiving the result makes the results screen start a new SearchTabActivity, which is
        // built from the consumed intent.
        return Robolectric.buildActivity(SearchTabActivity.class, shadowOf(results).getNextStartedActivity()).setup().visible().get();
    }

    @Test
    public void postsFromYouNarrowsTheResultsToTheViewersOwnPosts() throws Exception {
        SearchTabActivity results = searchFromMainScreen("case");
        PostsFilterActivity panel = filterOfTheCases(results);
        // Page 1 of the panel holds the "Posts from" choices.
        AppTestSupport.tap(panel.findViewById(R.id.layout_posts_from)); // the panel's "Posts from" tab
        AppTestSupport.runUntil(() -> radio(filterPage(panel, 1), "You") != null);
        AppTestSupport.tap(radio(filterPage(panel, 1), "You"));
        SearchTabActivity mine = applied(results, panel);
        // The new screen's adapter may be null at first, so the poll checks it before tab()
        // dereferences it.
        AppTestSupport.runUntil(() -> ((ViewPager) mine.findViewById(R.id.view_pager)).getAdapter() != null
                && shows(tab(mine, 1), "Case: chest pain with a normal ECG")); // Asha's own
        assertFalse(shows(tab(mine, 1), "Case: new-onset diabetes at 25")); // Rahul's
    }

    @Test
    public void aPickedDateNarrowsTheResultsToThatDayAndIsShownAgainWhenTheFilterIsReopened() throws Exception {
        SearchTabActivity results = searchFromMainScreen("case");
        PostsFilterActivity panel = filterOfTheCases(results);
        AppTestSupport.tap(panel.findViewById(R.id.layout_date_posted)); // the panel's "Date posted" tab
        // The choose-date row is labelled with the R.string.choose_date text, read from the
        // panel's own resources.
        AppTestSupport.runUntil(() -> radio(filterPage(panel, 3), panel.getString(R.string.choose_date)) != null);
        AppTestSupport.tap(radio(filterPage(panel, 3), panel.getString(R.string.choose_date)));
        AppTestSupport.runUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.DatePickerDialog);
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 9 is the tenth month.
        picker.updateDate(2025, 9, 30); // 30 October 2025, the day the chest pain case was posted
        // Pressing the positive button accepts the date and replaces the row's label with the
        // picked range.
        AppTestSupport.tap(picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        AppTestSupport.runUntil(() -> radio(filterPage(panel, 3), panel.getString(R.string.choose_date)) == null); // the row shows the range picked
        // A single picked day gives a range whose start and end are the same day.
        assertEquals("30-Oct-2025 - 30-Oct-2025", FeedCardActionsTest.find(filterPage(panel, 3), RadioButton.class, RadioButton::isChecked).getText().toString());
        SearchTabActivity narrowed = applied(results, panel);
        AppTestSupport.runUntil(() -> ((ViewPager) narrowed.findViewById(R.id.view_pager)).getAdapter() != null
                && shows(tab(narrowed, 1), "Case: chest pain with a normal ECG"));
        assertFalse(shows(tab(narrowed, 1), "Case: new-onset diabetes at 25")); // posted on 25 October
        AppTestSupport.tap(narrowed.findViewById(R.id.button_filter)); // the user opens the filter again
        // The new screen's filter button starts the panel for a result, and that intent carries
        // the applied filters.
        PostsFilterActivity again = Robolectric.buildActivity(PostsFilterActivity.class, shadowOf(narrowed).getNextStartedActivityForResult().intent).setup().visible().get();
        AppTestSupport.runUntil(() -> radio(filterPage(again, 3), panel.getString(R.string.choose_date)) == null); // the row shows the range restored
        // The reopened panel must show the same range checked, restored from the filters it was
        // given.
        assertEquals("30-Oct-2025 - 30-Oct-2025", FeedCardActionsTest.find(filterPage(again, 3), RadioButton.class, RadioButton::isChecked).getText().toString());
    }

    @Test
    public void aSpecialityChosenInTheFilterNarrowsTheResults() throws Exception {
        SearchTabActivity results = searchFromMainScreen("case");
        PostsFilterActivity panel = filterOfTheCases(results);
        AppTestSupport.tap(panel.findViewById(R.id.layout_speciality)); // the panel's "Speciality" tab
        // The "Choose speciality" box opens the picker instead of filtering directly.
        AppTestSupport.runUntil(() -> check(filterPage(panel, 4), "Choose speciality") != null);
        AppTestSupport.tap(check(filterPage(panel, 4), "Choose speciality"));
        // The request intent is kept so the picker's answer can be handed to the panel for this
        // request.
        Intent choose = shadowOf(panel).getNextStartedActivityForResult().intent;
        ActivityChooseSearchItem picker = Robolectric.buildActivity(ActivityChooseSearchItem.class, choose).setup().visible().get();
        RecyclerView list = picker.findViewById(R.id.recycler_view_list);
        AppTestSupport.runUntil(() -> shows(list, "Diabetology"));
        // Only a row whose parent is the list itself is clicked, so the click goes to the item
        // view and not to a text inside it.
        FeedCardActionsTest.find(list, View.class, row -> row.getParent() == list && shows(row, "Diabetology")).performClick();
        // The picker's result intent is passed through unchanged as the panel's result for the
        // request.
        shadowOf(panel).receiveResult(choose, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        SearchTabActivity narrowed = applied(results, panel);
        AppTestSupport.runUntil(() -> ((ViewPager) narrowed.findViewById(R.id.view_pager)).getAdapter() != null
                && shows(tab(narrowed, 1), "Case: new-onset diabetes at 25"));
        // The cardiology case must be gone after narrowing to the picked speciality.
        assertFalse(shows(tab(narrowed, 1), "Case: chest pain with a normal ECG")); // cardiology
    }

    @Test
    public void typingInThePickerNarrowsTheAuthors() throws Exception {
        // The picker is opened directly with a "title" extra, and this title lists authors.
        Intent intent = new Intent().setClassName("com.vallanex.mobileapp", ActivityChooseSearchItem.class.getName()).putExtra("title", "Select author");
        ActivityChooseSearchItem picker = Robolectric.buildActivity(ActivityChooseSearchItem.class, intent).setup().visible().get();
        RecyclerView list = picker.findViewById(R.id.recycler_view_list);
        AppTestSupport.runUntil(() -> shows(list, "Vikram Mehta") && shows(list, "Asha Rao"));

        ((EditText) picker.findViewById(R.id.search_box)).setText("Mehta");
        AppTestSupport.runUntil(() -> !shows(list, "Asha Rao"));
        // Only one author remains in the adapter, not just on screen.
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        // Clicking the remaining row finishes the picker with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
    }

    @Test
    public void webinarListInSearchShowsTheWebinars() throws Exception {
        // FilterActivity is opened directly with the "webinar" filter extra.
        Intent intent = new Intent().setClassName("com.vallanex.mobileapp", FilterActivity.class.getName()).putExtra("filter", "webinar");
        FilterActivity webinars = Robolectric.buildActivity(FilterActivity.class, intent).setup().visible().get();
        RecyclerView list = webinars.findViewById(R.id.recycler_view_list);
        // The adapter is set asynchronously, so the poll checks it is non-null before reading its
        // count of two.
        AppTestSupport.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        assertTrue(shows(list, "Webinar: heart failure in 2026"));
    }
}
