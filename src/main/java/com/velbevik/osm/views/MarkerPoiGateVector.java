/*
 * A gate marker view drawn as a rounded bubble: a white outline with a soft black shadow, the
 * marker color filled one pixel inside it, then white text centered on top. Both setters empty the
 * marker text, so in practice only the colored bubble shows. The two setters differ only in how
 * the Subhead typeface is fetched.
 */
package com.velbevik.osm.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AppUtils;
import com.velbevik.tools.FontManager;

/**
 * Define poi vector
 */
public class MarkerPoiGateVector extends MarkerVector {

    /**
     * Reused on every draw so that no rectangle is allocated per frame; drawMarker rewrites all
     * four edges each time.
     */
    private RectF bubbleRect = new RectF();

    public MarkerPoiGateVector(Context context) {
        super(context);
    }

    public MarkerPoiGateVector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarkerPoiGateVector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Define color and text of marker
     */
    @Override
    public final void setColorAndText(int markerColor, String markerText) {
        this.markerColor = markerColor;
        this.markerText = "";
        this.paint.setTypeface(FontManager.getSubheadFont(getContext()));
        paint.setColor(this.markerColor);
    }

    /**
     * Define marcador de asunto
     *
     * @param markerColor color
     */
    public void setSubjectMarkert(int markerColor) {
        this.markerColor = markerColor;
        this.markerText = "";
        paint.setTypeface(FontManager.getStyledFont(R.style.Subhead, getContext()));
        paint.setColor(markerColor);
    }

    @Override
    protected final void drawMarker(@NonNull Canvas canvas) {
        try {
            // A corner radius of half the smaller side makes the short ends fully round. A 40x30
            // view gives halfSize 15, an outer rect of (1,1)-(39,29) and an inner rect of
            // (2,2)-(38,28), which is a pill shape.
            final float halfSize = Math.min(getMeasuredWidth(), getMeasuredHeight()) / 2.0F;
            // calcula text size
            paint.getTextBounds(markerText, 0, markerText.length(), textBounds);
            // dibuja
            bubbleRect.right = getMeasuredWidth() - 1;
            bubbleRect.bottom = getMeasuredHeight() - 1;
            bubbleRect.top = 1;
            bubbleRect.left = 1;
            paint.setColor(Color.WHITE);
            paint.setShadowLayer(1, 0, 0, Color.BLACK);
            canvas.drawRoundRect(bubbleRect, halfSize, halfSize, paint);
            // The shadow is cleared before the inner fill, so only the outer white edge casts it.
            paint.clearShadowLayer();
            paint.setColor(this.markerColor);
            bubbleRect.top += 1;
            bubbleRect.left += 1;
            bubbleRect.right -= 1;
            bubbleRect.bottom -= 1;
            canvas.drawRoundRect(bubbleRect, halfSize, halfSize, paint);
            paint.setColor(Color.WHITE);
            canvas.drawText(markerText, halfSize, halfSize - textBounds.top / 2.0F - textBounds.bottom / 2, paint);
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
    }

}
