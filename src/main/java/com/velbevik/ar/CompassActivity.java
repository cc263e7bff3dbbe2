/*
 * The base for the AR screens. initServices calls setupActivity, which gets the preferences and
 * the sensor manager. onResume registers the accelerometer, the magnetometer and every enabled
 * location provider; onPause removes them all. Each sensor event combines the latest two readings
 * into the camera's azimuth and pitch in degrees and stores them in ArPoiManager, and each
 * location goes through onLocationUpdated to every point.
 */
package com.velbevik.ar;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.velbevik.ar.views.ArPoi;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.view.BaseMtripActivity;

/**
 * Base of the AR screens: reads the accelerometer and compass into the camera orientation that
 * places the points, and follows the device location.
 */
public abstract class CompassActivity extends BaseMtripActivity implements SensorEventListener, LocationListener
{
	protected AppPreferences preferences;
	protected Location currentLocation;
	/**
	 * Set in onResume to true when either sensor is missing.
	 */
	protected boolean notCalibrated = false;

	private SensorManager sensorManager;
	/**
	 * The latest reading of each sensor; a rotation needs both, tracked by hasGravity and
	 * hasGeomagnetic.
	 */
	private final float[] gravity = new float[3];
	private final float[] geomagnetic = new float[3];
	private boolean hasGravity;
	private boolean hasGeomagnetic;

	@Override
	protected void initServices(Bundle savedInstanceState)
	{
		super.initServices(savedInstanceState);
		// Subclasses that override setupActivity must call super, or sensorManager stays null and
		// onResume registers no sensors.
		setupActivity(savedInstanceState);
	}

	@Override
	public void onBackAction()
	{
		finish();
	}

	protected void setupActivity(final Bundle savedInstanceState)
	{
		preferences = AppPreferences.getInstance(getApplicationContext());
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (sensorManager != null)
		{
			Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			Sensor magnetic = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			// Without a compass the points cannot be placed, so the warning stays on.
			notCalibrated = accelerometer == null || magnetic == null;
			if (accelerometer != null)
				sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
			if (magnetic != null)
				sensorManager.registerListener(this, magnetic, SensorManager.SENSOR_DELAY_GAME);
		}
		try
		{
			LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// getProviders(true) lists only enabled providers.
			for (String provider : lm.getProviders(true))
			{
				// An update arrives at most every 2000 ms and only after a move of at least 5
				// metres.
				lm.requestLocationUpdates(provider, 2000, 5, this);
				Location last = lm.getLastKnownLocation(provider);
				// Seeds the position from the first stored location found, so points are placed
				// before any update; once currentLocation is set, later stored locations are
				// ignored.
				if (last != null && currentLocation == null)
					onLocationUpdated(0, (int) last.getAccuracy(), last);
			}
		}
		catch (SecurityException e)
		{
			// Thrown when the location permission is missing; the sensors keep working without a
			// position.
			AppUtils.logThrowable(e, false);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Unregisters both sensors; removeUpdates then stops every provider registered in
		// onResume.
		if (sensorManager != null)
			sensorManager.unregisterListener(this);
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		if (event == null)
			return;
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
		{
			// Copied out because the system may reuse the event's values array.
			System.arraycopy(event.values, 0, gravity, 0, 3);
			hasGravity = true;
		}
		else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
		{
			System.arraycopy(event.values, 0, geomagnetic, 0, 3);
			hasGeomagnetic = true;
		}
		// No rotation can be computed until both sensors have reported once.
		if (!hasGravity || !hasGeomagnetic)
			return;
		float[] r = new float[9];
		float[] remapped = new float[9];
		// getRotationMatrix returns false when the readings are unusable, such as in free fall;
		// the previous orientation is kept then.
		if (!SensorManager.getRotationMatrix(r, null, gravity, geomagnetic))
			return;
		// The camera looks out of the back of the device, so the axes are remapped for it.
		SensorManager.remapCoordinateSystem(r, SensorManager.AXIS_X, SensorManager.AXIS_Z, remapped);
		float[] orientation = new float[3];
		// orientation[0] is the azimuth and orientation[1] the pitch, both in radians.
		SensorManager.getOrientation(remapped, orientation);
		// Converted to degrees; example: an azimuth of 1.5708 radians is stored as about 90.
		ArPoiManager.setOrientation((float) Math.toDegrees(orientation[0]), (float) Math.toDegrees(orientation[1]));
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

	public void onLocationUpdated(int type, int accuracy, Location location)
	{
		if (location == null)
			return;
		currentLocation = location;
		// A refresh that replaces the list meanwhile does not disturb this loop, which keeps the
		// list it started with.
		for (ArPoi poi : ArPoiManager.getPois())
			poi.updateLocation(location);
	}

	public void onUpgradeRequested()
	{
	}

	@Override
	public final void onLocationChanged(Location location)
	{
		// Type 0 and the accuracy truncated to whole metres; example: 12.7 m becomes 12.
		onLocationUpdated(0, (int) location.getAccuracy(), location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}

	@Override
	public void onProviderEnabled(String provider)
	{
	}

	@Override
	public void onProviderDisabled(String provider)
	{
	}
}
