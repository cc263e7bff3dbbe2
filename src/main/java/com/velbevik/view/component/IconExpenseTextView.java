/*
 * An AppCompatTextView that sets the expenses font from FontManager in each of its three
 * constructors, right after the superclass constructor runs.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.velbevik.tools.FontManager;

public class IconExpenseTextView extends AppCompatTextView {
    public IconExpenseTextView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        applyFont();
    }

    /**
     * The font lookup gets the application context rather than the view's own context.
     */
    private void applyFont() {
        setTypeface(FontManager.getExpensesFont(getContext().getApplicationContext()));
    }

    public IconExpenseTextView(Context context, AttributeSet attr) {
        super(context, attr);
        applyFont();
    }

    public IconExpenseTextView(Context context) {
        super(context);
        applyFont();
    }
}
