/*
 * Opens a time picker in the dialog's child fragment manager, preset to the dialog's current
 * departure time.
 */
package com.velbevik.view.fragment.map;

import android.view.View;

import com.velbevik.view.fragment.dialog.TimePickerFragment;

import java.util.Calendar;

final class TimeClickListener implements View.OnClickListener{
    private final ScheduleRouteDialog dialog;

    public TimeClickListener(final ScheduleRouteDialog dialog){
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View clickedView) {
        final Calendar calendarTime = Calendar.getInstance();
        // A departure time of zero or less means none is set, so the picker starts at the current
        // time. Only hour and minute are passed on, so the date part is dropped.
        if (dialog.departureTime > 0) {
            calendarTime.setTimeInMillis(dialog.departureTime);
        }

        TimePickerFragment.showTimePicker(dialog.getChildFragmentManager(), calendarTime.get(Calendar.HOUR_OF_DAY), calendarTime.get(Calendar.MINUTE));
    }
}
