package com.vallanex.common;

import android.view.View;
import android.widget.NumberPicker;

import com.vallanex.mobileapp.R;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Month/year picking over the two NumberPickers of R.layout.month_year_picker. The month is
 * zero-based, as in Calendar. The month picker can be hidden for a year-only picker.
 */
public class SimpleDatePickerDelegate {

    public interface OnDateChangedListener {
        void onDateChanged(int year, int month);
    }

    private static final int DEFAULT_START_YEAR = 1900;
    private static final int DEFAULT_END_YEAR = 2100;

    private final NumberPicker mMonthPicker;
    private final NumberPicker mYearPicker;
    private final String[] mShortMonths;

    private final Calendar mMinDate = Calendar.getInstance();
    private final Calendar mMaxDate = Calendar.getInstance();
    private int mYear;
    private int mMonth;

    private OnDateChangedListener mOnDateChangedListener;

    public SimpleDatePickerDelegate(View root) {
        mMonthPicker = root.findViewById(R.id.month_picker);
        mYearPicker = root.findViewById(R.id.year_picker);
        mShortMonths = Arrays.copyOf(new DateFormatSymbols().getShortMonths(), 12);

        mMinDate.set(DEFAULT_START_YEAR, Calendar.JANUARY, 1);
        mMaxDate.set(DEFAULT_END_YEAR, Calendar.DECEMBER, 31);

        Calendar now = Calendar.getInstance();
        mYear = now.get(Calendar.YEAR);
        mMonth = now.get(Calendar.MONTH);

        mMonthPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mYearPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        mMonthPicker.setOnValueChangedListener((picker, oldVal, newVal) -> setDate(mYear, newVal, true));
        mYearPicker.setOnValueChangedListener((picker, oldVal, newVal) -> setDate(newVal, mMonth, true));
    }

    public void init(int year, int month, OnDateChangedListener onDateChangedListener, boolean showMonth) {
        mOnDateChangedListener = onDateChangedListener;
        mMonthPicker.setVisibility(showMonth ? View.VISIBLE : View.GONE);
        setDate(year, month, false);
    }

    public int getYear() {
        return mYear;
    }

    public int getMonth() {
        return mMonth;
    }

    public void setMinDate(long minDate) {
        mMinDate.setTimeInMillis(minDate);
        setDate(mYear, mMonth, false);
    }

    public void setMaxDate(long maxDate) {
        mMaxDate.setTimeInMillis(maxDate);
        setDate(mYear, mMonth, false);
    }

    /** Sets the date, kept between the min and max dates, and refreshes both pickers. */
    private void setDate(int year, int month, boolean notify) {
        int minYear = mMinDate.get(Calendar.YEAR);
        int maxYear = mMaxDate.get(Calendar.YEAR);
        int value = year * 12 + month;
        int min = minYear * 12 + mMinDate.get(Calendar.MONTH);
        int max = maxYear * 12 + mMaxDate.get(Calendar.MONTH);
        value = Math.max(min, Math.min(max, value));
        mYear = value / 12;
        mMonth = value % 12;

        int minMonth = mYear == minYear ? mMinDate.get(Calendar.MONTH) : 0;
        int maxMonth = mYear == maxYear ? mMaxDate.get(Calendar.MONTH) : 11;
        mMonthPicker.setDisplayedValues(null);
        mMonthPicker.setMinValue(minMonth);
        mMonthPicker.setMaxValue(maxMonth);
        mMonthPicker.setDisplayedValues(Arrays.copyOfRange(mShortMonths, minMonth, maxMonth + 1));
        mMonthPicker.setValue(mMonth);
        mMonthPicker.setWrapSelectorWheel(false);

        mYearPicker.setMinValue(minYear);
        mYearPicker.setMaxValue(maxYear);
        mYearPicker.setValue(mYear);
        mYearPicker.setWrapSelectorWheel(false);

        if (notify && mOnDateChangedListener != null) {
            mOnDateChangedListener.onDateChanged(mYear, mMonth);
        }
    }
}
