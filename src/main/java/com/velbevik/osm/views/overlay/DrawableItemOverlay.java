package com.velbevik.osm.views.overlay;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 *
 * @param <T> item type
 */
public abstract class DrawableItemOverlay<T extends org.mapsforge.core.model.GeoPoint> extends OverlayBase {
	protected T item;

	public DrawableItemOverlay(final T item) {
		this.item = item;
	}

	public boolean isTappable() {
		return true;
	}

	/**
	 * Returns the drawable to draw for the given item.
	 * 
	 * @param p
	 * @return drawable
	 */
	public abstract Drawable getDrawable(final T p);

	@Override
	public boolean a(final byte zoomLevel, final Canvas canvas, final org.mapsforge.a.a.c drawPosition) {
		Drawable drawable = getDrawable(item);
		// The drawable is fetched before the null check, so getDrawable must accept a null item.
		if(item == null || drawable == null) return false;

		double latitudeLocation = item.getLatitude();
		int dPX = (int) (org.mapsforge.a.b.b.g(item.getLongitude(), zoomLevel) - drawPosition.a);
		int dPY = (int) (org.mapsforge.a.b.b.a(latitudeLocation, zoomLevel) - drawPosition.b);

		final Rect drawableBounds = drawable.copyBounds();
		final int destLeft = drawableBounds.left + dPX;
		final int destTop = drawableBounds.top + dPY;
		final int destRight = drawableBounds.right + dPX;
		final int destBottom = drawableBounds.bottom + dPY;
		// draw only if visible
		if (isVisible(canvas, destLeft, destTop, destRight, destBottom)) {
			drawable.setBounds(destLeft, destTop, destRight, destBottom); // destination rectangle

			drawable.draw(canvas);
	
			drawable.setBounds(drawableBounds); // back to original bound

		} else {
			return false;
		}
		return true;
	}

    protected static boolean isVisible(Canvas canvas, float l, float t, float r, float b) {
		return (r >= 0 && l <= canvas.getWidth() && b >= 0 && t <= canvas.getHeight());
    }
    
	@Override
	public boolean equals(Object obj) {
		// Equal only when both wrapped items are non-null and equal; a cleared overlay equals
		// nothing, not even itself.
		if (item == null || !(obj instanceof DrawableItemOverlay)) return false;

        org.mapsforge.core.model.GeoPoint other = ((DrawableItemOverlay) obj).item;
        return (other == null) ? false : item.equals(other);
	}
	
	public final org.mapsforge.core.model.GeoPoint getItem() {
		return item;
	}

	public final void clearItem() {
		item = null;
	}

}
