/*
 * Click listener that sends taps to the held GuideVoyageActivity's onBackAction, so this button
 * shares the activity's own back handling; the clicked view is never read.
 */
package com.velbevik.view.travel;

import android.support.annotation.NonNull;
import android.view.View;

final class GuideVoyageBackListener implements View.OnClickListener {
    private final GuideVoyageActivity activity;

    /**
     * Instantiates a new listener.
     *
     * @param activity the activity
     */
    public GuideVoyageBackListener(@NonNull final GuideVoyageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        this.activity.onBackAction();
    }
}
