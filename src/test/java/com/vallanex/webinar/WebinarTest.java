/*
 * Robolectric tests of the webinar tab on the main screen, of WebinarActivity before, during and
 * after a live session, of the all-webinars filter lists, the CME listing, polls and the contact
 * box. Each test first edits the backend's seeded posts inside synchronized(backend.store()):
 * publish adds a copy of a seed post with new type data, and goLive marks the pre-live webinar
 * live with viewers and a question. It then builds activities from the intents the app would send,
 * waits with AppTestSupport.runUntil until the expected texts appear, and finally reads the store
 * again to check what the app sent back. setUp signs the user in and also sets the local profile
 * the app keeps, so screens that read the current user find one.
 */
package com.vallanex.webinar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import backend.Backend;
import backend.Views;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.vallanex.AppTestSupport;
import com.vallanex.mobileapp.R;
import com.vallanex.mobileapp.VallaNex;
import dtos.user.TUserProfileMinimal;
import com.vallanex.nativeui.CMEListingActivity;
import com.vallanex.nativeui.CourseDetailsActivity;
import com.vallanex.nativeui.FeedCardActionsTest;
import com.vallanex.nativeui.MainTabActivity;
import com.vallanex.search.SearchTest;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The webinar tab, a webinar's page before, during and after its live session, and the CME listing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class WebinarTest {
    /** Seed webinars: one before its live session, one after it. */
    private static final String PRE_LIVE = "b0000000-0000-4000-8000-000000000008", POST_LIVE = "b0000000-0000-4000-8000-000000000009";
    /**
     * User uuids used in the seed: ASHA is the signed-in user, so her uuid is expected on what the
     * page posts; NEHA is another viewer and question author.
     */
    private static final String ASHA = "a0000000-0000-4000-8000-000000000001", NEHA = "a0000000-0000-4000-8000-000000000003";
    /** The seed's poll post, with its three polls. */
    private static final String POLLS = "b0000000-0000-4000-8000-000000000006";
    /**
     * Reset in setUp; tests change its posts under the store's lock and read back what the app
     * wrote.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshState();
        backend = AppTestSupport.backend();
        // Signs the user in against the backend; the local profile is set separately below.
        AppTestSupport.signedIn(backend, "asha.rao@example.com");
        // the profile the app keeps for the signed-in user and restores at start
        synchronized (backend.store()) {
            // Round-trips the store's minimal profile view through a JSON string so Gson builds
            // the TUserProfileMinimal the app expects.
            VallaNex.setLocalUSer(new com.google.gson.Gson().fromJson(
                    Views.minimalProfile(backend.store(), backend.user("asha.rao@example.com")).toString(), TUserProfileMinimal.class));
        }
    }

    /** Whether the user sees exactly this text (case too) under root. */
    private static boolean shows(View root, String text) {
        // Exact, case-sensitive match against the collected texts, so a text that only contains
        // the wanted one does not count.
        return AppTestSupport.shownTexts(root).contains(text);
    }

    private JsonObject post(String uuid) {
        // Locks the store for the lookup itself; callers that change the returned object lock it
        // again.
        synchronized (backend.store()) { return backend.store().post(uuid); }
    }

    /** A post published on the server since the seed: a copy of the given one with its own uuid, title and type data. */
    private JsonObject publish(String copyOf, String uuid, String title, String typeData, String json) {
        synchronized (backend.store()) {
            // Deep-copying keeps the seed post unchanged while the copy gets its own uuid and
            // title.
            JsonObject p = backend.store().post(copyOf).deepCopy();
            p.addProperty("uuid", uuid);
            p.addProperty("title", title);
            // Dropping "webinar" before adding typeData means a "cme" copy carries no webinar
            // data, while a "webinar" copy gets only the data passed in.
            p.remove("webinar");
            p.add(typeData, com.google.gson.JsonParser.parseString(json));
            // Appending to the store's "posts" list makes the copy part of what the backend serves
            // from here on.
            backend.store().list("posts").add(p);
            return p;
        }
    }

    /** The webinar page as the webinar cards open it, once its post is shown. */
    private ActivityController<WebinarActivity> openWebinar(String uuid) throws Exception {
        // The same two extras the webinar cards send: a type and the post's uuid.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebinarActivity.class)
                .putExtra("type", "image/png").putExtra("uuid", uuid);
        ActivityController<WebinarActivity> controller = Robolectric.buildActivity(WebinarActivity.class, intent).setup().visible();
        String title = post(uuid).get("title").getAsString();
        // The page loads its post after opening, so the controller is returned only once the
        // post's title is on screen.
        AppTestSupport.runUntil(() -> shows(controller.get().getWindow().getDecorView(), title));
        return controller;
    }

    @Test
    public void webinarTabListsUpcomingThenPastWebinarsAndOpensOne() throws Exception {
        // A second upcoming webinar, status "0" with a future start, so the upcoming list holds it
        // and the seed's pre-live webinar.
        publish(PRE_LIVE, "b0000000-0000-4000-8000-000000000101", "Webinar: targeted therapy in lung cancer", "webinar",
                "{\"status\":\"0\",\"startDate\":\"2027-05-06 18:00:00.0\",\"branding\":{\"logoUrl\":\"https://cdn.example/brands/onco.png\"},\"speakers\":[]}");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().visible().get();
        View webinars = webinarTab(main);
        RecyclerView upcoming = webinars.findViewById(R.id.webinarRecyclerView);
        // Waits for the new webinar before checking which seed webinars the upcoming list left in
        // or out.
        AppTestSupport.runUntil(() -> shows(upcoming, "Webinar: targeted therapy in lung cancer"));
        assertTrue(shows(upcoming, post(PRE_LIVE).get("title").getAsString()));
        assertFalse(shows(upcoming, post(POST_LIVE).get("title").getAsString()));

        // A tap on the first upcoming card opens the newly published webinar, the one the list
        // puts at the top.
        AppTestSupport.tap(upcoming.getChildAt(0).findViewById(R.id.layout_card));
        Intent card = shadowOf(main).getNextStartedActivity();
        assertEquals(WebinarActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("b0000000-0000-4000-8000-000000000101", card.getStringExtra("uuid"));

        // Switching to Past loads the second list and swaps which view is visible, checked below.
        AppTestSupport.tap(webinars.findViewById(R.id.pastWebinarLayout));
        RecyclerView past = webinars.findViewById(R.id.pastWebinarRecyclerView);
        AppTestSupport.runUntil(() -> shows(past, post(POST_LIVE).get("title").getAsString()));
        assertEquals(View.VISIBLE, webinars.findViewById(R.id.pastWebinarView).getVisibility());
        assertEquals(View.GONE, webinars.findViewById(R.id.upcomingWebinarView).getVisibility());
        assertFalse(shows(past, post(PRE_LIVE).get("title").getAsString()));

        // In the past list it is the read-more link, not the card, that opens the webinar.
        AppTestSupport.tap(past.getChildAt(0).findViewById(R.id.textView_read_more));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(WebinarActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(POST_LIVE, opened.getStringExtra("uuid"));
        AppTestSupport.tap(webinars.findViewById(R.id.view_all_past_webinar));
        // View all from the past list opens the full list with filter "past".
        assertEquals("past", shadowOf(main).getNextStartedActivity().getStringExtra("filter"));

        // Card counts are noted before switching tabs so the re-entry below can be compared with
        // them.
        int upcomingCards = upcoming.getAdapter().getItemCount(), pastCards = past.getAdapter().getItemCount();
        AppTestSupport.tap(webinars.findViewById(R.id.upcomingWebinarLayout)); // back to Up coming, then Past again: each list once
        // cardsAfterReply waits up to 2 s for the count to change; an equal count means the reply
        // to re-entering the tab did not append the same webinars again.
        assertEquals(upcomingCards, cardsAfterReply(upcoming, upcomingCards));
        AppTestSupport.tap(webinars.findViewById(R.id.pastWebinarLayout));
        assertEquals(pastCards, cardsAfterReply(past, pastCards));
    }

    @Test
    public void addToCalendarOnAnUpcomingOrPastCardBooksTheWebinarsStartTime() throws Exception {
        synchronized (backend.store()) { // both start at half past noon
            // Both webinars get the same wall-clock start, one in the future and one in the past,
            // so each list has a card to book.
            post(PRE_LIVE).getAsJsonObject("webinar").addProperty("startDate", "2027-03-18 12:30:00.0");
            post(POST_LIVE).getAsJsonObject("webinar").addProperty("startDate", "2025-10-20 12:30:00.0");
        }
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().visible().get();
        View webinars = webinarTab(main);
        RecyclerView upcoming = webinars.findViewById(R.id.webinarRecyclerView);
        AppTestSupport.runUntil(() -> shows(upcoming.getChildAt(0), post(PRE_LIVE).get("title").getAsString()));
        AppTestSupport.tap(upcoming.getChildAt(0).findViewById(R.id.addToCalenderTV));
        // The calendar intent's begin time must equal the start read as local time in the JVM's
        // default zone, which millis computes.
        assertEquals(millis("2027-03-18T12:30"), shadowOf(main).getNextStartedActivity().getLongExtra(android.provider.CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

        AppTestSupport.tap(webinars.findViewById(R.id.pastWebinarLayout));
        RecyclerView past = webinars.findViewById(R.id.pastWebinarRecyclerView);
        AppTestSupport.runUntil(() -> shows(past.getChildAt(0), post(POST_LIVE).get("title").getAsString()));
        // The add-to-calendar link on the past card books that webinar's own start, not the
        // upcoming one's.
        AppTestSupport.tap(past.getChildAt(0).findViewById(R.id.addToCalenderTV));
        assertEquals(millis("2025-10-20T12:30"), shadowOf(main).getNextStartedActivity().getLongExtra(android.provider.CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
    }

    /** The main screen's webinar tab, opened as the user does. */
    private static View webinarTab(MainTabActivity main) {
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(4);
        // After the page switch the tab's fragment is searched among the attached fragments; its
        // view is the tab's root.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof WebinarFragment) return f.getView();
        throw new AssertionError("no webinar tab");
    }

    private static long millis(String localTime) {
        // Reads the text as a wall-clock time in the JVM's default zone, then converts it to epoch
        // milliseconds.
        return java.time.LocalDateTime.parse(localTime).atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** The list's card count once a reply that would change it has come, or 2 s have passed. */
    private static int cardsAfterReply(RecyclerView list, int before) throws Exception {
        // Deadline 2000 ms ahead; if no reply changes the list before then, the loop ends and the
        // unchanged count comes back, e.g. before=3 with no change returns 3 after about 2 s.
        long until = System.currentTimeMillis() + 2000;
        // Ends early as soon as the count differs from before, so a changed count is returned
        // without waiting out the deadline.
        AppTestSupport.runUntil(() -> list.getAdapter().getItemCount() != before || System.currentTimeMillis() > until);
        return list.getAdapter().getItemCount();
    }

    @Test
    public void viewAllUpcomingListsEveryUpcomingWebinarAndItsFilterPanelNarrowsThemToASpeciality() throws Exception {
        JsonObject lung = publish(PRE_LIVE, "b0000000-0000-4000-8000-000000000101", "Webinar: targeted therapy in lung cancer", "webinar",
                "{\"status\":\"0\",\"startDate\":\"2027-05-06 18:00:00.0\",\"branding\":{\"logoUrl\":\"https://cdn.example/brands/onco.png\"},\"speakers\":[]}");
        // Its first therapeutic becomes "25" so the new webinar falls in another speciality than
        // the seed's pre-live one.
        synchronized (backend.store()) { lung.getAsJsonArray("therapeutics").set(0, new com.google.gson.JsonPrimitive("25")); } // in Oncology
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().visible().get();
        View link = webinarTab(main).findViewById(R.id.view_all_webinar);
        // The link only shows once the first reply came, so tapping earlier would do nothing.
        AppTestSupport.runUntil(link::isShown); // the list is shown once the first reply came
        AppTestSupport.tap(link);
        Intent all = shadowOf(main).getNextStartedActivity();
        // The view-all link opens the full list filtered to upcoming webinars.
        assertEquals("upcoming", all.getStringExtra("filter"));

        AllWebinarFilterActivity list = Robolectric.buildActivity(AllWebinarFilterActivity.class, all).setup().visible().get();
        RecyclerView cards = list.findViewById(R.id.recycler_view_list);
        // Both upcoming webinars are in the list before any filter, while the past one is left
        // out, checked below.
        AppTestSupport.runUntil(() -> shows(cards, "Webinar: targeted therapy in lung cancer") && shows(cards, post(PRE_LIVE).get("title").getAsString()));
        assertFalse(shows(cards, post(POST_LIVE).get("title").getAsString()));
        // The no-record message stays hidden while the list has cards.
        assertEquals(View.GONE, list.findViewById(R.id.textView_no_record_found).getVisibility());

        // the filter button, a speciality and Apply: the list holds that speciality's webinars
        View panel = list.getSupportFragmentManager().findFragmentById(R.id.fragment_filter_tabs).getView();
        // heart is the seed pre-live webinar's title and cancer the new one's; each filter pass
        // expects one and not the other.
        String heart = post(PRE_LIVE).get("title").getAsString(), cancer = "Webinar: targeted therapy in lung cancer";
        // Each row holds a speciality to apply, the title that must show and the title that must
        // not.
        for (String[] choice : new String[][]{{"Oncology", cancer, heart}, {"Cardiology", heart, cancer}}) {
            SearchTest.applySpeciality(list, panel, choice[0], "Oncology");
            // Waits for both conditions together, since the old cards may still show until the
            // filtered reply replaces them.
            AppTestSupport.runUntil(() -> shows(cards, choice[1]) && !shows(cards, choice[2]));
        }
    }

    @Test
    public void viewAllPastNarrowsToTheDurationAppliedAndTheFilterCloseStaysOnTheList() throws Exception {
        // Today minus ten days, in the store's date-time text form, so the webinar falls inside a
        // month but outside a week.
        String tenDaysAgo = java.time.LocalDate.now().minusDays(10) + " 19:00:00.0";
        synchronized (backend.store()) {
            // Start and end are set to the same moment so the webinar counts as ended.
            post(POST_LIVE).getAsJsonObject("webinar").addProperty("startDate", tenDaysAgo);
            post(POST_LIVE).getAsJsonObject("webinar").addProperty("endDate", tenDaysAgo);
        }
        Intent all = new Intent(RuntimeEnvironment.getApplication(), AllWebinarFilterActivity.class).putExtra("filter", "past");
        // Opened straight with filter "past", as the view-all link of the past list does.
        AllWebinarFilterActivity list = Robolectric.buildActivity(AllWebinarFilterActivity.class, all).setup().visible().get();
        RecyclerView cards = list.findViewById(R.id.recycler_view_list);
        String title = post(POST_LIVE).get("title").getAsString();
        AppTestSupport.runUntil(() -> shows(cards, title));
        View panel = list.getSupportFragmentManager().findFragmentById(R.id.fragment_filter_tabs).getView();
        // Ten days ago falls outside "Last 1 week", so the title must vanish, and inside "Last 1
        // month", so it must show again.
        for (String[] choice : new String[][]{{"Last 1 week", "false"}, {"Last 1 month", "true"}}) {
            applyDuration(list, panel, choice[0]);
            // applyDuration waits for the progress view to hide, so the list is settled before
            // this check.
            assertEquals(Boolean.parseBoolean(choice[1]), shows(cards, title));
        }
        // the panel's close: the panel hides, the list stays
        AppTestSupport.tap(list.findViewById(R.id.fab_ans));
        // The back icon inside the opened panel closes the panel, not the activity, as the checks
        // below show.
        AppTestSupport.tap(panel.findViewById(R.id.imageView_back));
        assertFalse(panel.isShown());
        assertFalse(list.isFinishing());
        // After the panel closes, the list still shows the past webinar.
        AppTestSupport.runUntil(() -> shows(cards, title));
    }

    @Test
    public void viewAllUpcomingWithDurationAllStillLeavesOutWhatHasEnded() throws Exception {
        String yesterday = java.time.LocalDate.now().minusDays(1) + " 18:00:00.0";
        // Status "1" with start and end both yesterday: a webinar that has ended.
        publish(PRE_LIVE, "b0000000-0000-4000-8000-000000000101", "Webinar: ended yesterday", "webinar",
                "{\"status\":\"1\",\"startDate\":\"" + yesterday + "\",\"endDate\":\"" + yesterday + "\",\"speakers\":[]}");
        Intent all = new Intent(RuntimeEnvironment.getApplication(), AllWebinarFilterActivity.class).putExtra("filter", "upcoming");
        AllWebinarFilterActivity list = Robolectric.buildActivity(AllWebinarFilterActivity.class, all).setup().visible().get();
        RecyclerView cards = list.findViewById(R.id.recycler_view_list);
        String heart = post(PRE_LIVE).get("title").getAsString();
        // The list is loaded before the duration is applied, so the filter's reply replaces an
        // existing list.
        AppTestSupport.runUntil(() -> shows(cards, heart));
        // Choosing "All" as the duration widens the time range, yet the upcoming list must still
        // leave out the ended webinar.
        applyDuration(list, list.getSupportFragmentManager().findFragmentById(R.id.fragment_filter_tabs).getView(), "All");
        AppTestSupport.runUntil(() -> shows(cards, heart));
        // Checked after the pre-live webinar is shown again, so the filtered reply has already
        // come.
        assertFalse(shows(cards, "Webinar: ended yesterday"));
    }

    private static void applyDuration(AllWebinarFilterActivity list, View panel, String label) throws Exception {
        // The floating button opens the filter panel before its sections can be tapped.
        AppTestSupport.tap(list.findViewById(R.id.fab_ans));
        AppTestSupport.tap(panel.findViewById(R.id.layout_duration));
        // Only a shown radio button with exactly this label is tapped, so buttons of closed
        // sections with the same label are skipped.
        AppTestSupport.tap(FeedCardActionsTest.find(panel, android.widget.RadioButton.class, r -> r.isShown() && r.getText().toString().equals(label)));
        AppTestSupport.tap(panel.findViewById(R.id.button_apply));
        // The list shows a progress view while the filtered reply is pending; the wait ends once
        // it is no longer visible.
        AppTestSupport.runUntil(() -> list.findViewById(R.id.layout_progress).getVisibility() != View.VISIBLE);
    }

    @Test
    public void beforeTheLiveSessionThePageCountsDown() throws Exception {
        WebinarActivity page = openWebinar(PRE_LIVE).get();
        // Before the live session the countdown is visible.
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_timer).getVisibility());
        TextView days = page.findViewById(R.id.textView_days);
        // The days counter fills in after the post loads, so the wait ends once it shows its " D"
        // suffix.
        AppTestSupport.runUntil(() -> days.getText().toString().endsWith(" D"));
        // The number before " D" must be positive, since the pre-live webinar starts in the
        // future.
        assertTrue(Integer.parseInt(days.getText().toString().replace(" D", "")) > 0);
        // The archived-recording banner stays hidden before the live session.
        assertEquals(View.GONE, page.findViewById(R.id.layout_video_archived_status_bg).getVisibility());
        // The page has two tabs before the live session.
        assertEquals(2, ((com.google.android.material.tabs.TabLayout) page.findViewById(R.id.tab_layout)).getTabCount());
        // opening the page makes the user one of its viewers
        assertTrue(post(PRE_LIVE).getAsJsonArray("viewers").toString().contains(ASHA));
    }

    /** The host starts the session: the server marks the webinar live; two doctors watch, one has asked already. */
    private ActivityController<WebinarActivity> goLive() throws Exception {
        synchronized (backend.store()) {
            JsonObject live = post(PRE_LIVE);
            // Status "1" marks the webinar live; the ticker message is what the live page scrolls.
            live.getAsJsonObject("webinar").addProperty("status", "1");
            live.getAsJsonObject("webinar").addProperty("tickerMessage", "Send your questions to the panel");
            live.getAsJsonArray("viewers").add(NEHA);
            // Two viewers besides the signed-in user, who joins when the page opens, so the live
            // strip counts three.
            live.getAsJsonArray("viewers").add("a0000000-0000-4000-8000-000000000004");
            // One question from another viewer exists before the page opens, so the Q&A tab starts
            // with it.
            live.getAsJsonArray("comments").add(com.google.gson.JsonParser.parseString("{\"uuid\":\"c0000000-0000-4000-8000-000000000101\",\"userUuid\":\""
                    + NEHA + "\",\"bodyText\":\"When do you restart after colitis?\",\"creationDate\":\"2026-12-14 09:10:00.0\",\"voters\":[]}"));
        }
        // Opened only after the changes, so the page's first load already sees the live state.
        return openWebinar(PRE_LIVE);
    }

    @Test
    public void duringTheLiveSessionTheUserSeesViewersAndAsksAQuestion() throws Exception {
        ActivityController<WebinarActivity> controller = goLive();
        WebinarActivity page = controller.get();
        // A live page shows the ticker with the server's message and hides the countdown.
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_ticker).getVisibility());
        assertEquals("Send your questions to the panel", ((TextView) page.findViewById(R.id.textView_marquee_ticker)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.layout_timer).getVisibility());
        // the viewers strip: the two who watched before and the user, from /viewers
        LinearLayout viewers = (LinearLayout) ((ViewGroup) page.findViewById(R.id.layout_viewers)).getChildAt(0).findViewById(R.id.layout_viewers);
        // The viewers strip is filled from the viewers reply, so the wait ends at three children.
        AppTestSupport.runUntil(() -> viewers.getChildCount() == 3);
        // While live the page keeps a timer that polls the viewers again.
        assertNotNull(page.viewersTimer);
        // the earlier question is on the Q&A tab
        AppTestSupport.runUntil(() -> shows(page.findViewById(R.id.view_pager), "When do you restart after colitis?"));

        EditText box = page.findViewById(R.id.editText_comment);
        box.setText("Is steroid taper length evidence based?");
        // With commentDisabled set, the backend rejects the question.
        synchronized (backend.store()) { post(PRE_LIVE).addProperty("commentDisabled", true); } // rejected: the text stays for a retry
        page.findViewById(R.id.textView_post).performClick();
        // The failure is reported by a toast; the box keeps its text so the user can send it
        // again.
        AppTestSupport.runUntil(() -> page.getString(R.string.post_comment_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Is steroid taper length evidence based?", box.getText().toString());
        synchronized (backend.store()) { post(PRE_LIVE).remove("commentDisabled"); }
        // The same text is sent again after comments are allowed once more.
        page.findViewById(R.id.textView_post).performClick();
        AppTestSupport.runUntil(() -> page.getString(R.string.post_comment_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(page.getString(R.string.post_comment_success), ShadowToast.getTextOfLatestToast());
        JsonArray comments = post(PRE_LIVE).getAsJsonArray("comments");
        // Two comments: the one added in goLive and the new question, appended at the end.
        assertEquals(2, comments.size());
        JsonObject asked = comments.get(1).getAsJsonObject();
        assertEquals("Is steroid taper length evidence based?", asked.get("bodyText").getAsString());
        // The question is stored with the signed-in user's uuid as its author.
        assertEquals(ASHA, asked.get("userUuid").getAsString());
        AppTestSupport.runUntil(() -> shows(page.findViewById(R.id.view_pager), "Is steroid taper length evidence based?"));

        // a clap is counted by the server each time
        AppTestSupport.tap(page.findViewById(R.id.floatingClapButton));
        // The claps array may be absent until the first clap, so has is checked before its size;
        // one tap gives one entry.
        AppTestSupport.runUntil(() -> post(PRE_LIVE).has("claps") && post(PRE_LIVE).getAsJsonArray("claps").size() == 1);

        // leaving the page stops the viewers polling
        controller.pause().stop().destroy();
        // Destroying the page clears the viewers timer, so polling stops with the page.
        assertNull(page.viewersTimer);
    }

    @Test
    public void aQuestionMentioningADoctorWithBracketsInTheNameShowsTheNameAsALinkToTheProfileAndAReplyShowsTheNameToo() throws Exception {
        String rahul = "a0000000-0000-4000-8000-000000000004";
        synchronized (backend.store()) {
            // A last name with parentheses checks that the mention is rendered whole and not cut
            // at the bracket.
            backend.store().user(rahul).addProperty("lastName", "Desai (Cardio)");
            // Question and reply both open with a $*u(uuid)*$ mention of that user; the page
            // replaces it with the display name.
            post(PRE_LIVE).getAsJsonArray("comments").add(com.google.gson.JsonParser.parseString("{\"uuid\":\"c0000000-0000-4000-8000-000000000102\",\"userUuid\":\""
                    + NEHA + "\",\"bodyText\":\"$*u(" + rahul + ")*$ what taper do you use?\",\"creationDate\":\"2026-12-14 09:12:00.0\",\"voters\":[],"
                    + "\"replies\":[{\"uuid\":\"c0000000-0000-4000-8000-000000000103\",\"userUuid\":\"" + ASHA + "\",\"bodyText\":\"$*u(" + rahul + ")*$ six weeks here.\",\"creationDate\":\"2026-12-14 09:13:00.0\",\"voters\":[]}]}"));
        }
        WebinarActivity page = goLive().get();
        ViewGroup qna = page.findViewById(R.id.view_pager);
        // The question's text as shown: the mention replaced by the display name, followed by the
        // rest of the body.
        AppTestSupport.runUntil(() -> shows(qna, "Dr. Rahul Desai (Cardio) what taper do you use?"));
        TextView asked = FeedCardActionsTest.find(qna, TextView.class, t -> t.getText().toString().equals("Dr. Rahul Desai (Cardio) what taper do you use?"));
        // The span over the first character is the name, which comes first in the text; exactly
        // one clickable span covers it.
        android.text.style.ClickableSpan[] name = ((android.text.Spanned) asked.getText()).getSpans(0, 1, android.text.style.ClickableSpan.class);
        assertEquals(1, name.length);
        // Calling the span's onClick stands in for the user tapping the name.
        name[0].onClick(asked); // the user taps the name
        Intent profile = shadowOf(page).getNextStartedActivity();
        assertEquals(com.vallanex.userprofile.UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile screen is opened with the mentioned user's uuid.
        assertEquals(rahul, profile.getStringExtra("uuid"));
        // The reply's mention is turned into the same name as the question's.
        AppTestSupport.runUntil(() -> shows(qna, "Dr. Rahul Desai (Cardio) six weeks here."));
    }

    @Test
    public void aReplyToAQuestionIsPostedUnderIt() throws Exception {
        WebinarActivity page = goLive().get();
        ViewGroup qna = page.findViewById(R.id.view_pager);
        AppTestSupport.runUntil(() -> shows(qna, "When do you restart after colitis?"));
        ViewGroup bubbles = qna.findViewById(R.id.layout_comments_container);
        // The reply link of the first question bubble opens the separate write screen.
        AppTestSupport.tap(bubbles.getChildAt(0).findViewById(R.id.textView_reply));
        Intent write = shadowOf(page).getNextStartedActivity();
        assertEquals(WebinarWriteCommentActivity.class.getName(), write.getComponent().getClassName());

        WebinarWriteCommentActivity writer = Robolectric.buildActivity(WebinarWriteCommentActivity.class, write).setup().visible().get();
        EditText box = writer.findViewById(R.id.editText_comment);
        box.setText("After grade 2, once symptoms settle.");
        // Rejected once with commentDisabled, as in the live question test, to check the text
        // survives a failure.
        synchronized (backend.store()) { post(PRE_LIVE).addProperty("commentDisabled", true); } // rejected: the text stays for a retry
        AppTestSupport.tap(writer.findViewById(R.id.imageView_send));
        // The failure toast text comes from the shared app resources, so the page's getString
        // reads the same string the writer shows.
        AppTestSupport.runUntil(() -> page.getString(R.string.post_comment_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("After grade 2, once symptoms settle.", box.getText().toString());
        synchronized (backend.store()) { post(PRE_LIVE).remove("commentDisabled"); }
        AppTestSupport.tap(writer.findViewById(R.id.imageView_send));
        // On success the writer closes itself.
        AppTestSupport.runUntil(writer::isFinishing);
        assertEquals(page.getString(R.string.post_comment_success), ShadowToast.getTextOfLatestToast());
        JsonArray comments = post(PRE_LIVE).getAsJsonArray("comments");
        // Still one top-level comment: the reply is stored in that comment's "replies" array.
        assertEquals(1, comments.size());
        JsonObject reply = comments.get(0).getAsJsonObject().getAsJsonArray("replies").get(0).getAsJsonObject();
        assertEquals("After grade 2, once symptoms settle.", reply.get("bodyText").getAsString());
        // The reply is stored with the signed-in user's uuid.
        assertEquals(ASHA, reply.get("userUuid").getAsString());
    }

    @Test
    public void theSuggestionChipTappedIsTheTextPutInTheBox() throws Exception {
        WebinarActivity page = goLive().get();
        // The suggestion icon opens the strip of chips.
        AppTestSupport.tap(page.findViewById(R.id.imageView_suggestion));
        RecyclerView chips = page.findViewById(R.id.rvList);
        // More than one chip has to be laid out before the second one can be checked.
        AppTestSupport.runUntil(() -> chips.getChildCount() > 1);
        View second = chips.getChildAt(1); // the chips stand side by side on the strip
        // The second chip starts right of the strip's left edge and ends inside its width, so the
        // chips sit side by side on one row.
        assertTrue(second.getLeft() > 0 && second.getRight() <= chips.getWidth());
        String shown = ((TextView) second.findViewById(R.id.textView_suggestion)).getText().toString();
        AppTestSupport.tap(second);
        // The chip's text goes into the comment box with a trailing space.
        assertEquals(shown + " ", ((EditText) page.findViewById(R.id.editText_comment)).getText().toString());
    }

    @Test
    public void afterTheLiveSessionThePageShowsTheRecordingState() throws Exception {
        WebinarActivity page = openWebinar(POST_LIVE).get();
        // After the live session the archived-recording banner is visible, while the countdown and
        // ticker stay hidden.
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_video_archived_status_bg).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.layout_timer).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.layout_ticker).getVisibility());
        // reach: the user, who watched it before
        View strip = ((ViewGroup) page.findViewById(R.id.layout_viewers)).getChildAt(0);
        // The strip shows the reach label with the count of past viewers, one here.
        AppTestSupport.runUntil(() -> shows(strip, page.getString(R.string.reach) + " (1)"));
        // No viewers polling starts on a webinar that is no longer live.
        assertNull(page.viewersTimer);
    }

    @Test
    public void theWebinarPageHandsOnPostsWithoutAWebinarAndHidesTheBoxWhenCommentsAreClosed() throws Exception {
        // a link to a post that is no webinar opens the post screen instead
        String article = "b0000000-0000-4000-8000-000000000001";
        // Opened without the type extra, as a link to a post would be.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebinarActivity.class).putExtra("uuid", article);
        WebinarActivity page = Robolectric.buildActivity(WebinarActivity.class, intent).setup().get();
        // The page finishes itself once it finds the post has no webinar.
        AppTestSupport.runUntil(page::isFinishing);
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(com.vallanex.nativeui.PostDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The post screen receives the uuid under "postID", not "uuid".
        assertEquals(article, opened.getStringExtra("postID"));

        // a webinar whose comments are closed: no question box
        synchronized (backend.store()) { post(POST_LIVE).addProperty("commentDisabled", true); }
        WebinarActivity closed = openWebinar(POST_LIVE).get();
        // With commentDisabled the footer holding the question box is hidden, and the page's flag
        // is off.
        assertEquals(View.GONE, closed.findViewById(R.id.layout_footer).getVisibility());
        assertFalse(closed.isCommentEnabled);
    }

    @Test
    public void cmeListingOpensACourseWhoseEnrolOpensItsPaymentPage() throws Exception {
        // Course data shared by both published CME posts: course id, payment URL and course
        // details.
        String cme = "{\"courseId\":\"CME-ECG-101\",\"enrollmentCount\":120,\"language\":\"English\",\"paymentUrl\":\"https://pay.example/cme-ecg-101\","
                + "\"specificCourse\":{\"startDate\":\"2026-01-05 10:00:00.0\",\"institution\":\"Grant Medical College\"},\"courseFaculties\":[]}";
        // Both are copies of the pre-live post with CME data in place of the webinar data;
        // postType 13 makes them CME posts.
        publish(PRE_LIVE, "b0000000-0000-4000-8000-000000000102", "CME: ECG interpretation", "cme", cme).addProperty("postType", 13);
        publish(PRE_LIVE, "b0000000-0000-4000-8000-000000000103", "CME: chemotherapy safety", "cme", cme).addProperty("postType", 13);
        // The listing asks for post type 13 only.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CMEListingActivity.class).putExtra("posttypes", 13);
        CMEListingActivity listing = Robolectric.buildActivity(CMEListingActivity.class, intent).setup().visible().get();
        View root = listing.getWindow().getDecorView();
        AppTestSupport.runUntil(() -> shows(root, "CME: ECG interpretation") && shows(root, "CME: chemotherapy safety"));
        // The pre-live webinar keeps its own post type, so the CME listing leaves it out.
        assertFalse(shows(root, post(PRE_LIVE).get("title").getAsString()));

        // The listing's first RecyclerView, found depth-first under the window's root.
        RecyclerView list = findRecycler(root);
        // The first card is the ECG course, whose uuid the course screen receives.
        AppTestSupport.tap(list.getChildAt(0).findViewById(R.id.layout_card));
        Intent opened = shadowOf(listing).getNextStartedActivity();
        assertEquals(CourseDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("b0000000-0000-4000-8000-000000000102", opened.getStringExtra("uuid"));

        CourseDetailsActivity course = Robolectric.buildActivity(CourseDetailsActivity.class, opened).setup().visible().get();
        // The course page shows its course id once the post has loaded.
        AppTestSupport.runUntil(() -> shows(course.getWindow().getDecorView(), "CME-ECG-101"));
        AppTestSupport.tap(course.findViewById(R.id.textView_enroll_now));
        Intent enrol = shadowOf(course).getNextStartedActivity();
        assertEquals(com.vallanex.nativeui.CommonWebActivity.class.getName(), enrol.getComponent().getClassName());
        // Enrol opens the web screen with the course's payment URL.
        assertEquals("https://pay.example/cme-ecg-101", enrol.getStringExtra("url"));
    }

    /** The options Asha's stored answer to this poll of the post picks, or null. */
    private JsonArray ashasAnswer(String postUuid, int poll) {
        synchronized (backend.store()) {
            // Scans the answers of the poll at index poll; throws if the post has no polls or that
            // poll has no answers array.
            for (com.google.gson.JsonElement a : post(postUuid).getAsJsonArray("polls").get(poll).getAsJsonObject().getAsJsonArray("answers")) {
                // Returns the options of the first answer by the signed-in user; null means that
                // user has not answered yet.
                if (a.getAsJsonObject().get("userUuid").getAsString().equals(ASHA)) return a.getAsJsonObject().getAsJsonArray("options");
            }
            return null;
        }
    }

    @Test
    public void aWebinarWithOnePollTakesTheAnswerOnItsPage() throws Exception {
        synchronized (backend.store()) {
            JsonArray one = new JsonArray();
            // remove(0) takes the first poll out of the poll post and moves it into the webinar,
            // as its only poll.
            one.add(post(POLLS).getAsJsonArray("polls").remove(0));
            post(PRE_LIVE).add("polls", one);
        }
        WebinarActivity page = openWebinar(PRE_LIVE).get();
        View poll = page.findViewById(R.id.layout_poll_container);
        // The poll is shown on the page once its options appear.
        AppTestSupport.runUntil(() -> shows(poll, "B: SGLT2 inhibitor"));
        ((ViewGroup) poll.findViewById(R.id.layout_options)).getChildAt(1).findViewById(R.id.radio).performClick();
        // With a single poll the page's own submit sends the answer, and no other screen is
        // opened.
        poll.findViewById(R.id.button_submit).performClick();
        AppTestSupport.runUntil(() -> ashasAnswer(PRE_LIVE, 0) != null);
        // The stored answer holds just the uuid of the second option, the one ticked.
        assertEquals("[\"e0000000-0000-4000-8000-000000000012\"]", ashasAnswer(PRE_LIVE, 0).toString());
    }

    @Test
    public void thePreviewOfSeveralPollsSubmitsItsAnswerInTheSeries() throws Exception {
        // All polls of the poll post move to the webinar, so the page shows a preview of a series.
        synchronized (backend.store()) { post(PRE_LIVE).add("polls", post(POLLS).remove("polls")); }
        WebinarActivity page = openWebinar(PRE_LIVE).get();
        View preview = page.findViewById(R.id.layout_poll_container);
        AppTestSupport.runUntil(() -> shows(preview, "B: SGLT2 inhibitor"));
        ViewGroup options = preview.findViewById(R.id.layout_options);
        options.getChildAt(0).findViewById(R.id.radio).performClick();
        options.getChildAt(1).findViewById(R.id.radio).performClick(); // on second thought: one answer only
        // Ticking the second option unticks the first; the preview allows one answer.
        assertFalse(((android.widget.CompoundButton) options.getChildAt(0).findViewById(R.id.radio)).isChecked());
        // With several polls, submit opens the poll series screen instead of storing the answer on
        // the page.
        preview.findViewById(R.id.button_submit).performClick();
        Intent series = shadowOf(page).getNextStartedActivity();
        assertEquals(com.vallanex.polling.PollActivity.class.getName(), series.getComponent().getClassName());

        // Building the series screen from that intent is what sends the preview's answer for the
        // first poll.
        Robolectric.buildActivity(com.vallanex.polling.PollActivity.class, series).setup().visible();
        AppTestSupport.runUntil(() -> ashasAnswer(PRE_LIVE, 0) != null);
        // The stored answer picks the second option, the one ticked in the preview.
        assertEquals("[\"e0000000-0000-4000-8000-000000000012\"]", ashasAnswer(PRE_LIVE, 0).toString());
    }

    @Test
    public void aMessageToThePresenterIsStored() throws Exception {
        synchronized (backend.store()) {
            // The settings value is JSON text inside a string; its contact box title is the
            // heading the page shows.
            post(PRE_LIVE).getAsJsonObject("webinar").addProperty("settings", "{\"widgets\": {\"contactBox\": {\"title\": \"Questions for the speaker\"}}}");
        }
        WebinarActivity page = openWebinar(PRE_LIVE).get();
        View contact = page.findViewById(R.id.layout_contact);
        AppTestSupport.runUntil(() -> shows(contact, "Questions for the speaker"));
        // The contact button opens the form with the phone and message fields.
        contact.findViewById(R.id.button_contact).performClick();
        ((EditText) contact.findViewById(R.id.editText_phone)).setText("9820012345");
        ((EditText) contact.findViewById(R.id.editText_message)).setText("Will the slides be shared?");
        contact.findViewById(R.id.button_send).performClick();
        // Success is reported by a toast; the stored message is read only after it appears.
        AppTestSupport.runUntil(() -> page.getString(R.string.infocenter_post_message_success).equals(ShadowToast.getTextOfLatestToast()));
        synchronized (backend.store()) {
            // The first stored webinar message is the one just sent, since the store had none
            // before.
            JsonObject sent = backend.store().objects("webinarMessages").get(0);
            assertEquals("Will the slides be shared?", sent.get("message").getAsString());
            assertEquals("9820012345", sent.get("contact").getAsString());
            assertEquals(PRE_LIVE, sent.get("webinar").getAsString());
            // The message is stored with its text, the phone as "contact", the webinar's uuid and
            // the sender's uuid.
            assertEquals(ASHA, sent.get("userUuid").getAsString());
        }
    }

    /** Ticks the check box with this label in the filter panel. */
    private static void tick(View root, String label) {
        // Clicks every CheckBox whose text equals label, so a label that appears twice would be
        // toggled twice.
        if (root instanceof android.widget.CheckBox && ((TextView) root).getText().toString().equals(label)) root.performClick();
        // Walks the whole view tree depth-first, so nested pages of the panel are searched too.
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) tick(((ViewGroup) root).getChildAt(i), label);
    }

    @Test
    public void allWebinarsFilterBySpecialityAndType() throws Exception {
        // An upcoming webinar of type "0", in the same speciality as the seed's pre-live one.
        publish(PRE_LIVE, "b0000000-0000-4000-8000-000000000101", "Webinar: lipids after a stroke", "webinar",
                "{\"status\":\"0\",\"type\":\"0\",\"startDate\":\"2027-05-06 18:00:00.0\",\"speakers\":[]}");
        // as the CME tab's "all webinars" opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.vallanex.search.FilterActivity.class).putExtra("filter", "webinar");
        // The general filter screen opened with filter "webinar" lists webinars instead of the
        // other post kinds.
        com.vallanex.search.FilterActivity all = Robolectric.buildActivity(com.vallanex.search.FilterActivity.class, intent).setup().visible().get();
        RecyclerView list = all.findViewById(R.id.recycler_view_list);
        // The adapter may not exist yet, so the null check comes before the count; three webinars
        // show before filtering.
        AppTestSupport.runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);

        all.findViewById(R.id.fab_ans).performClick();
        View panel = all.getSupportFragmentManager().findFragmentById(R.id.fragment_filter_tabs).getView();
        // the pages are made when the opened panel is laid out (it was hidden before its first layout when the areas came first)
        AppTestSupport.runUntil(() -> shows(panel, "Cardiology"));
        // Speciality and type ticked together must leave only the seed pre-live webinar, which
        // matches both.
        tick(panel, "Cardiology");
        tick(panel, "Cause or Community");
        panel.findViewById(R.id.button_apply).performClick();
        // Waits until the list holds one card and it is the pre-live webinar's.
        AppTestSupport.runUntil(() -> list.getAdapter().getItemCount() == 1 && shows(list, post(PRE_LIVE).get("title").getAsString()));
    }

    private static RecyclerView findRecycler(View root) {
        // Checks the view itself before its children, so the search is depth-first pre-order.
        if (root instanceof RecyclerView) return (RecyclerView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // Returns the first match found; later RecyclerViews under root are never reached.
                RecyclerView r = findRecycler(((ViewGroup) root).getChildAt(i));
                if (r != null) return r;
            }
        }
        // Null when root holds no RecyclerView; callers then fail on first use.
        return null;
    }
}
