/*
 * Forwards a click to ExpenseReportFragment.sortByNextColumn, passing the fragment that was
 * supplied when this listener was built.
 */
package com.velbevik.view.fragment.expense;

import android.view.View;

final class ButtonClickListener implements View.OnClickListener {

    private final ExpenseReportFragment owner;

    public ButtonClickListener(ExpenseReportFragment owner) {

        this.owner = owner;
    }

    @Override
    public void onClick(View view) {

        ExpenseReportFragment.sortByNextColumn(this.owner);
    }
}
