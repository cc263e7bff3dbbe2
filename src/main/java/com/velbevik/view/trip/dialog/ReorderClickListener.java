/*
 * Handles the re-order button. It first shows a wait dialog, then starts ordering from an accepted
 * current location or from the accommodation option. If no location is accepted, it asks for a
 * fresh one. When neither starting option applies, it closes the loading dialog and the reorder
 * dialog itself.
 */
package com.velbevik.view.trip.dialog;

import android.view.View;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.dao.TripDao;
import com.velbevik.location.LocationCache;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.fragment.dialog.BaseDialog;

final class ReorderClickListener implements View.OnClickListener {
    private final ReorderDialog owner;

    public ReorderClickListener(ReorderDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View originalView) {
        AppNavigator.showInfoDialog(owner.getActivity().getSupportFragmentManager(), owner.getString(R.string.Cancel),
                owner.getString(R.string.Please_wait_while_we_re_order_your_trip_itinerary), R.string.Please_wait_while_we_re_order_your_trip_itinerary);
        // The second toggle means starting from the device location; a fresh location from
        // LocationCache is tried before asking the activity for one, and is kept on the dialog for
        // the ordering task.
        if (owner.startingToggles.isSecondChecked()) {
            if (owner.startLocation == null) {
                owner.startLocation = LocationCache.getInstance().getFreshLocation();
            }
            if (owner.startLocation != null && ((BaseMtripActivity) owner.getActivity()).checkArrival(owner.startLocation, TripDao.getInstance(owner.getContext()), false)) {
                owner.startOrderTask();
                return;
            } else {
                // Without an accepted location, this hands over to requestCurrentLocation, whose
                // result arrives in onLocationResult.
                owner.requestCurrentLocation(R.id.reOrderBtn, true);
                return;
            }
        }
        // Reached only when the second toggle is off; the first option is enabled by
        // onActivityCreated only when the current day has an accommodation.
        if (owner.startingToggles.isFirstEnabled()) {
            owner.startOrderTask();
            return;
        }
        // No ordering will run, so the dialog under the loading tag is dismissed together with
        // this one.
        BaseDialog.dismissTag(owner.getActivity().getSupportFragmentManager(), "loading");
        owner.dismiss();
    }
}
