/*
 * Click listener that hands the held GuideLoadVoyageActivity to the static
 * GuideLoadVoyageActivity.openAddTravel on each tap, so navigation starts from that activity
 * rather than from the clicked view.
 */
package com.velbevik.view.travel;

import android.support.annotation.NonNull;
import android.view.View;

final class GuideLoadRetryListener implements View.OnClickListener {
    private final GuideLoadVoyageActivity activity;

    /**
     * Instantiates a new listener.
     *
     * @param activity the activity
     */
    public GuideLoadRetryListener(@NonNull final GuideLoadVoyageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        GuideLoadVoyageActivity.openAddTravel(this.activity);
    }
}
