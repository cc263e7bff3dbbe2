/*
 * Abstract c.g implementation that adds an isEnabled check for subclasses.
 */
package com.velbevik.osm.views.overlay;

public abstract class OverlayBase implements org.mapsforge.android.maps.c.g {
    public abstract boolean isEnabled();
}
