/*
 * Click listener that calls the static GuideVoyageActivity.showAddOptions with the held activity
 * whenever its view is tapped, ignoring which view fired the click.
 */
package com.velbevik.view.travel;

import android.support.annotation.NonNull;
import android.view.View;

final class GuideVoyageEditListener implements View.OnClickListener {
    private final GuideVoyageActivity activity;

    /**
     * Instantiates a new listener.
     *
     * @param activity the activity
     */
    public GuideVoyageEditListener(@NonNull final GuideVoyageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        GuideVoyageActivity.showAddOptions(this.activity);
    }
}
