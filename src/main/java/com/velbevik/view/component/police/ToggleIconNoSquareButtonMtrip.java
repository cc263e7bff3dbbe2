/*
 * A toggle button that ignores XML font attributes and always uses FontManager's Mtrip font.
 */
package com.velbevik.view.component.police;

import android.content.Context;
import android.util.AttributeSet;

import com.velbevik.tools.FontManager;

public class ToggleIconNoSquareButtonMtrip extends ToggleButtonBase {

    public ToggleIconNoSquareButtonMtrip(Context context) {
        super(context);
    }

    public ToggleIconNoSquareButtonMtrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToggleIconNoSquareButtonMtrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final void applyStyle(AttributeSet attrs) {

        // This runs from the parent constructors and fully replaces the parent's applyStyle, so
        // the attributes go unread and all-caps stays at the widget default.
        setTypeface(FontManager.getMtripFont(getContext().getApplicationContext()));
    }

}
