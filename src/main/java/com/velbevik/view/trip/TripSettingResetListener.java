/*
 * Opens DeleteTripDialog when its view is clicked, passing the setting activity's support fragment
 * manager and its application context.
 */
package com.velbevik.view.trip;

import android.view.View;

import com.velbevik.view.trip.dialog.DeleteTripDialog;

final class TripSettingResetListener implements View.OnClickListener {
    private final TripSettingActivity activity;

    public TripSettingResetListener(TripSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        DeleteTripDialog.showDeleteDialog(activity.getSupportFragmentManager(), activity.getApplicationContext());
    }
}
