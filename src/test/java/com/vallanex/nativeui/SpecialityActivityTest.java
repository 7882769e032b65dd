/*
 * Opens a therapeutic area's page and checks its header, stories, trending pager, top contributors
 * and ticker, then posts an opinion and checks that it is stored. The ticker keeps re-posting
 * tasks, so the main looper never goes idle. For that reason the file pumps the looper one task at
 * a time with its own loop and lays the window out by hand. The activity is built while holding
 * the store lock, so backend answers cannot land during setup.
 */
package com.vallanex.nativeui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import backend.Backend;
import com.google.gson.JsonObject;
import com.vallanex.AppTestSupport;
import com.vallanex.mobileapp.R;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** The speciality page of a therapeutic area, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SpecialityActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshState();
        backend = AppTestSupport.backend();
    }

    /** Cardiology's page (opened as an area chip opens it) shows its name, posts and top contributors; an opinion is stored. */
    @Test
    public void pageShowsTheAreaAndTakesAnOpinion() throws Exception {
        AppTestSupport.signedIn(backend, "asha.rao@example.com");
        Intent chip = new Intent(RuntimeEnvironment.getApplication(), SpecialityActivity.class)
                .putExtra("uuid", FeedCardActionsTest.CARDIOLOGY);
        SpecialityActivity page;
        synchronized (backend.store()) { // answers wait until the page is up: once the ticker runs, the looper never idles
            page = Robolectric.buildActivity(SpecialityActivity.class, chip).setup().visible().get();
        }
        TextView name = page.findViewById(R.id.specialityNameTV);
        RecyclerView contributors = page.findViewById(R.id.topContributorRecyclerView);
        RecyclerView stories = page.findViewById(R.id.storiesRecyclerView);
        RecyclerView ticker = page.findViewById(R.id.tickerRecyclerView);
        ViewPager trending = page.findViewById(R.id.treadingPostViewPager);
        // The name and the three adapters are filled by separate answers, so the wait covers all
        // of them.
        runMainLooperUntil(() -> "Cardiology".equals(name.getText().toString()) && contributors.getAdapter() != null
                && stories.getAdapter() != null && ticker.getAdapter() != null);
        assertEquals("Cardiology", page.getSupportActionBar().getTitle());
        // These counts come from the seed data for this area.
        assertEquals(3, stories.getAdapter().getItemCount()); // the statins question, the chest-pain case, the heart-failure webinar
        assertEquals(3, trending.getAdapter().getCount());
        assertEquals(2, contributors.getAdapter().getItemCount()); // Asha (2 posts) before Neha (1)
        // laidOut always returns true. It sits in the condition so that a layout pass runs on
        // every loop turn until both contributor rows are attached.
        runMainLooperUntil(() -> laidOut(page) && contributors.getChildCount() == 2);
        assertTrue(AppTestSupport.shows(contributors, "Dr. Asha Rao"));
        assertTrue(AppTestSupport.shows(ticker, "Webinar: heart failure in 2026")); // the area's newest post

        ((EditText) page.findViewById(R.id.feedbackTV)).setText("More heart-failure cases, please.");
        page.findViewById(R.id.feedbackBtn).performClick();
        // The field is cleared only once the opinion is accepted, so an empty field marks
        // completion. The toast is checked after that.
        runMainLooperUntil(() -> ((EditText) page.findViewById(R.id.feedbackTV)).getText().length() == 0);
        assertEquals(page.getString(R.string.post_opinion_message), ShadowToast.getTextOfLatestToast());
        synchronized (backend.store()) {
            List<JsonObject> opinions = backend.store().objects("opinions");
            assertEquals(1, opinions.size());
            assertEquals("More heart-failure cases, please.", opinions.get(0).get("message").getAsString());
            // The opinion must be stored against the area whose page sent it.
            assertEquals(FeedCardActionsTest.CARDIOLOGY, opinions.get(0).get("specialityUuid").getAsString());
        }
    }

    /** Lays the window out now: the ticker's endless tasks keep the looper from reaching its layout frames. */
    private static boolean laidOut(SpecialityActivity page) {
        // Measures the decor view at exactly its current size and lays it out from the origin,
        // bringing the recycler children up to date.
        View root = page.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        return true;
    }

    /** Like AppTestSupport.runUntil, but task by task: the ticker's auto-scroll re-posts itself at once forever, so the looper never idles. */
    private static void runMainLooperUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline is in wall time, since the looper's clock is being advanced by the loop
        // itself.
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting for the app");
            ShadowSystemClock.advanceBy(Duration.ofMillis(20)); // lets delayed tasks (frames, layout) come due between ticker runs
            // At most 300 tasks per turn, so the condition is re-checked even while the ticker
            // keeps adding tasks.
            for (int i = 0; i < 300 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) shadowOf(Looper.getMainLooper()).runOneTask();
            // Real sleep gives background threads time to post their answers to the main looper.
            Thread.sleep(20);
        }
    }
}
