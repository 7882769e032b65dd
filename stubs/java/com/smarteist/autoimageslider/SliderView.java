// Stand-in for Smarteist AutoImageSlider (not served by any registry): only the members the app calls.
// A FrameLayout holding a ViewPager; no indicator is drawn and the transform animation is not applied.
// Auto cycling advances one page every scrollTimeInSec seconds (back and forth, or wrapping round).
package com.smarteist.autoimageslider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;

public class SliderView extends FrameLayout {

    public static final int AUTO_CYCLE_DIRECTION_BACK_AND_FORTH = 2;

    private final ViewPager pager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable cycle = this::advance;

    private IndicatorAnimationType indicatorAnimation;
    private SliderAnimations transformAnimation;
    private int autoCycleDirection;
    private int indicatorSelectedColor;
    private int indicatorUnselectedColor;
    private int scrollTimeInSec = 2;
    private boolean autoCycle;
    private boolean cycling;
    private boolean forward = true;

    public SliderView(Context context) {
        this(context, null);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setSliderAdapter(SliderViewAdapter<?> adapter) {
        pager.setAdapter(adapter);
    }

    public void setIndicatorAnimation(IndicatorAnimationType animation) {
        this.indicatorAnimation = animation;
    }

    public void setSliderTransformAnimation(SliderAnimations animation) {
        this.transformAnimation = animation;
    }

    public void setAutoCycleDirection(int direction) {
        this.autoCycleDirection = direction;
    }

    public void setIndicatorSelectedColor(int color) {
        this.indicatorSelectedColor = color;
    }

    public void setIndicatorUnselectedColor(int color) {
        this.indicatorUnselectedColor = color;
    }

    public void setScrollTimeInSec(int seconds) {
        this.scrollTimeInSec = seconds;
    }

    public void setAutoCycle(boolean autoCycle) {
        this.autoCycle = autoCycle;
    }

    public void setCurrentPagePosition(int position) {
        pager.setCurrentItem(position, false);
    }

    public void startAutoCycle() {
        cycling = true;
        schedule();
    }

    private void schedule() {
        handler.removeCallbacks(cycle);
        handler.postDelayed(cycle, Math.max(scrollTimeInSec, 1) * 1000L);
    }

    private void advance() {
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        if (autoCycle && count > 1) {
            int current = pager.getCurrentItem();
            int next;
            if (autoCycleDirection == AUTO_CYCLE_DIRECTION_BACK_AND_FORTH) {
                if (forward && current == count - 1 || !forward && current == 0) {
                    forward = !forward;
                }
                next = forward ? current + 1 : current - 1;
            } else {
                // Every other direction, the library's leftward one included, moves right and
                // wraps round: with 3 pages, page 2 goes to 0.
                next = (current + 1) % count;
            }
            pager.setCurrentItem(next, true);
        }
        schedule();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (cycling) {
            schedule();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(cycle);
        super.onDetachedFromWindow();
    }
}
