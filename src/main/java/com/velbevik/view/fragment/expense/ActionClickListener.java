/*
 * Forwards a click on its view to ExpenseReportFragment.addExpense for the fragment given at
 * construction.
 */
package com.velbevik.view.fragment.expense;

import android.view.View;

final class ActionClickListener implements View.OnClickListener {

    private final ExpenseReportFragment owner;

    public ActionClickListener(ExpenseReportFragment owner) {

        this.owner = owner;
    }

    @Override
    public void onClick(View view) {

        ExpenseReportFragment.addExpense(this.owner);
    }
}
