/*
 * Keeps a centre point and paints a stroked circle of radius 60 around it; setPosition moves the
 * ring, and drawOn must be called on each frame's canvas for it to show.
 */
package com.velbevik.ar.views.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * The ring drawn around the selected AR point.
 */
public class ArOverlayView
{
	private static final float RADIUS = 60f;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float x;
	private float y;

	public ArOverlayView(float x, float y)
	{
		this.x = x;
		this.y = y;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4f);
		paint.setColor(0xFFFFC107);
	}

	public void setPosition(float x, float y)
	{
		this.x = x;
		this.y = y;
	}

	public void drawOn(Canvas canvas)
	{
		canvas.drawCircle(x, y, RADIUS, paint);
	}
}
