/*
 * Collapses long text to three lines ending in an ellipsis, and toggles between that and the full
 * text with each tap through a click listener installed in the constructor; the only state is the
 * expanded flag.
 */
package com.vallanex.hybridui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView that shows the first lines of a long text ending in "…" and expands to the full text
 * on tap; a second tap collapses it again.
 */
public class ExpandableTextView extends AppCompatTextView {

    private static final int COLLAPSED_MAX_LINES = 3;

    private boolean expanded = false;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        // Passes the platform text view style so the view is themed like an ordinary TextView when
        // it is inflated from XML.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setEllipsize(TextUtils.TruncateAt.END);
        setMaxLines(COLLAPSED_MAX_LINES);
        setOnClickListener(v -> {
            expanded = !expanded;
            // Integer.MAX_VALUE lifts the line limit entirely: a 10-line text shows all 10 lines
            // when expanded and 3 when collapsed.
            setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_MAX_LINES);
        });
    }
}
