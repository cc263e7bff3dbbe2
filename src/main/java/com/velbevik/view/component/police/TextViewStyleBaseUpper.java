/*
 * A styled text view that stores every text it is given in upper case, using the rules of the
 * device's default locale.
 */
package com.velbevik.view.component.police;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;

import java.util.Locale;

public class TextViewStyleBaseUpper extends TextViewStyleBase {



    public TextViewStyleBaseUpper(Context context) {
        super(context);

    }

    public TextViewStyleBaseUpper(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public TextViewStyleBaseUpper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {

        // Blank or null text is passed on as the empty string, so toString is never called on
        // null.
        if (CommonUtils.isBlankChars(text)) {
            super.setText("", type);
        } else {
            // Spans and styling are lost because the text is turned into a plain String before it
            // is upper-cased.
            super.setText(text.toString().toUpperCase(Locale.getDefault()), type);
        }

    }

}
