/*
 * Pull-to-refresh callback for a SwipeRefreshLayout that forwards every refresh gesture to the
 * held GuideVoyageActivity's own onRefresh, keeping all refresh logic inside the activity.
 */
package com.velbevik.view.travel;

import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;

final class GuideVoyageRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final GuideVoyageActivity activity;

    /**
     * Instantiates a new listener.
     *
     * @param activity the activity
     */
    public GuideVoyageRefreshListener(@NonNull final GuideVoyageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRefresh() {
        this.activity.onRefresh();
    }
}
