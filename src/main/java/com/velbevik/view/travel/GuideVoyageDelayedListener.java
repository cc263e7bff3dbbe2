package com.velbevik.view.travel;

import android.support.annotation.NonNull;

/**
 * Opens the given map page later.
 */
final class GuideVoyageDelayedListener implements Runnable {
    /**
     * Held strongly, so the activity stays alive until this task runs or is removed.
     */
    private final GuideVoyageActivity activity;
    private final int page;

    /**
     * Instantiates a new Guide voyage delayed listener.
     *
     * @param activity the activity
     * @param page     the page
     */
    public GuideVoyageDelayedListener(@NonNull final GuideVoyageActivity activity,
                               final int page) {
        this.activity = activity;
        this.page = page;
    }

    @Override
    public final void run() {
        GuideVoyageActivity.restoreScrollPosition(this.activity, this.page);
    }
}
