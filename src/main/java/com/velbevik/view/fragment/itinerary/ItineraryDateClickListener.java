/*
 * Click handler that holds the itinerary date dialog and its date picker fragment and, on click,
 * hands both to ItineraryDateDialog.createItinerary, which saves the picked dates to the current
 * trip.
 */
package com.velbevik.view.fragment.itinerary;

import android.view.View;

import com.velbevik.view.component.calendar.TowDateFragment;

final class ItineraryDateClickListener implements View.OnClickListener {

    private final ItineraryDateDialog dialog;
    private final TowDateFragment dateFragment;

    public ItineraryDateClickListener(ItineraryDateDialog dialog, TowDateFragment dateFragment) {
        this.dialog = dialog;
        this.dateFragment = dateFragment;
    }

    @Override
    public final void onClick(View v) {
        ItineraryDateDialog.createItinerary(dialog, dateFragment);
    }

}
