/*
 * Forwards a click to TripActivitySwitchActivity.showDayChooser, passing the activity captured at
 * construction; the clicked view is ignored.
 */
package com.velbevik.view.trip;

import android.view.View;

final class TripSwitchThirdClickListener implements View.OnClickListener {
    private final TripActivitySwitchActivity activity;

    public TripSwitchThirdClickListener(TripActivitySwitchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        TripActivitySwitchActivity.showDayChooser(activity);
    }
}
