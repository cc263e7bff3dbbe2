/*
 * Forwards a click to ExpenseFragment.showPaymentMethodPicker for the fragment given to the
 * constructor, which opens the payment picker; the clicked view is ignored.
 */
package com.velbevik.view.fragment.expense;

import android.view.View;

final class PaymentMethodClickListener implements android.view.View.OnClickListener {
    private final ExpenseFragment fragment;

    public PaymentMethodClickListener(ExpenseFragment expenseFragment) {
        this.fragment = expenseFragment;
    }

    @Override
    public final void onClick(View view) {
        ExpenseFragment.showPaymentMethodPicker(this.fragment);
    }
}
