/*
 * Detects when scrolling has stopped by polling getScrollY on the view's message queue. Polling
 * starts only when startScrollerTask is called, which records a baseline and schedules
 * scrollerTask. Each run compares the position to the last reading. If the position has not
 * changed, it notifies the listener and stops; otherwise it stores the new position and schedules
 * another poll.
 */
package com.vallanex.hybridui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

/**
 * NestedScrollView that reports when scrolling has stopped by checking the scroll position every
 * pollIntervalMs ms.
 */
public class CustomNestedScrollView extends NestedScrollView {

    private Runnable scrollerTask = new Runnable() {
        public void run() {

            int newPosition = getScrollY();
            // Example: last 400 and now 400 means stopped, so the listener gets 400 and no new
            // poll is scheduled. Last 300 and now 400 stores 400 and polls again in 100 ms.
            if (lastScrollY - newPosition == 0) {//has stopped
                // With no listener set, a stop is detected but not reported.
                if (onScrollStoppedListener != null) {
                    onScrollStoppedListener.onScrollStopped(newPosition);
                }
            } else {
                lastScrollY = getScrollY();
                CustomNestedScrollView.this.postDelayed(scrollerTask, pollIntervalMs);
            }
        }
    };
    private int lastScrollY;
    private int pollIntervalMs = 100;
    private static final String TAG = "CustomNestedScrollView";
    private OnScrollStoppedListener onScrollStoppedListener;

    public interface OnScrollStoppedListener {
        void onScrollStopped(int scrollY);
    }

    /**
     * scrollerTask is created with the view, whichever constructor is used.
     */
    public CustomNestedScrollView(Context context) {
        super(context);
    }

    public CustomNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomNestedScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollStoppedListener(CustomNestedScrollView.OnScrollStoppedListener listener) {
        onScrollStoppedListener = listener;
    }

    public void startScrollerTask() {

        // The baseline is the position at the call, so if nothing moves within the first 100 ms,
        // the stop is reported at once.
        lastScrollY = getScrollY();
        CustomNestedScrollView.this.postDelayed(scrollerTask, pollIntervalMs);
    }

}
