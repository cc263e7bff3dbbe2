/*
 * Value holder for one expense category or payment mode; the constructor sets only id.
 */
package com.velbevik.model.expense;

public final class ExpenseOption {
    public int id;
    public String name;
    public boolean active;
    public String code;
    public String symbol;

    public ExpenseOption(int id) {
        this.id = id;
    }
}
