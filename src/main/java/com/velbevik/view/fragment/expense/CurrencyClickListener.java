/*
 * Forwards a click to ExpenseFragment.showCurrencyPicker for the fragment given to the
 * constructor, which opens the currency list; the clicked view is ignored.
 */
package com.velbevik.view.fragment.expense;

import android.view.View;

final class CurrencyClickListener implements android.view.View.OnClickListener {
    private final ExpenseFragment fragment;

    public CurrencyClickListener(ExpenseFragment expenseFragment) {
        this.fragment = expenseFragment;
    }

    @Override
    public final void onClick(View view) {
        ExpenseFragment.showCurrencyPicker(this.fragment);
    }
}
