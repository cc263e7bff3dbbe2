/*
 * Performs the re-ordering off the UI thread by creating a DayPlanner for the current trip. The
 * planner starts either from the day's accommodation or from the dialog's start location, and the
 * dialog's finish runnable is then posted to the UI thread.
 */
package com.velbevik.view.trip.dialog;

import com.velbevik.dao.TripDao;
import com.velbevik.itinerary.DayPlanner;
import com.velbevik.model.Poi;
import com.velbevik.model.Trip;
import com.velbevik.tools.AppState;
import org.mapsforge.core.model.GeoPoint;

final class ReorderTaskRunnable implements Runnable {
    private final ReorderDialog owner;

    public ReorderTaskRunnable(ReorderDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Trip currentTrip = Trip.getCurrent(TripDao.getInstance(owner.getContext()));
        // Start from the accommodation when chosen or when no location is known, else from the current location
        if (AppState.getState(owner.getContext()).accommodationEnabled && ((owner.startingToggles != null && owner.startingToggles.isFirstChecked()) || owner.startLocation == null)) {
            Poi startingPoi =
                    Poi.loadAccommodation(currentTrip.currentDayNumber, currentTrip.rowId, false, TripDao.getInstance(owner.getContext()));
            new DayPlanner(owner.getContext(), currentTrip, TripDao.getInstance(owner.getContext()), startingPoi);
        } else if (owner.startLocation != null) {
            GeoPoint startPoint = new GeoPoint(owner.startLocation);
            new DayPlanner(owner.getContext(), currentTrip, TripDao.getInstance(owner.getContext()), startPoint);
        }
        // The finish runnable touches views, so it goes through runOnUiThread and is skipped once
        // the activity is unavailable.
        if (owner.orderAndDismissRunnable != null && !owner.isActivityUnavailable()) {
            owner.getActivity().runOnUiThread(owner.orderAndDismissRunnable);
        }
    }
}
