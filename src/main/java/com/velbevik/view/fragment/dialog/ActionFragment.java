/*
 * Builds a DatePickerDialog from fragment arguments and reports the chosen date once, in epoch
 * millis, to the first ActionListener it finds.
 */
package com.velbevik.view.fragment.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Date picker opened by AppNavigator.showDatePickerWithRange. Arguments: KY_d (initial millis),
 * KY_IS_FIRST_DAY, auto_validate (a change of date is taken at once), minDate and maxDate (-1 for
 * no limit). The picked date goes to the parent fragment's or the activity's ActionListener.
 */
public class ActionFragment extends BaseDialog implements DatePickerDialog.OnDateSetListener {

    /** Receives the picked date (millis) and the KY_IS_FIRST_DAY flag it was opened with. */
    public interface ActionListener {
        void onDateSelected(long date, boolean isFirstDay);
    }

    /**
     * Set on the first report, so a date is delivered at most once per instance even when both the
     * change listener and the dialog's set callback fire.
     */
    private boolean reported;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        final Calendar calendar = Calendar.getInstance();
        final long initial = args.getLong("KY_d", -1L);
        // An initial value of 0 or less, the -1 default included, opens on today.
        if (initial > 0) {
            calendar.setTimeInMillis(initial);
        }
        final DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        final DatePicker picker = dialog.getDatePicker();
        final long minDate = args.getLong("minDate", -1L);
        final long maxDate = args.getLong("maxDate", -1L);
        // -1 means no bound, so only other values are applied.
        if (minDate != -1L) {
            picker.setMinDate(minDate);
        }
        if (maxDate != -1L) {
            picker.setMaxDate(maxDate);
        }
        if (args.getBoolean("auto_validate", false)) {
            // init keeps the current date and adds a change listener; with auto_validate each
            // change reports the date and closes the dialog.
            picker.init(picker.getYear(), picker.getMonth(), picker.getDayOfMonth(), new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker view, int year, int month, int day) {
                    onDateSet(view, year, month, day);
                    dismiss();
                }
            });
        }
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        if (reported) {
            return;
        }
        reported = true;
        final Calendar calendar = Calendar.getInstance();
        final long initial = getArguments().getLong("KY_d", -1L);
        if (initial > 0) {
            // keeps the time of day of the initial date
            calendar.setTimeInMillis(initial);
        }
        // Only year, month (0-based, as the picker gives it) and day change; with no initial date
        // the time of day is the current one.
        calendar.set(year, month, dayOfMonth);
        final long date = calendar.getTimeInMillis();
        final boolean isFirstDay = getArguments().getBoolean("KY_IS_FIRST_DAY");
        // The parent fragment is asked first, then the activity; when neither implements
        // ActionListener the date goes nowhere.
        if (getParentFragment() instanceof ActionListener) {
            ((ActionListener) getParentFragment()).onDateSelected(date, isFirstDay);
        } else if (getActivity() instanceof ActionListener) {
            ((ActionListener) getActivity()).onDateSelected(date, isFirstDay);
        }
    }
}
