package com.vallanex.common;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * DialogFragment around SimpleDatePickerDialog. getInstance(year) picks a year only,
 * getInstance(year, month) a month and year (zero-based month). Dates after today cannot be
 * picked. The choice is reported to the OnDateSetListener.
 */
public class SimpleDatePickerDialogFragment extends DialogFragment {

    private static final String ARG_YEAR = "year";
    private static final String ARG_MONTH = "month";
    private static final String ARG_SHOW_MONTH = "show_month";

    private SimpleDatePickerDialog.OnDateSetListener mOnDateSetListener;

    public static SimpleDatePickerDialogFragment getInstance(int year) {
        return newInstance(year, Calendar.getInstance().get(Calendar.MONTH), false);
    }

    public static SimpleDatePickerDialogFragment getInstance(int year, int month) {
        return newInstance(year, month, true);
    }

    private static SimpleDatePickerDialogFragment newInstance(int year, int month, boolean showMonth) {
        SimpleDatePickerDialogFragment fragment = new SimpleDatePickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_YEAR, year);
        args.putInt(ARG_MONTH, month);
        args.putBoolean(ARG_SHOW_MONTH, showMonth);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnDateSetListener(SimpleDatePickerDialog.OnDateSetListener onDateSetListener) {
        mOnDateSetListener = onDateSetListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        Calendar now = Calendar.getInstance();
        int year = args.getInt(ARG_YEAR, now.get(Calendar.YEAR));
        int month = args.getInt(ARG_MONTH, now.get(Calendar.MONTH));
        boolean showMonth = args.getBoolean(ARG_SHOW_MONTH, true);

        SimpleDatePickerDialog dialog = new SimpleDatePickerDialog(requireActivity(),
                (selectedYear, selectedMonth) -> {
                    SimpleDatePickerDialog.OnDateSetListener listener = mOnDateSetListener;
                    if (listener == null && getParentFragment() instanceof SimpleDatePickerDialog.OnDateSetListener) {
                        listener = (SimpleDatePickerDialog.OnDateSetListener) getParentFragment();
                    } else if (listener == null && getActivity() instanceof SimpleDatePickerDialog.OnDateSetListener) {
                        listener = (SimpleDatePickerDialog.OnDateSetListener) getActivity();
                    }
                    if (listener != null) {
                        listener.onDateSet(selectedYear, selectedMonth);
                    }
                }, year, month, showMonth);
        dialog.setMaxDate(now.getTimeInMillis());
        return dialog;
    }
}
