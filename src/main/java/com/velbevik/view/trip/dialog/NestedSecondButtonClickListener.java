/*
 * Click handler that forwards to TripItineraryHelper.onDeleteClick with the owning helper
 * instance; the clicked view itself is not used.
 */
package com.velbevik.view.trip.dialog;

import android.view.View;

final class NestedSecondButtonClickListener implements View.OnClickListener {
    private final TripItineraryHelper owner;

    public NestedSecondButtonClickListener(TripItineraryHelper owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        TripItineraryHelper.onDeleteClick(owner);
    }
}
