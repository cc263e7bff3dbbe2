/*
 * Click listener that closes the ExpenseEditDialog it was built with, attached to that dialog's
 * back button.
 */
package com.velbevik.view.fragment.expense;

import android.view.View;

final class ExpenseDismissListener implements View.OnClickListener {
    private final ExpenseEditDialog dialog;

    public ExpenseDismissListener(ExpenseEditDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
