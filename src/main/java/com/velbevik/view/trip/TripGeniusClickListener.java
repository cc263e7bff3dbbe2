/*
 * Forwards any click on its view to TripGeniusActivity.showAccommodationChoice, passing the
 * activity it was built with.
 */
package com.velbevik.view.trip;

import android.view.View;

final class TripGeniusClickListener implements View.OnClickListener {
    private final TripGeniusActivity activity;

    public TripGeniusClickListener(TripGeniusActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        TripGeniusActivity.showAccommodationChoice(activity);
    }
}
