/*
 * Builds a LocationService through Robolectric, hands a location with request code 39924 to the
 * static handleLocationFix, and checks what a LocalBroadcastManager receiver gets, along with what
 * LocationCache holds. The receiver only collects intents into a list, so its size shows exactly
 * how many broadcasts one location produced.
 */
package com.velbevik.dao.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.support.v4.content.LocalBroadcastManager;

import com.velbevik.location.LocationCache;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** A location fix reaches the screens as a local broadcast carrying its request code, and is cached. */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    @Test
    public void fixIsBroadcastWithRequestCodeAndCached() {
        Context app = RuntimeEnvironment.getApplication();
        final List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("ba4.ar.gob.buenosaires.baturismo"));

        // create() runs the service's onCreate, so handleLocationFix gets a service in its created
        // state.
        LocationService service = Robolectric.buildService(LocationService.class).create().get();
        Location fix = new Location("gps");
        fix.setLatitude(-34.6);
        fix.setLongitude(-58.4);
        // Stamped with the current time, so the location is recent when the cache is asked for a
        // fresh one.
        fix.setTime(System.currentTimeMillis());
        LocationService.handleLocationFix(service, 39924, fix);
        // LocalBroadcastManager delivers through the main looper, so it is run until idle before
        // the list is read.
        ShadowLooper.idleMainLooper();

        assertEquals(1, received.size());
        // Besides the request code, the broadcast is expected to carry fbMode 125325 and the
        // Location itself under BRODCAST_INFO_INTENT.
        assertEquals(125325, received.get(0).getIntExtra("fbMode", -1));
        assertEquals(39924, received.get(0).getIntExtra("LOCATION_SERVICE_REQUEST_CODE", -1));
        assertEquals(-34.6, ((Location) received.get(0).getParcelableExtra("BRODCAST_INFO_INTENT")).getLatitude(), 1e-9);
        assertSame(fix, LocationCache.getInstance().getFreshLocation());
    }
}
