/*
 * Forwards a click on its view to TripActivitySwitchActivity.openMap, passing the activity
 * captured at construction; the view argument is ignored.
 */
package com.velbevik.view.trip;

import android.view.View;

final class TripSwitchFirstClickListener implements View.OnClickListener {
    private final TripActivitySwitchActivity activity;

    public TripSwitchFirstClickListener(TripActivitySwitchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        TripActivitySwitchActivity.openMap(activity);
    }
}
