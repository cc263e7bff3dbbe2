/*
 * Success callback for a Play services Task that yields a Location. It forwards the result,
 * together with the held activity, to the static GuideVoyageActivity.onLastLocation. Per the Tasks
 * API, only successful completions reach this listener.
 */
package com.velbevik.view.travel;

import android.location.Location;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnSuccessListener;

final class GuideVoyageLocationListener implements OnSuccessListener<Location> {
    private final GuideVoyageActivity activity;

    /**
     * Instantiates a new listener.
     *
     * @param activity the activity
     */
    public GuideVoyageLocationListener(@NonNull final GuideVoyageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(final Location location) {
        GuideVoyageActivity.onLastLocation(this.activity, location);
    }
}
