/*
 * Shadows FusedLocationProviderClient so that the app's fused location calls read Robolectric's
 * LocationManager, with lastKnown preferring the GPS fix and falling back to the network one.
 * getLastLocation returns a completed task, which holds null when there is no fix.
 * requestLocationUpdates posts that fix to the callback once, and no later update is delivered. A
 * position set afterwards therefore reaches the app only through a new request or through
 * getLastLocation.
 */
package com.velbevik;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's fused location provider (Play services' location API), answering from the device's
 * GPS, the position that {@link AppDriver#setLocation} gives Robolectric's LocationManager.
 * Registered in robolectric.properties.
 */
@Implements(FusedLocationProviderClient.class)
public class DeviceLocationProvider {

    private static Location lastKnown() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location l = lm.getLastKnownLocation(provider);
            if (l != null) {
                return l;
            }
        }
        return null;
    }

    @Implementation
    protected Task<Location> getLastLocation() {
        return Tasks.forResult(lastKnown());
    }

    /** Hands the current fix to the callback on its looper, as the first update. */
    @Implementation
    protected Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        final Location l = lastKnown();
        if (l != null) {
            // With no looper given, the update goes to the main looper. It runs when that looper
            // is next run, not during this call. With no fix, the callback is never called.
            new Handler(looper != null ? looper : Looper.getMainLooper())
                    .post(() -> callback.onLocationResult(LocationResult.create(Collections.singletonList(l))));
        }
        return Tasks.forResult(null);
    }

    @Implementation
    protected Task<Void> removeLocationUpdates(LocationCallback callback) {
        // Nothing is registered for later updates, so there is nothing to remove.
        return Tasks.forResult(null);
    }
}
