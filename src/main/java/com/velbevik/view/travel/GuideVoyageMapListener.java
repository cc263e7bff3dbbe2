/*
 * Click listener that passes the held GuideVoyageActivity to the static onRememberShipClicked
 * method each time its view is tapped; the clicked view is ignored.
 */
package com.velbevik.view.travel;

import android.support.annotation.NonNull;
import android.view.View;

final class GuideVoyageMapListener implements View.OnClickListener {
    private final GuideVoyageActivity activity;

    /**
     * Instantiates a new listener.
     *
     * @param activity the activity
     */
    public GuideVoyageMapListener(@NonNull final GuideVoyageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        GuideVoyageActivity.onRememberShipClicked(this.activity);
    }
}
