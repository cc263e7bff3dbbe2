/*
 * Starts ExpenseReportFragment.syncExpenses for the owning fragment each time the user pulls the
 * attached SwipeRefreshLayout to refresh.
 */
package com.velbevik.view.fragment.expense;

import android.support.v4.widget.SwipeRefreshLayout;

final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    private final ExpenseReportFragment owner;

    public RefreshListener(ExpenseReportFragment owner) {

        this.owner = owner;
    }

    @Override
    public void onRefresh() {

        ExpenseReportFragment.syncExpenses(this.owner);
    }
}
