// Stand-in for MaterialDateRangePicker (borax12; not served by any registry): only the members the app calls.
// Shows a plain framework date picker; the chosen date is reported as both start and end of the range.
package com.borax12.materialdaterangepicker.date;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

@SuppressWarnings("deprecation")
public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth,
                       int yearEnd, int monthOfYearEnd, int dayOfMonthEnd);
    }

    private OnDateSetListener callback;
    private int year;
    private int monthOfYear;
    private int dayOfMonth;

    public static DatePickerDialog newInstance(OnDateSetListener callback, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.callback = callback;
        dialog.year = year;
        dialog.monthOfYear = monthOfYear;
        dialog.dayOfMonth = dayOfMonth;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new android.app.DatePickerDialog(getActivity(), (picker, y, m, d) -> {
            if (callback != null) {
                // The library's own dialog has a second tab for picking a separate end date; here
                // the picked date is passed twice, so every range is one day.
                callback.onDateSet(this, y, m, d, y, m, d);
            }
        }, year, monthOfYear, dayOfMonth);
    }
}
