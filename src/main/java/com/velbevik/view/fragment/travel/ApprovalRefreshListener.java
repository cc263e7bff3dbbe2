/*
 * Turns a swipe-down on the approval list into a refresh: it hides the empty view, shows the
 * spinner, then asks the fragment to have its host refresh trips.
 */
package com.velbevik.view.fragment.travel;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * The refresh listener handling swipe down to refresh actions.
 */
final class ApprovalRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    private final ApprovalTravelFragment fragment;

    public ApprovalRefreshListener(ApprovalTravelFragment fragmentToSet) {
        fragment = fragmentToSet;
    }

    @Override
    public final void onRefresh() {
        fragment.listView.hideEmptyView();
        fragment.refreshLayout.setRefreshing(true);
        fragment.requestRefresh();
    }
}
