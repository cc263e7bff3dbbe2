/*
 * Closes the given expense report fragment by calling its dismiss method whenever the attached
 * view is clicked.
 */
package com.velbevik.view.fragment.expense;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {

    private final ExpenseReportFragment owner;

    public DismissClickListener(ExpenseReportFragment owner) {

        this.owner = owner;
    }

    @Override
    public void onClick(View view) {

        this.owner.dismiss();
    }
}
