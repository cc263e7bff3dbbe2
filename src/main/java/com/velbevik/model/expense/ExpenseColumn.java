/*
 * Enumerates the expense columns and ties each one to its string resource label.
 */
package com.velbevik.model.expense;

import ar.gob.buenosaires.baturismo.R;

public enum ExpenseColumn {
    DATE(R.string.Date),
    PAYMENT_METHOD(R.string.Payment_method),
    CURRENCY(R.string.Currency),
    TYPE(R.string.Type);

    public final int labelRes;

    ExpenseColumn(int labelRes) {
        this.labelRes = labelRes;
    }

    /**
     * Reverse lookup by label resource; an unknown id falls back to DATE rather than null.
     */
    public static ExpenseColumn fromLabelRes(int labelRes) {
        for (final ExpenseColumn column : values()) {
            if (column.labelRes == labelRes) {
                return column;
            }
        }
        return DATE;
    }
}
