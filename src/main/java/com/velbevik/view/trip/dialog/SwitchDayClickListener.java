/*
 * On click, swaps the trip's current day with the day at the calendar's display position by
 * starting a SwitchDayAsyncTask with both numbers.
 */
package com.velbevik.view.trip.dialog;

import android.view.View;

final class SwitchDayClickListener implements View.OnClickListener {
    private final SwitchDayDialog owner;

    public SwitchDayClickListener(SwitchDayDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        int dayNumber = owner.trip.currentDayNumber;
        int period = owner.calendarFragment.getDisplayPosition();
        new SwitchDayAsyncTask(owner, dayNumber, period).execute(new Void[0]);
    }
}
