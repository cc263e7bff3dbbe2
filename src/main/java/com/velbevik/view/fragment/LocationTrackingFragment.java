/*
 * Feeds every location result to a CompassSensor so subclasses can get the bearing to a point
 * relative to the device. The sensor is created in onActivityCreated, started and stopped with
 * resume and pause, and released in onDestroy. The bearing getters use it directly, so they work
 * only between onActivityCreated and onDestroy.
 */
package com.velbevik.view.fragment;

import android.location.Location;
import android.os.Bundle;

import com.velbevik.compass.CompassSensor;

/**
 * Location fragment that forwards location updates to a compass sensor and exposes bearings
 */
public abstract class LocationTrackingFragment extends BaseLocationFragment implements CompassSensor.OrientationListener {

    private com.velbevik.compass.CompassSensor sensor;

    @Override
    public void onLocationResult(final int key, final int requestcode, Location location) {
        // Every key is handled the same way, and null locations are passed on too.
        if (this.sensor != null) {
            this.sensor.updateLocation(location);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.sensor = new com.velbevik.compass.CompassSensor(this, activityData.compassSettings, getContext());
    }


    @Override
    public void onResume() {
        // The sensor starts before super.onResume registers the location receiver.
        if (this.sensor != null) {
            this.sensor.start();
        }
        super.onResume();
    }


    @Override
    public void onPause() {
        if (sensor != null) {
            sensor.stop();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sensor != null) {
            sensor.release();
        }
        sensor = null;
    }

    public final float getRelativeBearingFrom(double latitude, double longitude, float default_value){
        return sensor.getRelativeBearingFrom(latitude, longitude, default_value);
    }

    public final float getRelativeBearing(double latitude, double longitude){
    	return sensor.getRelativeBearing(latitude, longitude);
    }

}
