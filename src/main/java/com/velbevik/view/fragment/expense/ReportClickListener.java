/*
 * Forwards a click to ExpenseReportFragment.emailReport, passing the fragment that was supplied
 * when this listener was built.
 */
package com.velbevik.view.fragment.expense;

import android.view.View;

final class ReportClickListener implements View.OnClickListener {

    private final ExpenseReportFragment owner;

    public ReportClickListener(ExpenseReportFragment owner) {

        this.owner = owner;
    }

    @Override
    public void onClick(View view) {

        ExpenseReportFragment.emailReport(this.owner);
    }
}
