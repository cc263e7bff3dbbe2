/*
 * Turns accelerometer and magnetometer readings into a compass heading and passes it to an
 * OrientationListener. start registers both sensors, and each event is smoothed by a low-pass
 * filter and combined into a rotation matrix. The result is converted to degrees, corrected by the
 * declination for the last location given to updateLocation, and sent when more than 250 ms have
 * passed since the last send. No heading is computed until updateLocation has supplied a location.
 * stop and release unregister the sensors; release also drops the buffers and the listener.
 */
package com.velbevik.compass;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;

import com.velbevik.tools.AppUtils;
import com.velbevik.tools.GeoUtils;

public final class CompassSensor implements SensorEventListener {

    /**
     * Static, so it is shared by all instances; after each event it points at whichever of gravity
     * or geomagnetic lowPassFilter has just updated.
     */
    private static float[] filteredValues = new float[3];
    private long lastUpdate = System.currentTimeMillis();
    /**
     * Weight of each new reading in lowPassFilter: about 11% new value and 89% previous value.
     */
    private float filterAlpha = .111f;

    private float[] gravity = new float[3];
    private float[] geomagnetic = new float[3];
    private float azimuth = 0;
    private float[] rotationMatrix = new float[9];
    private float[] inclinationMatrix = new float[9];
    private float[] orientation = new float[3];

    /**
     * Becomes true once both vectors hold filtered data and is never reset to false.
     */
    private boolean hasData = false;
    /**
     * Fixed at construction from AppUtils.hasCompassAndLocation; when false, sensors are never
     * looked up and every event is ignored.
     */
    private final boolean enabled;
    private final int mode;
    /**
     * Static, like the two Sensor fields, so these are shared across instances; release on any
     * instance nulls them for all of them.
     */
    private static SensorManager sensorManager;
    private Location location;
    private GeomagneticField geomagneticField;
    private static Sensor accelerometer;
    private static Sensor magnetometer;

    private OrientationListener listener;

    /**
     * The listener and mode are stored before the enabled check, so they are set even when enabled
     * is false.
     */
    public CompassSensor(OrientationListener listener, int mode, Context ctx) {

        enabled = AppUtils.hasCompassAndLocation(ctx);
        this.mode = mode;

        this.listener = listener;
        if (!enabled) return;

        sensorManager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        }
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        try {
            // Events are dropped until updateLocation has supplied a location, because the
            // declination step below needs geomagneticField.
            if (!enabled || location==null || listener.isAttached()) return;

            final int sensorType = event.sensor.getType();
            switch (sensorType) {
                case Sensor.TYPE_ACCELEROMETER:
                    // lowPassFilter updates gravity in place and returns that same array.
                    filteredValues = lowPassFilter(event.values, gravity);
                    System.arraycopy(filteredValues, 0, gravity, 0, 3);
                    // Data counts as complete once the magnetometer x value is nonzero; the
                    // magnetometer branch checks gravity z instead.
                    if (geomagnetic[0] != 0) hasData = true;
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD:
                    filteredValues = lowPassFilter(event.values, geomagnetic);
                    System.arraycopy(filteredValues, 0, geomagnetic, 0, 3);
                    if (gravity[2] != 0) hasData = true;
                    break;
                default:
                    break;
            }
            if (!hasData) return;


            // getRotationMatrix returns false when the two vectors cannot give a rotation, and the
            // event is then skipped.
            if (!SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, gravity, geomagnetic)) return;
            SensorManager.getOrientation(rotationMatrix, orientation);

            // Throttle heading updates to at most one per 250 ms
            if (System.currentTimeMillis() - lastUpdate > 250 && hasData && enabled && !listener.isAttached()) {

                lastUpdate = System.currentTimeMillis();
                // Converts radians to degrees, then corrects to true north. An orientation[0] of
                // 1.5708 gives 90, a declination of 3 gives 93, and mode 3 then gives 3.
                azimuth = orientation[0] * 360f / (float) (2 * Math.PI);
                azimuth += geomagneticField.getDeclination();
                if (this.mode >= 0 && this.mode == 3) azimuth -= 90;

                listener.onHeadingChanged(azimuth);
            }
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
    }

    // Exponential low-pass filter smoothing the raw sensor values
    private float[] lowPassFilter( float[] input, float[] output) {
        for (int i=0; i < input.length; i++) {
            // Writes into output, which must be at least as long as input. Example: with output 0
            // and input 9.81, the first result is about 1.09, so values settle over several
            // events.
            output[i] = (float) (input[i] * filterAlpha + output[i] * (1.0 - filterAlpha));
        }
        return output;
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
        switch (sensor.getType()) {
            case Sensor.TYPE_MAGNETIC_FIELD:
                break;
            case Sensor.TYPE_ACCELEROMETER:
                break;
        }
    }

    /**
     * Uses the last heading sent by onSensorChanged, which is 0 before any heading has been
     * computed.
     */
    public float getRelativeBearing(double lat, double lng) {
        return getRelativeBearingFrom(lat, lng, azimuth);
    }

    public float getRelativeBearingFrom(double lat, double lng, float atAzimuth) {
        // A result of 0 also means no answer: there is no known location, or
        // GeoUtils.isValidCoordinate rejected the target.
        if (location==null || !GeoUtils.isValidCoordinate(lat, lng)) return 0;

        Location coordLocation = new Location("gps");
        coordLocation.setLatitude(lat);
        coordLocation.setLongitude(lng);
        // Heading minus the bearing to the target, in degrees and not normalised. Heading 93 and
        // bearing 45 give 48; heading 10 and bearing 350 give -340.
        return atAzimuth - location.bearingTo(coordLocation);
    }

    public interface OrientationListener {

        void onHeadingChanged(float bearing);

        /**
         * Checked on every event and again before each heading is sent; a true result suppresses
         * processing.
         */
        boolean isAttached();
    }

    public final void start() {
        if (sensorManager == null) return;
        try {
            // Any earlier registration is removed first; failures here are logged and do not stop
            // the registration below.
            sensorManager.unregisterListener(this, accelerometer);
            sensorManager.unregisterListener(this, magnetometer);
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
        try {
            // SENSOR_DELAY_GAME delivers events far faster than the 250 ms heading throttle, so
            // the filter sees many readings for each update.
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
            sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_GAME);
        } catch (Exception e) {
            AppUtils.logThrowable(e, true);
        }
    }

    public final void stop() {
        if (sensorManager == null) return;
        sensorManager.unregisterListener(this, accelerometer);
        sensorManager.unregisterListener(this, magnetometer);
    }

    /**
     * After release, events return early and getRelativeBearing gives 0 because location is null;
     * start does nothing because sensorManager is null.
     */
    public final void release() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this, accelerometer);
            sensorManager.unregisterListener(this, magnetometer);
            sensorManager = null;
        }
        accelerometer = null;
        magnetometer = null;
        gravity = null;
        geomagnetic = null;
        rotationMatrix = null;
        inclinationMatrix = null;
        orientation = null;
        location = null;
        listener = null;
        geomagneticField = null;
    }

    public final void updateLocation(Location location) {
        // A location that GeoUtils.sameLocation treats as equal keeps the current declination
        // field.
        if (GeoUtils.sameLocation(this.location, location))
            return;
        this.location = location;
        // A null location clears the stored location, which halts heading updates, but the old
        // geomagneticField is kept.
        if (this.location==null) return;
        // Declination depends on position, altitude and date, so the field is rebuilt with the
        // current time for each new location.
        this.geomagneticField = new GeomagneticField((float) location.getLatitude(),
                (float) location.getLongitude(), (float) location.getAltitude(),
                System.currentTimeMillis());
    }

}
