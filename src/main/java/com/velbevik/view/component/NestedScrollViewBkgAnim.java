/*
 * Nested scroll view whose background is the guide-cell color drawn at a fixed partial
 * transparency, with the fading-edge shadow turned off. Every constructor runs the same setup. The
 * scroll callback only passes the event on to the parent class.
 */
package com.velbevik.view.component;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AppUtils;

public class NestedScrollViewBkgAnim extends NestedScrollView {
    private int backgroundRed;
    private int backgroundGreen;
    private int backgroundBlue;

    public NestedScrollViewBkgAnim(Context context) {
        super(context);
        initBackground();
    }

    public NestedScrollViewBkgAnim(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBackground();
    }

    public NestedScrollViewBkgAnim(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBackground();
    }

    /**
     * Sets a semi-transparent background based on the guide cell color.
     */
    private void initBackground() {
        this.setFadingEdgeLength(0); //remove shadows in nested scroll view
        // The three color channels are stored in fields, while the resource color's own alpha is
        // dropped and replaced with a computed alpha.
        int integerColor = AppUtils.getColorValue(getContext(), R.color.guideCellBkg);
        // Because the shift binds tighter than the mask, this reads bits 16–23 of an ARGB int,
        // which is the red channel.
        backgroundRed = integerColor >> 16 & 0xFF;
        backgroundGreen = integerColor >> 8 & 0xFF;
        backgroundBlue = integerColor & 255;

        int alpha = backgroundAlpha();
        this.setBackgroundColor(Color.argb(alpha, backgroundRed, backgroundGreen, backgroundBlue));
    }
    /**
     * @return Alpha needed to have the desired transparency of background with [0..1] scale
     */
    private static int backgroundAlpha() {
        float alphaFloat = Color.alpha( Color.WHITE );
        // White's alpha is 255, and min(0.7, 0.8) is 0.7, so the result is 178.5 before rounding.
        alphaFloat = alphaFloat * Math.min( 0.7f, 0.8f );
        // Math.round turns 178.5 into 179, roughly 70% opacity on the 0–255 scale.
        int alpha = Math.round( alphaFloat );
        return alpha;
    }

    @Override protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
    }
}
