/*
 * Holds a point's fixed coordinates and turns them into a screen position each frame.
 * updateLocation must run first: until then distance stays -1, and draw marks the point as out of
 * view. draw subtracts the shared azimuth from ArPoiManager from the bearing, folds the result
 * into -180 to 180 and maps it across the canvas through a 60-degree field. It takes the height
 * from the pitch alone, so all points share one row. Subclasses draw the icon and label and do the
 * hit test from the stored position.
 */
package com.velbevik.ar.views;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;

import com.velbevik.ar.ArPoiManager;
import com.velbevik.model.Poi;

/**
 * A point of the AR view: placed on screen by its bearing from the user against the camera's
 * azimuth, and by the camera's pitch.
 */
public abstract class ArPoi
{
	// Horizontal and vertical field of view of the camera, in degrees.
	static final float FIELD_OF_VIEW_H = 60f;
	static final float FIELD_OF_VIEW_V = 45f;

	public Poi model;
	protected final double latitude;
	protected final double longitude;
	protected float bearing;
	protected float distance = -1;
	protected float screenX;
	protected float screenY;
	protected boolean inView;
	protected boolean labelEnabled = true;

	protected ArPoi(double latitude, double longitude)
	{
		this.latitude = latitude;
		this.longitude = longitude;
	}

	// Bearing and distance from the user's location.
	public void updateLocation(Location location)
	{
		float[] results = new float[2];
		// distanceBetween puts metres in results[0] and the initial bearing in degrees in
		// results[1], so the array needs two slots.
		Location.distanceBetween(location.getLatitude(), location.getLongitude(), latitude, longitude, results);
		distance = results[0];
		bearing = results[1];
	}

	public float getDistance()
	{
		return distance;
	}

	// Works out the screen position for the canvas, then draws when in view.
	public void draw(Canvas canvas)
	{
		float delta = bearing - ArPoiManager.getAzimuth();
		// Example: bearing 10 and azimuth 350 give -340, which becomes 20, so the point sits right
		// of centre instead of far off screen.
		while (delta > 180)
			delta -= 360;
		while (delta < -180)
			delta += 360;
		// On a canvas 1080 wide, a delta of 20 gives 540 + 20 / 60 * 1080 = 900.
		screenX = canvas.getWidth() / 2f + delta / FIELD_OF_VIEW_H * canvas.getWidth();
		screenY = canvas.getHeight() / 2f - ArPoiManager.getPitch() / FIELD_OF_VIEW_V * canvas.getHeight();
		// A point is in view only within 30 degrees either side of centre. A delta of 35 still
		// gets a screenX but skips drawIcon, and contains then rejects it.
		inView = distance >= 0 && Math.abs(delta) <= FIELD_OF_VIEW_H / 2;
		if (inView)
			drawIcon(canvas);
	}

	protected abstract void drawIcon(Canvas canvas);

	public abstract void drawLabel(Canvas canvas);

	public abstract boolean contains(float x, float y);

	public float getScreenX()
	{
		return screenX;
	}

	public float getScreenY()
	{
		return screenY;
	}

	public boolean isInView()
	{
		return inView;
	}

	public boolean isLabelEnabled()
	{
		return labelEnabled;
	}

	/**
	 * Each call returns a new Paint: anti-aliased white, centred on x, with a black shadow offset
	 * by one pixel.
	 */
	protected static Paint textPaint()
	{
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(0xFFFFFFFF);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setShadowLayer(2f, 1f, 1f, 0xFF000000);
		return paint;
	}
}
