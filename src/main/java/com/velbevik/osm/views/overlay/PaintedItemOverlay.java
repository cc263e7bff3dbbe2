/*
 * Item overlay that draws only the item's drawable, shifted by the item's offset from the draw
 * position. It returns false when there is no item, no drawable, or the shifted rectangle misses
 * the canvas. The draw method is final and synchronized, so subclasses only choose the drawable.
 */
package com.velbevik.osm.views.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public abstract class PaintedItemOverlay<T extends org.mapsforge.core.model.GeoPoint> extends DrawableItemOverlay<T> {
	private Paint labelPaint;

	public PaintedItemOverlay(T item) {
		super(item);
		labelPaint = new Paint();
		labelPaint.setFakeBoldText(true);
		labelPaint.setTextSize(20);
		labelPaint.setAntiAlias(true);
		labelPaint.setColor(Color.WHITE);
	}

	@Override
	public final synchronized boolean a(byte zoomLevel, final Canvas canvas, final org.mapsforge.a.a.c drawPosition) {
		// Fetched before the null check, so getDrawable sees a null item.
		Drawable drawable = getDrawable(item);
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
			// Restoring the bounds keeps them relative to the item's anchor, which the tap tests
			// rely on when they add getBounds to the point from the projection.
			drawable.setBounds(drawableBounds); // back to original bound

		} else {
			return false;
		}
		return true;
	}
}
