package com.velbevik.view.fragment.trip.userreview;

import android.support.v4.widget.SwipeRefreshLayout;

import com.velbevik.dao.services.AutoSyncLauncher;

final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    private final UserReviewListFragment fragment;

    RefreshListener(final UserReviewListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        AutoSyncLauncher.requestExtendedSync(fragment.getContext());
    }
}
