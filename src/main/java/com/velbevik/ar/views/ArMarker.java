/*
 * Draws a point as its bitmap, centred on the screen position that ArPoi.draw worked out, with the
 * name as a shadowed label underneath, and hit-tests taps against the bitmap's bounds. drawIcon
 * runs from draw only when the point is in view, while drawLabel and contains use the position
 * from the last draw.
 */
package com.velbevik.ar.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * An AR point drawn as its marker bitmap, centred on its screen position, with its name below.
 */
public class ArMarker extends ArPoi
{
	private final String name;
	private final Bitmap bitmap;
	private final Paint labelPaint;
	private final int id;

	public ArMarker(String name, double latitude, double longitude, Bitmap bitmap, Typeface font, int id)
	{
		super(latitude, longitude);
		this.name = name;
		this.bitmap = bitmap;
		this.id = id;
		// Text size 28 is in pixels. The label's baseline sits one text size below the bitmap's
		// bottom edge, so a 40-pixel bitmap at screenY 300 puts it at 300 + 20 + 28 = 348.
		labelPaint = textPaint();
		labelPaint.setTextSize(28f);
		if (font != null)
			labelPaint.setTypeface(font);
	}

	@Override
	protected void drawIcon(Canvas canvas)
	{
		if (bitmap != null)
			canvas.drawBitmap(bitmap, screenX - bitmap.getWidth() / 2f, screenY - bitmap.getHeight() / 2f, null);
	}

	@Override
	public void drawLabel(Canvas canvas)
	{
		if (name == null)
			return;
		float offset = bitmap != null ? bitmap.getHeight() / 2f : 0f;
		canvas.drawText(name, screenX, screenY + offset + labelPaint.getTextSize(), labelPaint);
	}

	@Override
	public boolean contains(float x, float y)
	{
		// Only a point that the last draw marked in view, and that has a bitmap, can be hit.
		if (!inView || bitmap == null)
			return false;
		return Math.abs(x - screenX) <= bitmap.getWidth() / 2f && Math.abs(y - screenY) <= bitmap.getHeight() / 2f;
	}

	public int getId()
	{
		return id;
	}
}
