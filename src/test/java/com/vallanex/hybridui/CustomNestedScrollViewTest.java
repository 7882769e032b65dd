/*
 * Checks CustomNestedScrollView's scroll-stop polling on Robolectric's main looper, where posted
 * callbacks run only when time is advanced. After startScrollerTask the view checks its position
 * on delayed callbacks. It reports to the listener once the position has held between checks, and
 * then polls no more. idleFor moves the clock in fixed steps, so each assertion pins down what has
 * happened by that point in time.
 */
package com.vallanex.hybridui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Scroll-stop detection (the post detail and speciality pages load more when scrolling stops). */
@RunWith(RobolectricTestRunner.class)
public class CustomNestedScrollViewTest {

    @Test
    public void reportsOncePositionHoldsAndKeepsPollingWhileMoving() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomNestedScrollView view = new CustomNestedScrollView(activity, Robolectric.buildAttributeSet().build());
        TextView tall = new TextView(activity);
        // A 5000-pixel child makes the view scrollable, so scrollTo(0, 300) is not clamped back to
        // zero.
        tall.setHeight(5000);
        view.addView(tall);
        activity.setContentView(view);
        // Runs the pending layout so the child has its height before any scrolling.
        shadowOf(Looper.getMainLooper()).idle();
        List<Integer> stops = new ArrayList<>();
        view.setOnScrollStoppedListener(stops::add);

        view.startScrollerTask();
        view.scrollTo(0, 300);
        // Polling started at offset 0 and the view has since moved to 300, so checks within the
        // first 100 ms see movement and reschedule instead of reporting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("still moving: no stop yet", 0, stops.size());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // By 200 ms the position has held at 300 between checks, so the listener receives that
        // offset exactly once.
        assertEquals(List.of(300), stops);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("polling ended after the stop", 1, stops.size());
    }
}
