package com.vallanex.common;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that reports how much of it is on screen. The listener is called whenever the
 * visible percentage (of its area) changes, checked after every layout and scroll of the window;
 * a layout that has never been visible reports nothing.
 */
public class PercentVisibleLayout extends RelativeLayout {

    public interface OnVisibilityPercentChangedListener {
        /**
         * @param view           this layout
         * @param percentChanged difference from the previous report (negative when shrinking)
         * @param visiblePercent percentage of the layout now on screen, 0-100
         * @param maxPercent     highest percentage seen so far
         */
        void onVisibilityPercentChanged(View view, int percentChanged, int visiblePercent, int maxPercent);
    }

    private OnVisibilityPercentChangedListener listener;
    private int lastPercent = 0;
    private int maxPercent = 0;
    private final Rect visibleRect = new Rect();

    private final ViewTreeObserver.OnScrollChangedListener scrollListener = this::checkVisibility;
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = this::checkVisibility;

    public PercentVisibleLayout(Context context) {
        super(context);
    }

    public PercentVisibleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentVisibleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnVisibilityPercentChangedListener(OnVisibilityPercentChangedListener listener) {
        this.listener = listener;
        lastPercent = 0;
        maxPercent = 0;
        post(this::checkVisibility);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewTreeObserver observer = getViewTreeObserver();
        observer.addOnScrollChangedListener(scrollListener);
        observer.addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        ViewTreeObserver observer = getViewTreeObserver();
        observer.removeOnScrollChangedListener(scrollListener);
        observer.removeOnGlobalLayoutListener(layoutListener);
        super.onDetachedFromWindow();
    }

    /** Percentage (0-100) of this layout's area currently on screen. */
    public int getVisiblePercent() {
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0 || !isShown() || !getLocalVisibleRect(visibleRect)) {
            return 0;
        }
        long visibleArea = (long) visibleRect.width() * visibleRect.height();
        return (int) (visibleArea * 100 / ((long) width * height));
    }

    private void checkVisibility() {
        if (listener == null) {
            return;
        }
        int percent = getVisiblePercent();
        if (percent != lastPercent) {
            int changed = percent - lastPercent;
            lastPercent = percent;
            maxPercent = Math.max(maxPercent, percent);
            listener.onVisibilityPercentChanged(this, changed, percent, maxPercent);
        }
    }
}
