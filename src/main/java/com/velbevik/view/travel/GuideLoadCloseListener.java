/*
 * Click listener that closes the held GuideLoadVoyageActivity by calling its finish method on
 * every tap. It ignores which view was clicked and keeps a strong reference to the activity for
 * its whole lifetime.
 */
package com.velbevik.view.travel;

import android.support.annotation.NonNull;
import android.view.View;

final class GuideLoadCloseListener implements View.OnClickListener {
    private final GuideLoadVoyageActivity activity;

    /**
     * Instantiates a new listener.
     *
     * @param activity the activity
     */
    public GuideLoadCloseListener(@NonNull final GuideLoadVoyageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        this.activity.finish();
    }
}
