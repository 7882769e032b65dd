/*
 * A ViewPager whose height follows the page view handed to it through measureCurrentView. Until
 * such a view is set, it measures like a plain ViewPager. Afterwards, each measure pass sizes that
 * view to its full content height and fixes the pager to exactly that height.
 */
package com.vallanex.quiz;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class QuizCenterViewPager extends ViewPager {
    private View mCurrentView;

    public QuizCenterViewPager(Context context) {
        super(context);
    }

    public QuizCenterViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mCurrentView == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int height = 0;

        // The page keeps the pager's width constraint but gets an unspecified height, so it
        // reports the full height of its content.
        mCurrentView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        height = mCurrentView.getMeasuredHeight();

        // A measured height of zero or less collapses the pager to zero rather than passing a
        // negative size on.
        if (height <= 0) {
            height = 0;
        }

        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    public void measureCurrentView(View view) {
        mCurrentView = view;
        // requestLayout makes onMeasure run again with the new view.
        requestLayout();
    }

    public int measureFragment(View view) {
        if (view == null) {
            return 0;
        }

        // A spec of 0 is UNSPECIFIED with size 0, so both dimensions are measured unconstrained.
        view.measure(0, 0);
        return view.getMeasuredHeight();
    }
}
