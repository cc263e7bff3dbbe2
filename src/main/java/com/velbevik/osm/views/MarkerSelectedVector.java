/*
 * A selected-state marker: a filled circle in the marker color, then a white circle one pixel
 * smaller over it, which leaves a thin colored ring. The marker text is drawn in the marker color
 * at the center.
 */
package com.velbevik.osm.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AppUtils;

/**
 * Define poi vector
 */
public class MarkerSelectedVector extends MarkerVector {

    public MarkerSelectedVector(Context context) {
        super(context);
    }

    public MarkerSelectedVector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarkerSelectedVector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected final void initPaint() {
        // This runs from the superclass constructors. The base setup runs first, so the text size
        // set here replaces the one it sets.
        super.initPaint();
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.view_marker_text_size));
    }

    @Override
    protected final void drawMarker(@NonNull Canvas canvas) {
        try {
            // The circles are centered at (halfSize, halfSize), so on a non-square view they sit
            // in the top-left square whose side is min(width, height).
            final float halfSize = Math.min(getMeasuredWidth(), getMeasuredHeight()) / 2.0F;
            paint.setColor(markerColor);
            canvas.drawCircle(halfSize, halfSize, halfSize, paint);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(halfSize, halfSize, halfSize - 1, paint);
            paint.setColor(markerColor);
            // calcula text size
            paint.getTextBounds(markerText, 0, markerText.length(), textBounds);
            // dibuja
            canvas.drawText(markerText, halfSize, halfSize - textBounds.top / 2.0F - textBounds.bottom / 2, paint);
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
    }

}
