/*
 * A BaseIconTextView whose only change is the typeface: applyFont sets the ancillaries icon font
 * obtained from FontManager.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;

import com.velbevik.tools.FontManager;

public class IconAncillaryTextView extends BaseIconTextView {
    public IconAncillaryTextView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    public IconAncillaryTextView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public IconAncillaryTextView(Context context) {
        super(context);
    }

    /**
     * Final, so subclasses cannot swap the font; the font lookup gets the application context.
     */
    @Override
    protected final void applyFont() {
        setTypeface(FontManager.getMtripAncillariesFont(getContext().getApplicationContext()));
    }
}
