/*
 * Overlay that draws one drawable at a settable map location, rotated around that location by a
 * settable angle that starts at 90 degrees. Drawing and setLocation share the overlay's lock, and
 * nothing is drawn until a location has been set.
 */
package com.velbevik.osm.views.overlay;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

final public class RotatedDrawableOverlay implements org.mapsforge.android.maps.c.g {
	private float rotation = 90;

    private org.mapsforge.core.model.GeoPoint location = null;

    /***
     * Rotatable drawable overlay.
     *
     * @param drawable
     */
    public RotatedDrawableOverlay(Drawable drawable) {
    		this.drawable = drawable;
    }

    private Drawable drawable;

    @Override
    public final synchronized boolean a(byte zoomLevel, Canvas canvas, org.mapsforge.a.a.c origin) {
        if(location == null) return false;
		
        double latitudeLocation = location.getLatitude();
        int dPX = (int) (org.mapsforge.a.b.b.g(location.getLongitude(), zoomLevel) - origin.a);
        int dPY = (int) (org.mapsforge.a.b.b.a(latitudeLocation, zoomLevel) - origin.b);

		// The bounds are copied so they can be put back after drawing. They are relative to the
		// location, which becomes the pivot of the rotation below.
		final Rect drawableBounds = drawable.copyBounds();
		int l = drawableBounds.left + dPX;
		int t = drawableBounds.top + dPY;
		int r = drawableBounds.right + dPX;
		int b = drawableBounds.bottom + dPY;
    	boolean isVisible = isVisible(canvas, l, t, r, b);
        if(!isVisible) return false;

        // we have a visible drawable, so we can rotate
        canvas.save();
    	// Positive angles turn clockwise on an Android canvas, so with the default of 90 a
    	// drawable pointing up is drawn pointing right, pivoting on (dPX, dPY).
    	canvas.rotate(rotation, dPX, dPY);

        // draw rotated drawable
		drawable.setBounds(l, t, r, b); // destination rectangle
		drawable.draw(canvas);
		drawable.setBounds(drawableBounds); // back to original bound

		// restore the canvas from rotation
		canvas.restore();
		return true;
    }
    
    private static boolean isVisible(Canvas canvas, float l, float t, float r, float b) {
		return (r >= 0 && l <= canvas.getWidth() && b >= 0 && t <= canvas.getHeight());
    }
    
    /***
     * 
     * @param rotation in degrees
     */
    public final void setRotation(float rotation) {
    	this.rotation = rotation;
    }
        
    public synchronized void setLocation(final org.mapsforge.core.model.GeoPoint location) {
        this.location = location;
    }
}
