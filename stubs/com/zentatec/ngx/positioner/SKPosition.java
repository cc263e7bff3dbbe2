// Stand-in for the offline map SDK's GPS position, taken from an Android location.
package com.zentatec.ngx.positioner;

import android.location.Location;

import com.zentatec.ngx.SKCoordinate;

public class SKPosition {
    private final SKCoordinate coordinate;
    private final double accuracy;

    public SKPosition(Location location) {
        this.coordinate = new SKCoordinate(location.getLatitude(), location.getLongitude());
        this.accuracy = location.getAccuracy();
    }

    public SKCoordinate getCoordinate() {
        return coordinate;
    }

    public double getHorizontalAccuracy() {
        return accuracy;
    }
}
