/*
 * Shows a month-and-year picker inside an alert dialog and reports the chosen year and month to an
 * OnDateSetListener when OK is pressed. The picker widgets come from the inflated
 * month_year_picker layout and are driven by a SimpleDatePickerDelegate. The dialog builds that
 * delegate in its constructor and later reads the current values from it, both on OK and when
 * state is saved. Min and max limits pass straight through to the same delegate, and Cancel simply
 * cancels the dialog.
 */
package com.vallanex.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.vallanex.mobileapp.R;

public class SimpleDatePickerDialog extends AlertDialog implements
        DialogInterface.OnClickListener, SimpleDatePickerDelegate.OnDateChangedListener {

    private static final String YEAR = "year";
    private static final String MONTH = "month";

    private SimpleDatePickerDelegate mSimpleDatePickerDelegate;
    private OnDateSetListener mDateSetListener;

    /**
     * Controls whether the delegate offers a month choice. It stays true unless the six-argument
     * constructor overrides it, and it is reused when state is restored.
     */
    boolean showMonth = true;

    /**
     * Builds the dialog with showMonth left at its default of true. The public four-argument
     * constructor reaches here with theme 0.
     */
    private SimpleDatePickerDialog(Context context,
                                    int theme, OnDateSetListener listner,
                                   int year, int monthOfYear) {
        super(context, theme);

        mDateSetListener = listner;

        final Context themeContext = getContext();
        final LayoutInflater inflater = LayoutInflater.from(themeContext);
        final View view = inflater.inflate(R.layout.month_year_picker, null);
        setView(view);
        // Both buttons route to this class's onClick, which tells them apart by its which
        // argument.
        setButton(BUTTON_POSITIVE, themeContext.getString(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, themeContext.getString(android.R.string.cancel),this);

        mSimpleDatePickerDelegate = new SimpleDatePickerDelegate(view);
        // The delegate reports later changes back through this dialog's onDateChanged.
        mSimpleDatePickerDelegate.init(year, monthOfYear, this, showMonth);

    }

    private SimpleDatePickerDialog(Context context,
                                    int theme, OnDateSetListener listner,
                                   int year, int monthOfYear, boolean showMonth) {
        super(context, theme);
        // Stored so that onRestoreInstanceState can re-initialise the delegate in the same month
        // mode.
        this.showMonth = showMonth;
        mDateSetListener = listner;

        final Context themeContext = getContext();
        final LayoutInflater inflater = LayoutInflater.from(themeContext);
        final View view = inflater.inflate(R.layout.month_year_picker, null);
        setView(view);
        setButton(BUTTON_POSITIVE, themeContext.getString(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, themeContext.getString(android.R.string.cancel),this);

        mSimpleDatePickerDelegate = new SimpleDatePickerDelegate(view);
        mSimpleDatePickerDelegate.init(year, monthOfYear, this, showMonth);

    }

    /**
     * Delegates with theme 0 and the default month mode.
     */
    public SimpleDatePickerDialog(Context context, OnDateSetListener listner,
                                  int year, int monthOfYear) {
        this(context, 0, listner, year, monthOfYear);
    }


    public SimpleDatePickerDialog(Context context, OnDateSetListener listner,
                                  int year, int monthOfYear, boolean showMonth) {
        this(context, 0, listner, year, monthOfYear, showMonth);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                cancel();
                break;
            case DialogInterface.BUTTON_POSITIVE:
                if(mDateSetListener != null) {
                    // The values are read from the delegate at click time, so they reflect the
                    // user's last change. With no listener, pressing OK only closes the dialog.
                    mDateSetListener.onDateSet(mSimpleDatePickerDelegate.getYear(), mSimpleDatePickerDelegate.getMonth());
                }
                break;
        }
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle bundle = super.onSaveInstanceState();
        // Saved under the keys that onRestoreInstanceState reads back.
        bundle.putInt(YEAR, mSimpleDatePickerDelegate.getYear());
        bundle.putInt(MONTH, mSimpleDatePickerDelegate.getMonth());
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        int year = savedInstanceState.getInt(YEAR);
        int month = savedInstanceState.getInt(MONTH);
        // Running init again with the saved values puts the pickers back where they were. A
        // missing key reads as 0.
        mSimpleDatePickerDelegate.init(year, month, this, showMonth);
    }

    @Override
    public void onDateChanged(int year, int month) {

    }

    /**
     * Receives the year and month read from the delegate when OK is pressed.
     */
    public interface OnDateSetListener {
        void onDateSet(int selectedYear, int selectedMonth);
    }

    public void setMinDate(long minDate)
    {
        mSimpleDatePickerDelegate.setMinDate(minDate);
    }

    public void setMaxDate(long maxDate)
    {
        mSimpleDatePickerDelegate.setMaxDate(maxDate);
    }
}
