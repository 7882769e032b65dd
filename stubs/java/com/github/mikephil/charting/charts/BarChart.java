// Stand-in for MPAndroidChart (not served by any registry): only the members the app calls.
// The app only inflates it from a layout, so it is a plain empty View.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class BarChart extends View {

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
