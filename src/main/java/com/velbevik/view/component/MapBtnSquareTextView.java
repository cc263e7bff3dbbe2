/*
 * Square map button text view that turns on square mode and uses the FontManager map-trip font
 * whenever the superclass applies its style.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.util.AttributeSet;

import com.velbevik.tools.FontManager;

public class MapBtnSquareTextView extends SquareOptionTextView {
    public MapBtnSquareTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MapBtnSquareTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapBtnSquareTextView(Context context) {
        super(context);
    }

    @Override
    protected final void applyStyle(AttributeSet attrs) {
        super.applyStyle(attrs);
        setSquareModeActive(true);
        setTypeface(FontManager.getMtripFont(this.getContext().getApplicationContext()));
    }
}
