/*
 * Abstract base screen that adds a camera preview, a drawing layer and a distance slider to the
 * compass activity's sensor handling. setupActivity calls super first, then builds a full-screen
 * layout and seeds the slider from the app state's item limit and a saved preference. Each
 * accelerometer or magnetic-field reading asks the layer to redraw, taps on the layer are matched
 * against the shared ArPoiManager list, and slider moves call refreshOverlay. Subclasses fill in
 * refreshOverlay, onPoiSelected and onNoPoiTouched, and onDestroy releases the camera and drops
 * the view references.
 */
package com.velbevik.ar;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.ar.camera.CameraSurfaceView;
import com.velbevik.ar.views.ArPoi;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;

/**
 * Camera Surface with AR.
 * 
 */
public abstract class AugmentedActivity extends CompassActivity implements View.OnTouchListener
{
	protected CameraSurfaceView cameraView = null;
	protected SeekBar distanceBar = null;
	protected AugmentedLayout augmentedLayout = null;

	// ===========================================================
	// Implementation of CompassActivity interface
	// ===========================================================

	@Override
	protected void setupActivity(final Bundle savedInstanceState)
	{
		super.setupActivity(savedInstanceState);

		// Window features must be requested before setContentView, which runs three lines later,
		// because Android rejects the request once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.augmented_reality_activity);

		cameraView = (CameraSurfaceView) findViewById(R.id.cameraSV);
		augmentedLayout = (AugmentedLayout) findViewById(R.id.arLayoutARL);
		augmentedLayout.setOnTouchListener(this);

		distanceBar = (SeekBar) findViewById(R.id.distanceSB);
		distanceBar.setMax(AppState.getState(getApplicationContext()).itemLimit);
		// With no saved value the slider starts at half its maximum, using integer division, so an
		// item limit of 11 gives 5.
		distanceBar.setProgress(preferences.getIntPref("com.velbevik.pref.key.ar.distance", distanceBar.getMax() / 2));
		distanceBar.setOnSeekBarChangeListener(seekListener);
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		try
		{
			super.onSensorChanged(event);

			if (!isFinishing())
			{
				if (augmentedLayout != null)
				{
					if (event != null)
					{
						final int sensorType = event.sensor.getType();
						// Only the sensors that change orientation trigger a redraw.
						// postInvalidate queues the redraw on the UI thread, so it works whichever
						// thread delivers the event.
						if (sensorType == Sensor.TYPE_ACCELEROMETER || sensorType == Sensor.TYPE_MAGNETIC_FIELD)
						{
							augmentedLayout.postInvalidate();
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			AppUtils.logThrowable(e, false);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		if (cameraView != null)
		{
			cameraView.release();
			cameraView = null;
		}

		if (augmentedLayout != null)
		{
			augmentedLayout.clearOverlay();
		}

		augmentedLayout = null;
		distanceBar = null;
		seekListener = null;

	}

	// ===========================================================
	// Implementation of OnTouchListener interface
	// ===========================================================

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// The first POI containing the touch point consumes the event. Selection fires only when
		// the finger lifts, so down and move events over a POI are consumed without selecting it.
		for (ArPoi poi : ArPoiManager.getPois())
		{
			if (poi.contains(event.getX(), event.getY()))
			{
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					onPoiSelected(poi);
				}
				return true;
			}
		}
		// A touch that hits no POI runs the subclass hook, which can clear the selection, and then
		// falls back to the activity's own touch handling.
		onNoPoiTouched();
		return super.onTouchEvent(event);
	}

	protected void refreshOverlay()
	{

	}

	protected void onPoiSelected(ArPoi poi)
	{

	}

	protected void onNoPoiTouched()
	{

	}

	/**
	 * Dragging and releasing both rebuild the overlay, so refreshOverlay runs on every progress
	 * step. Exceptions are logged rather than rethrown.
	 */
	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public final void onStopTrackingTouch(SeekBar seekbar)
		{
			try
			{
				refreshOverlay();
				cameraView.invalidate();
			}
			catch (Exception e)
			{
				AppUtils.logThrowable(e, false);
			}
		}

		public final void onStartTrackingTouch(SeekBar seekbar)
		{
		};

		public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
		{
			try
			{
				refreshOverlay();
				cameraView.invalidate();
			}
			catch (Exception e)
			{
				AppUtils.logThrowable(e, false);
			}
		}
	};
}
