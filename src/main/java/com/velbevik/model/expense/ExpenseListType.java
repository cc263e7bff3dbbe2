/*
 * Lists the two expense option lists, each paired with a fixed string key returned by getKey.
 */
package com.velbevik.model.expense;

public enum ExpenseListType {
    PAYMENT_METHOD("payment_modes"),
    EXPENSE_CATEGORIES("expense_categories");

    private final String key;

    ExpenseListType(String key) {
        this.key = key;
    }

    public final String getKey() {
        return key;
    }
}
