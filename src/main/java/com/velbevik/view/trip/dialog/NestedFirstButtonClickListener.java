/*
 * Click handler that forwards to the static TripItineraryHelper.onDirectionClick with the helper
 * instance captured at construction; the clicked view is ignored.
 */
package com.velbevik.view.trip.dialog;

import android.view.View;

final class NestedFirstButtonClickListener implements View.OnClickListener {
    private final TripItineraryHelper owner;

    public NestedFirstButtonClickListener(TripItineraryHelper owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        TripItineraryHelper.onDirectionClick(owner);
    }
}
