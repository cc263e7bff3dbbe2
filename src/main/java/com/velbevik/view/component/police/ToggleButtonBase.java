/*
 * A toggle button that gets the XML font of TextViewStyleBase and has all-caps off. applyStyle is
 * public and called from every constructor, so a subclass that overrides it replaces both steps.
 */
package com.velbevik.view.component.police;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

public class ToggleButtonBase extends ToggleButton {

    public ToggleButtonBase(Context context) {
        super(context);
        applyStyle(null);
    }

    public void applyStyle(AttributeSet attrs) {
        TextViewStyleBase.applyFontStyle(this, attrs);
        this.setAllCaps(false);
    }

    public ToggleButtonBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle(attrs);
    }

    public ToggleButtonBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyle(attrs);
    }
}
