/*
 * Runs on the UI thread after ordering finishes: while the activity is still available, it sends
 * an itinerary Order tracking event, removes the loading dialog, calls BaseDialog.reportNegative
 * for the reorder dialog and closes it.
 */
package com.velbevik.view.trip.dialog;

import com.velbevik.tools.EventParamsBuilder;
import com.velbevik.tools.TrackingHelper;
import com.velbevik.view.fragment.dialog.BaseDialog;

final class ReorderDialogRunnable implements Runnable {
    private final ReorderDialog owner;

    public ReorderDialogRunnable(ReorderDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (!owner.isActivityUnavailable()) {
            owner.getContext();
            new EventParamsBuilder().putString("item_category", "itinerary").putString("action", "order");
            TrackingHelper.sendEvent("Itinerary", "Order", "", true, false, owner.getContext());
            BaseDialog.dismissTag(owner.getActivity().getSupportFragmentManager(), "loading");
            BaseDialog.reportNegative(owner);
            owner.dismiss();
        }
    }
}
