/*
 * Item overlay that draws its drawable at the item's map position, then centres a white bold label
 * from getLabel over it. The draw is synchronized on the overlay because the text-bounds rectangle
 * is shared between calls.
 */
package com.velbevik.osm.views.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public abstract class LabelledItemOverlay<T extends org.mapsforge.core.model.GeoPoint> extends DrawableItemOverlay<T> {
	final Rect textBounds = new Rect();
	private Paint labelPaint = new Paint();

	public LabelledItemOverlay(T item) {
		super(item);

		labelPaint.setFakeBoldText(true);
		// getTextSize runs here during construction, before a subclass's own fields are set, so an
		// override must return a value that needs none of them.
		labelPaint.setTextSize(getTextSize());
		labelPaint.setAntiAlias(true);
		labelPaint.setColor(0xFFFFFFFF);
	}

	public float getTextSize() {
		return 20F;
	}

	public abstract String getLabel();

	@Override
	public synchronized final boolean a(byte zoomLevel, final Canvas canvas, final org.mapsforge.a.a.c drawPosition) {
		Drawable drawable = getDrawable(item);
		if(item == null || drawable == null) return false;

		int dPX = (int) (org.mapsforge.a.b.b.g(item.getLongitude(), zoomLevel) - drawPosition.a);
		int dPY = (int) (org.mapsforge.a.b.b.a(item.getLatitude(), zoomLevel) - drawPosition.b);

		final Rect drawableBounds = drawable.copyBounds();
		final int destLeft = drawableBounds.left + dPX;
		final int destTop = drawableBounds.top + dPY;
		final int destRight = drawableBounds.right + dPX;
		final int destBottom = drawableBounds.bottom + dPY;
		// draw only if visible
		if (isVisible(canvas, destLeft, destTop, destRight, destBottom)) {
			drawable.setBounds(destLeft, destTop, destRight, destBottom); // destination rectangle

			drawable.draw(canvas);

			final String label = getLabel();
			// getLabel must not return null, since its length is read here.
			labelPaint.getTextBounds(label, 0, label.length(), textBounds);
			final int width = drawable.getIntrinsicWidth() - 1;
			final int height = drawable.getIntrinsicHeight();
			// Example for a 33 by 40 drawable at (100,50) whose text has right edge 24 and height
			// 14: x = 100 + 16 - 12 = 104, and the baseline y = 50 + 20 + 7 = 77.
			canvas.drawText(label, destLeft + width / 2 - textBounds.right / 2, destTop + height / 2 + textBounds.height() / 2, labelPaint);

			drawable.setBounds(drawableBounds); // back to original bound

		} else {
			return false;
		}
		return true;
	}

}
