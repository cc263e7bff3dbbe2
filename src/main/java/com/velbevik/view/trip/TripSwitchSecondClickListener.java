/*
 * Forwards a click to TripActivitySwitchActivity.startReorder, passing the activity captured at
 * construction; the clicked view is ignored.
 */
package com.velbevik.view.trip;

import android.view.View;

final class TripSwitchSecondClickListener implements View.OnClickListener {
    private final TripActivitySwitchActivity activity;

    public TripSwitchSecondClickListener(TripActivitySwitchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        TripActivitySwitchActivity.startReorder(activity);
    }
}
