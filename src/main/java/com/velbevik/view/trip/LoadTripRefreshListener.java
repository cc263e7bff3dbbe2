/*
 * Forwards a SwipeRefreshLayout refresh gesture to LoadTripActivity.refreshTrips, passing the
 * activity it was built with.
 */
package com.velbevik.view.trip;

import android.support.v4.widget.SwipeRefreshLayout;

final class LoadTripRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final LoadTripActivity activity;

    public LoadTripRefreshListener(LoadTripActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRefresh() {
        LoadTripActivity.refreshTrips(activity);
    }
}
