/*
 * Wraps both of ViewPager's touch entry points in a catch for IllegalArgumentException. The
 * exception is logged and the event is reported as not handled, so the gesture goes on without a
 * crash.
 */
package com.vallanex.hybridui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager for zoomable attachment pages: a multi-touch gesture ending inside a zoomed image can
 * make ViewPager throw "pointerIndex out of range"; such events are dropped instead of crashing.
 */
public class ViewPagerFixed extends ViewPager {

    public ViewPagerFixed(Context context) {
        super(context);
    }

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Returning false reports the event as not consumed by the pager.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Returning false means the pager does not intercept, so the child pages keep receiving
        // the gesture.
        return false;
    }
}
