/*
 * An AppCompatButton carrying two public fields, a categoryDb string and an allTB flag, reset to
 * empty and false by both constructors and changeable through setters or directly.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class ItemPopUpButton extends AppCompatButton {
    public String categoryDb;
    public boolean allTB;

    public ItemPopUpButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        resetFields();
    }

    /**
     * Starts categoryDb as an empty string rather than null.
     */
    private void resetFields() {
        categoryDb = "";
        allTB = false;
    }

    public ItemPopUpButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        resetFields();
    }

    public void setCategoryDb(String categoryDb) {
        this.categoryDb = categoryDb;
    }

    public void setAllTB(boolean allTB) {
        this.allTB = allTB;
    }
}
