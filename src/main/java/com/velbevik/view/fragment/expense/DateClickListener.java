/*
 * Forwards a click to ExpenseFragment.showDatePicker for the fragment given to the constructor,
 * which opens the date picker; the clicked view is ignored.
 */
package com.velbevik.view.fragment.expense;

import android.view.View;

final class DateClickListener implements android.view.View.OnClickListener {
    private final ExpenseFragment fragment;

    public DateClickListener(ExpenseFragment expenseFragment) {
        this.fragment = expenseFragment;
    }

    @Override
    public final void onClick(View view) {
        ExpenseFragment.showDatePicker(this.fragment);
    }
}
