/*
 * A marker view that draws only the base class circles in a given color, with no glyph. Both
 * setters clear the marker text and put the Subhead style typeface and the color on the shared
 * paint.
 */
package com.velbevik.osm.views;

import android.content.Context;
import android.util.AttributeSet;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.FontManager;

/**
 * Define poi vector
 */
public class MarkerItineraryVector extends MarkerVector {

    public MarkerItineraryVector(Context context) {
        super(context);
    }

    public MarkerItineraryVector(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MarkerItineraryVector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Define color and text of marker
     */
    @Override
    public final void setColorAndText(int markerColor, String markerText) {
        // The text argument is not used: markerText becomes empty, so the base drawMarker draws
        // its circles and an empty string. Unlike the base setter, this one does not call
        // invalidate.
        this.markerColor = markerColor;
        this.markerText = "";
        paint.setTypeface(FontManager.getStyledFont(R.style.Subhead, getContext()));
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

}
