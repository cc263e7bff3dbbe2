/*
 * Posted to the UI thread when a location request yields nothing; it removes the dialog tagged
 * loading unless the owning activity is no longer available.
 */
package com.velbevik.view.trip.dialog;

import com.velbevik.view.fragment.dialog.BaseDialog;

final class ReorderLoadingRunnable implements Runnable {
    private final ReorderDialog owner;

    public ReorderLoadingRunnable(ReorderDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (!owner.isActivityUnavailable()) {
            BaseDialog.dismissTag(owner.getActivity().getSupportFragmentManager(), "loading");
        }
    }
}
