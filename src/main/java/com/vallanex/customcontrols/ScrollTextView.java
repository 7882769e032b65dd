package com.vallanex.customcontrols;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Single-line ticker that scrolls its text from right to left in a loop, independent of focus
 * (unlike the built-in marquee). startScroll() starts from the right edge, pauseScroll() and
 * resumeScroll() hold and continue the current run.
 */
public class ScrollTextView extends AppCompatTextView {

    // pixels per second
    private static final int SCROLL_SPEED = 100;

    private Scroller scroller;
    private int xPaused = 0;
    private boolean paused = true;

    public ScrollTextView(Context context) {
        this(context, null);
    }

    public ScrollTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ScrollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSingleLine();
        setEllipsize(null);
        setHorizontallyScrolling(true);
    }

    /**
     * Starts a new run with the text just off the right edge.
     */
    public void startScroll() {
        xPaused = -1 * getWidth();
        paused = true;
        resumeScroll();
    }

    public void resumeScroll() {
        if (!paused) {
            return;
        }
        setHorizontallyScrolling(true);
        scroller = new Scroller(getContext(), new LinearInterpolator());
        setScroller(scroller);

        int scrollingLen = calculateScrollingLen();
        int distance = scrollingLen - (getWidth() + xPaused);
        int duration = Math.max(0, (int) (1000f * distance / SCROLL_SPEED));

        setVisibility(VISIBLE);
        scroller.startScroll(xPaused, 0, distance, 0, duration);
        invalidate();
        paused = false;
    }

    public void pauseScroll() {
        if (scroller == null || paused) {
            return;
        }
        paused = true;
        xPaused = scroller.getCurrX();
        scroller.abortAnimation();
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Text width plus the view width, so the text scrolls fully in and fully out.
     */
    private int calculateScrollingLen() {
        TextPaint paint = getPaint();
        Rect rect = new Rect();
        String text = getText().toString();
        paint.getTextBounds(text, 0, text.length(), rect);
        return rect.width() + getWidth();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scroller == null) {
            return;
        }
        if (scroller.isFinished() && !paused && getText().length() > 0) {
            // loop: start again from the right edge
            startScroll();
        }
    }
}
