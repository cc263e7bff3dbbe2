/*
 * An AppCompatTextView that draws with the FontManager icon font and keeps a stored padding: each
 * background setter lets the superclass set the background and then reapplies that padding. The
 * constructors taking attributes set the padding to 8 scaled to density, while the context-only
 * constructor keeps 10 on every side and only applies the font.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.velbevik.tools.AppUtils;
import com.velbevik.tools.FontManager;

public class IconTextView extends AppCompatTextView {
    /**
     * Raw pixel values of 10 unless initPadding replaces them with a density-scaled value.
     */
    protected int paddingTop = 10, paddingBottom = 10, paddingLeft = 10, paddingRight = 10;

    public IconTextView(Context context) {
        super(context);
        applyFont();
    }

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPadding();
    }

    public IconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPadding();
    }

    private void initPadding() {
        try {
            // If scaling throws, the defaults of 10 stay and the font is still applied below.
            paddingBottom = paddingLeft = paddingRight = paddingTop = AppUtils.scaleToDensity(8, getResources().getDisplayMetrics());
        } catch (Exception ignored) {
        }

        applyFont();
    }

    protected void applyFont() {
        setTypeface(FontManager.getMtripFont(getContext().getApplicationContext()));
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        applyPadding();
    }

    @Override
    public void setBackground(Drawable background) {
        super.setBackground(background);
        applyPadding();
    }

    /**
     * Subclasses can override this to change or drop the padding reset that follows each
     * background change.
     */
    public void applyPadding() {
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
        applyPadding();
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
        applyPadding();
    }
}
