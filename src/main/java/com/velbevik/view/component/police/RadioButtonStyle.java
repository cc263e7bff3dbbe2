/*
 * A radio button that applies the XML font attribute through TextViewStyleBase's static helper;
 * the constructor without attributes passes null, which the helper ignores, so those instances
 * keep the default typeface.
 */
package com.velbevik.view.component.police;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

public class RadioButtonStyle extends AppCompatRadioButton {

    public RadioButtonStyle(Context context) {
        super(context);
        TextViewStyleBase.applyFontStyle(this,null);
    }

    public RadioButtonStyle(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextViewStyleBase.applyFontStyle(this, attrs);
    }

    public RadioButtonStyle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TextViewStyleBase.applyFontStyle(this,attrs);
    }
}
