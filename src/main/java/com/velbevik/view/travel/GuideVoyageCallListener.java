/*
 * Click listener that passes the held GuideVoyageActivity to the static
 * onRememberShipSwitchClicked method on each tap; the view argument is unused, so one instance can
 * serve any view.
 */
package com.velbevik.view.travel;

import android.support.annotation.NonNull;
import android.view.View;

final class GuideVoyageCallListener implements View.OnClickListener {
    private final GuideVoyageActivity activity;

    /**
     * Instantiates a new listener.
     *
     * @param activity the activity
     */
    public GuideVoyageCallListener(@NonNull final GuideVoyageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        GuideVoyageActivity.onRememberShipSwitchClicked(this.activity);
    }
}
