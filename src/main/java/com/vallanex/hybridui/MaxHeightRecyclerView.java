/*
 * Caps the height passed to RecyclerView's measure at maxHeight, so the list wraps its content up
 * to that cap and scrolls beyond it. maxHeight starts as 200dp converted to pixels. setMaxHeight
 * replaces it with a pixel value and requests a new layout so the cap applies at once.
 */
package com.vallanex.hybridui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that grows with its content up to a maximum height (200dp unless set) and scrolls
 * beyond it; used for the suggestion lists above the comment box.
 */
public class MaxHeightRecyclerView extends RecyclerView {

    private static final int DEFAULT_MAX_HEIGHT_DP = 200;

    private int maxHeight;

    public MaxHeightRecyclerView(Context context) {
        this(context, null);
    }

    public MaxHeightRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaxHeightRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The dp value becomes pixels for the current screen: at density 2.0, 200dp gives 400px,
        // and the cast drops any fraction.
        maxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_MAX_HEIGHT_DP,
                context.getResources().getDisplayMetrics());
    }

    public void setMaxHeight(int maxHeightPx) {
        this.maxHeight = maxHeightPx;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // The parent's height spec is replaced by AT_MOST maxHeight. Content needing 150px gets
        // 150px, while content needing 900px is held to maxHeight and scrolls.
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
    }
}
