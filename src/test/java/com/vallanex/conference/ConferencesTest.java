/*
 * Drives the conference list screen as the navigation drawer opens it, against a backend whose
 * store is shared with the test. Each test resets app state and signs a member in first. The
 * filter test opens the panel from the toolbar, starts the city chooser for a result and feeds the
 * chooser's result back by hand, then applies the filter. Another test holds the store's lock so
 * the first load and a pull-down are both in flight at once. The last checks that like and
 * interested taps reach the store.
 */
package com.vallanex.conference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import backend.Backend;
import com.google.gson.JsonObject;
import com.vallanex.AppTestSupport;
import com.vallanex.mobileapp.R;
import com.vallanex.nativeui.FeedCardActionsTest;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Conferences as the drawer opens them, filtered by a city picked in the filter panel. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ConferencesTest {
    /**
     * Set fresh before each test; its store doubles as the lock the tests hold while reading or
     * holding back server data.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // State is reset before the backend is fetched and the member signed in, so nothing from
        // an earlier test leaks into this one.
        AppTestSupport.freshState();
        backend = AppTestSupport.backend();
        AppTestSupport.signedIn(backend, "asha.rao@example.com");
    }

    private static List<String> titles(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // Only attached children are read, so the result lists the cards laid out on screen; the
        // tall h1600dp screen lets all three fit.
        for (int i = 0; i < list.getChildCount(); i++) out.add(((TextView) list.getChildAt(i).findViewById(R.id.textView_title)).getText().toString());
        return out;
    }

    /** The first view under root of this type whose text is text, or null. */
    private static <T extends TextView> T find(View root, Class<T> type, String text) {
        // Matches case-insensitively and skips views that are not shown, so hidden duplicates in
        // the panel are ignored.
        return FeedCardActionsTest.find(root, type, t -> t.isShown() && t.getText().toString().equalsIgnoreCase(text));
    }

    /** The conference list as the drawer opens it, once its three cards are shown. */
    private static ConferenceListActivity openList() throws Exception {
        // An intent with no extras, as the drawer sends, so the screen loads the unfiltered list;
        // it returns only after three cards are attached.
        ConferenceListActivity screen = Robolectric.buildActivity(ConferenceListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ConferenceListActivity.class)).setup().visible().get();
        RecyclerView cards = screen.findViewById(R.id.recycler_view);
        AppTestSupport.runUntil(() -> cards.getChildCount() == 3);
        return screen;
    }

    @Test
    public void conferencesAreListedSoonestFirstAndFilteredByAChosenCity() throws Exception {
        ConferenceListActivity screen = openList();
        RecyclerView cards = screen.findViewById(R.id.recycler_view);
        assertEquals(List.of("West Zone Oncology Summit", "Heart Failure Update Delhi", "Diabetes Practice Forum"), titles(cards));

        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) screen.findViewById(R.id.quickreturn_toolbar)).getMenu();
        assertEquals(screen.getString(R.string.filter), menu.findItem(R.id.action_filter).getTitle().toString());
        // Returns true only if the menu handled the filter item, which should open the panel.
        assertTrue(menu.performIdentifierAction(R.id.action_filter, 0));
        View panel = screen.findViewById(R.id.layout_filter_container);
        String choose = screen.getString(R.string.choose_location);
        AppTestSupport.runUntil(() -> find(panel, RadioButton.class, choose) != null);
        find(panel, RadioButton.class, choose).performClick();
        // Robolectric records the started chooser instead of running it, so the test builds it
        // from the same intent and later hands its result back with receiveResult.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ActivityChooseItem.class.getName(), pick.intent.getComponent().getClassName());

        ActivityChooseItem chooser = Robolectric.buildActivity(ActivityChooseItem.class, pick.intent).setup().visible().get();
        RecyclerView cities = chooser.findViewById(R.id.recycler_view_list);
        // Four cities are offered.
        AppTestSupport.runUntil(() -> cities.getChildCount() == 4);
        View row = find(cities, TextView.class, "Delhi, Delhi");
        while (row.getParent() != cities) row = (View) row.getParent();
        row.performClick();
        assertTrue(chooser.isFinishing());
        shadowOf(screen).receiveResult(pick.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

        // the chosen city is listed checked; Apply asks for its conferences only
        AppTestSupport.runUntil(() -> find(panel, RadioButton.class, "Delhi") != null);
        assertTrue(find(panel, RadioButton.class, "Delhi").isChecked());
        screen.findViewById(R.id.button_apply).performClick();
        // Both the adapter count and the attached children must reach one, so the filtered list
        // has been applied and laid out before titles are read.
        AppTestSupport.runUntil(() -> cards.getAdapter().getItemCount() == 1 && cards.getChildCount() == 1);
        assertEquals(List.of("Heart Failure Update Delhi"), titles(cards));
        // After Apply the panel and its button are hidden.
        assertTrue(!panel.findViewById(R.id.button_apply).isShown());
    }

    @Test
    public void aPullWhileTheFirstPageIsOnItsWayShowsEachConferenceOnce() throws Exception {
        ConferenceListActivity screen;
        // While the test holds the store's lock the backend can answer neither the first page nor
        // the pull-down, so both requests are made before any reply.
        synchronized (backend.store()) { // the server answers neither request until both are made
            screen = Robolectric.buildActivity(ConferenceListActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), ConferenceListActivity.class)).setup().visible().get();
            com.vallanex.newinfocenter.InfocenterScreensTest.pullDown(screen.findViewById(R.id.swipeRefreshLayout));
        }
        RecyclerView cards = screen.findViewById(R.id.recycler_view);
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe = screen.findViewById(R.id.swipeRefreshLayout);
        // Waits for at least three items and the spinner to stop, then runs another second so a
        // late second reply would show up as duplicates.
        AppTestSupport.runUntil(() -> cards.getAdapter().getItemCount() >= 3 && !swipe.isRefreshing());
        AppTestSupport.runFor(1000); // both replies have come by then
        assertEquals(List.of("West Zone Oncology Summit", "Heart Failure Update Delhi", "Diabetes Practice Forum"), titles(cards));
    }

    @Test
    public void aConferenceIsLikedAndMarkedInteresting() throws Exception {
        ConferenceListActivity screen = openList();
        RecyclerView cards = screen.findViewById(R.id.recycler_view);
        View card = cards.getChildAt(0);
        card.findViewById(R.id.layout_likes).performClick();
        TextView like = card.findViewById(R.id.textView_likes_button);
        AppTestSupport.runUntil(() -> screen.getString(R.string.liked).equals(like.getText().toString()));
        card.findViewById(R.id.textView_interested).performClick();
        TextView interested = card.findViewById(R.id.textView_interested);
        // 0xffffffff is opaque white text.
        AppTestSupport.runUntil(() -> interested.getCurrentTextColor() == 0xffffffff); // the filled "interested" look
        synchronized (backend.store()) {
            // The store is read under its lock so the backend cannot change the conference
            // mid-read.
            JsonObject conference = backend.store().find("conferences", "uuid", "cf000000-0000-4000-8000-000000000001");
            // Each list holds just the signed-in member's id, so one tap adds one entry.
            assertEquals("[\"a0000000-0000-4000-8000-000000000001\"]", conference.get("voters").toString());
            assertEquals("[\"a0000000-0000-4000-8000-000000000001\"]", conference.get("interested").toString());
        }
    }
}
