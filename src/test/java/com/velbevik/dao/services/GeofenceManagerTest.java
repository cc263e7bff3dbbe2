/*
 * Drives GeofenceManager.updateGeofences with the AppPreferences flags that gate it, and reads
 * targetLocation, the field in which the manager records the location it last rebuilt around.
 */
package com.velbevik.dao.services;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.location.Location;

import com.velbevik.tools.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Geofences are rebuilt around the location they are updated with, and only while geofencing is on. */
@RunWith(RobolectricTestRunner.class)
public class GeofenceManagerTest {

    private static Location at(double lat, double lon) {
        Location l = new Location("gps");
        l.setLatitude(lat);
        l.setLongitude(lon);
        return l;
    }

    @Test
    public void updateTargetsTheGivenLocationOnlyWhenActive() {
        Context app = RuntimeEnvironment.getApplication();
        AppPreferences prefs = AppPreferences.getInstance(app);
        GeofenceManager manager = new GeofenceManager(app);

        prefs.putBoolean("IS_GEOFENCE_ACTIVED", false);
        manager.updateGeofences(at(-34.6, -58.4));
        // With the active flag off, the update leaves targetLocation null.
        assertNull(manager.targetLocation);

        prefs.putBoolean("IS_GEOFENCE_ACTIVED", true);
        // The as-issue flag is pinned off so the result does not depend on what it held before.
        // The same Location instance, not an equal one, must then be stored.
        prefs.putBoolean("IS_GEOFENCE_AS_ISSUE", false);
        Location here = at(-34.6, -58.4);
        manager.updateGeofences(here);
        assertSame(here, manager.targetLocation);
    }
}
