/*
 * Click listener that calls the static GuideVoyageActivity.openDirectionsToShip with the held
 * activity on every tap; the clicked view is never consulted.
 */
package com.velbevik.view.travel;

import android.support.annotation.NonNull;
import android.view.View;

final class GuideVoyageWebListener implements View.OnClickListener {
    private final GuideVoyageActivity activity;

    /**
     * Instantiates a new listener.
     *
     * @param activity the activity
     */
    public GuideVoyageWebListener(@NonNull final GuideVoyageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        GuideVoyageActivity.openDirectionsToShip(this.activity);
    }
}
