/*
 * Forwards a click to ExpenseFragment.showCategoryPicker for the fragment given to the
 * constructor, which opens the category picker; the clicked view is ignored.
 */
package com.velbevik.view.fragment.expense;

import android.view.View;

final class CategoryClickListener implements android.view.View.OnClickListener {
    private final ExpenseFragment fragment;

    public CategoryClickListener(ExpenseFragment expenseFragment) {
        this.fragment = expenseFragment;
    }

    @Override
    public final void onClick(View view) {
        ExpenseFragment.showCategoryPicker(this.fragment);
    }
}
