package com.vallanex.customcontrols.fastscroll;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * RecyclerView with an A–Z index bar along its right edge. The sections come from the adapter,
 * which must implement FastScrollRecyclerViewInterface (section → first adapter position).
 * Touching or dragging along the bar scrolls to that section; FastScrollRecyclerViewItemDecoration
 * draws the bar and the big overlay letter from the public fields below.
 */
public class FastScrollRecyclerView extends RecyclerView {

    /** Width and height of one index cell, in dp. */
    public static int indWidth = 25;
    public static int indHeight = 18;

    public float scaledWidth;
    public float scaledHeight;
    public String[] sections = new String[0];
    public float sx;
    public float sy;
    public String section;
    public boolean showLetter = false;

    private final Handler listHandler = new Handler(Looper.getMainLooper());
    private HashMap<String, Integer> lastIndex;

    public FastScrollRecyclerView(Context context) {
        super(context);
    }

    public FastScrollRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FastScrollRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDraw(Canvas c) {
        setupThings();
        super.onDraw(c);
    }

    private HashMap<String, Integer> getMapIndex() {
        if (getAdapter() instanceof FastScrollRecyclerViewInterface) {
            HashMap<String, Integer> index = ((FastScrollRecyclerViewInterface) getAdapter()).getMapIndex();
            if (index != null) {
                return index;
            }
        }
        return new HashMap<>();
    }

    /**
     * Rebuilds the sorted section list whenever the adapter's index changes, and places the bar
     * vertically centred at the right edge.
     */
    private void setupThings() {
        HashMap<String, Integer> index = getMapIndex();
        if (index != lastIndex || index.size() != sections.length) {
            ArrayList<String> listSection = new ArrayList<>(index.keySet());
            Collections.sort(listSection);
            sections = listSection.toArray(new String[0]);
            lastIndex = index;
        }
        float density = getResources().getDisplayMetrics().density;
        scaledWidth = indWidth * density;
        scaledHeight = indHeight * density;
        sx = getWidth() - getPaddingRight() - (float) (1.2 * scaledWidth);
        sy = (float) ((getHeight() - (scaledHeight * sections.length)) / 2.0);
    }

    private boolean isOnIndexBar(float x, float y) {
        return sections.length > 0 && x >= sx - scaledWidth && y >= sy && y <= sy + scaledHeight * sections.length;
    }

    private void scrollToSectionAt(float y) {
        int currentPosition = (int) Math.floor((y - sy) / scaledHeight);
        if (currentPosition < 0) {
            currentPosition = 0;
        }
        if (currentPosition >= sections.length) {
            currentPosition = sections.length - 1;
        }
        section = sections[currentPosition];
        showLetter = true;
        Integer positionInData = getMapIndex().get(section);
        if (positionInData == null) {
            positionInData = getMapIndex().get(section.toUpperCase());
        }
        if (positionInData != null) {
            scrollToPosition(positionInData);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!isOnIndexBar(x, y)) {
                    return super.onTouchEvent(event);
                }
                listHandler.removeCallbacksAndMessages(null);
                scrollToSectionAt(y);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!showLetter) {
                    return super.onTouchEvent(event);
                }
                if (y >= sy && y <= sy + scaledHeight * sections.length) {
                    scrollToSectionAt(y);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!showLetter) {
                    return super.onTouchEvent(event);
                }
                // The overlay letter stays for a moment after the finger leaves the bar.
                listHandler.postDelayed(() -> {
                    showLetter = false;
                    invalidate();
                }, 100);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
