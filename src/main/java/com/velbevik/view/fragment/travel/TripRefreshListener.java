/*
 * Swipe-to-refresh handler for TripListFragment: it hides the list's empty view, keeps the spinner
 * on, and asks the host to refresh through the fragment's package-private members.
 */
package com.velbevik.view.fragment.travel;

import android.support.v4.widget.SwipeRefreshLayout;

final class TripRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final TripListFragment fragment;

    public TripRefreshListener(TripListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        fragment.recyclerView.hideEmptyView();
        fragment.refreshLayout.setRefreshing(true);
        fragment.notifyParentRefresh();
    }
}
