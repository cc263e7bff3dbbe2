/*
 * Forwards a click on its view to LoadTripActivity.restartTripLoader, passing the activity it was
 * built with.
 */
package com.velbevik.view.trip;

import android.view.View;

final class LoadTripClickListener implements View.OnClickListener {
    private final LoadTripActivity activity;

    public LoadTripClickListener(LoadTripActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        LoadTripActivity.restartTripLoader(activity);
    }
}
