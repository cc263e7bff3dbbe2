/*
 * Cancels the scheduled cruise alarm when a click leaves the dialog's reminder switch unchecked. A
 * checked switch is left alone, since the alarm is scheduled after the dialog's save succeeds.
 */
package com.velbevik.view.fragment.map;

import android.view.View;

import com.velbevik.services.CruiseReceiver;

final class ReminderClickListener implements View.OnClickListener{
    private final ScheduleRouteDialog dialog;

    public ReminderClickListener(final ScheduleRouteDialog dialog){
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        if(!dialog.reminderSwitch.isChecked()){
            // Unregister receiver
            CruiseReceiver.cancelCruiseAlarm(dialog.getContext());
        }
    }
}
