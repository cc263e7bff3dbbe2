/*
 * A button that takes its font through TextViewStyleBase.applyFontStyle, turns off all-caps, and
 * in the layout editor shows a fixed sample string in place of blank text.
 */
package com.velbevik.view.component.police;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.widget.TextView;

import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;

public class ButtonBaseStyle extends AppCompatButton {


    public ButtonBaseStyle(Context context) {
        super(context);
        applyStyle(null);
    }

    private void applyStyle(AttributeSet attrs) {
        TextViewStyleBase.applyFontStyle(this, attrs);
        // With all-caps off, the button shows its text in the case it was given.
        this.setAllCaps(false);
    }

    public ButtonBaseStyle(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle(attrs);
    }

    public ButtonBaseStyle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyle(attrs);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // This only applies in edit mode; at runtime blank or null text passes through unchanged.
        if (isInEditMode() && CommonUtils.isBlankChars(text)) {
            super.setText("verum ipsum factum", type);
            return;
        }
        super.setText(text, type);
    }
}
