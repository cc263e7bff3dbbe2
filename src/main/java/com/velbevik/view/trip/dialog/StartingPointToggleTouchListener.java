/*
 * Handles touches on the location toggle of the reorder dialog. With an accepted cached location,
 * it selects the location option right away and stores 1 in U_ORDER_STARTING_POINT. Otherwise it
 * asks for the current location, whose answer arrives in ReorderDialog.onLocationResult under
 * R.id.secondTB.
 */
package com.velbevik.view.trip.dialog;

import android.view.MotionEvent;
import android.view.View;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.TripDao;
import com.velbevik.location.LocationCache;
import com.velbevik.tools.AppPreferences;
import com.velbevik.view.BaseMtripActivity;

final class StartingPointToggleTouchListener implements View.OnTouchListener {
    private final ReorderDialog owner;

    public StartingPointToggleTouchListener(ReorderDialog owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (owner.startLocation == null) {
            owner.startLocation = LocationCache.getInstance().getFreshLocation();
        }
        if (owner.startLocation != null && ((BaseMtripActivity) owner.getActivity()).checkArrival(owner.startLocation, TripDao.getInstance(owner.getContext()), false)) {
            owner.startingToggles.setFirstChecked(false);
            AppPreferences.setInt(owner.getContext(), "U_ORDER_STARTING_POINT", 1);
        } else {
            owner.requestCurrentLocation(R.id.secondTB, true);
        }
        // Returning true consumes the touch, so the toggle does not flip through its own click
        // handling; its state is set through the toggles instead.
        return true;
    }
}
