package com.vallanex.webinar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose height follows the page chosen through measureCurrentView instead of filling the
 * space it is given.
 */
public class WebinarViewPager extends ViewPager {

    private View mCurrentView;

    public WebinarViewPager(Context context) {
        super(context);
    }

    public WebinarViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Sizes the pager to the height of the current view, if one is set
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mCurrentView == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int height = 0;
        // The child is measured with an unspecified height to get its natural height, which is
        // then forced as an exact height on the pager.
        mCurrentView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int h = mCurrentView.getMeasuredHeight();

        if (h > height) {
            height = h;
        }

        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    /**
     * @param view --current Selected view
     */
    public void measureCurrentView(View view) {
        // requestLayout makes the next onMeasure use the height of the new view.
        this.mCurrentView = view;
        requestLayout();
    }

    /**
     * @param view view
     * @return the unconstrained measured height, or 0 for a null view
     */
    public int measureFragment(View view) {

        if (view == null)
            return 0;

        // Both specs at 0 mean UNSPECIFIED with size 0, so this gives the natural, unconstrained
        // size.
        view.measure(0, 0);

        return view.getMeasuredHeight();
    }
}
