/*
 * Checks the tracking consent of a premium voyage: the fixture voyage is opened with location
 * granted, then the test sends the local broadcast the voyage screen receives when its sync ends,
 * which makes it show the consent prompt. Accepting stores 3 under "UTA" and lets the location
 * service post one point, read back from ServerStandIn.kept("tracking"); sending the same
 * broadcast again must not bring the prompt back.
 */
package com.velbevik.view.travel.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.velbevik.AppDriver;
import com.velbevik.VoyageFixture;
import com.velbevik.tools.AppPreferences;

import java.util.List;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A premium voyage that asks its travellers first (manage_allow_travellers_tracking,
 * prompt_travellers_before_tracking_gps) shows the tracking consent when it opens
 * (LocationPermissionTask); the traveller's answer is kept ("UTA"), the prompt does not come back,
 * and LocationService sends the device's position to the voyage's tracking (server stand-in).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class TrackingConsentTest {

    @Test
    public void theVoyageAsksForTrackingConsentOnce() throws Exception {
        AppDriver d = new AppDriver(System.out);
        VoyageFixture.startWithVoyage(d, "voyage");
        // the traveller lets the app use the device's location
        shadowOf(d.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        d.setLocation(-34.6037, -58.3816);
        VoyageFixture.openVoyage(d);
        // the status (554) that VoyageSync sends the voyage screen when the voyage's sync ends well;
        // the app's own sync needs a hidden key
        Intent synced = new Intent("ba7.ar.gob.buenosaires.baturismo").putExtra("fbMode", 554).putExtra("rq_code", 16);
        LocalBroadcastManager.getInstance(d.app()).sendBroadcast(synced);
        d.settle(5000);
        // The top dialog is the failure message, so a missing prompt shows what was in front
        // instead.
        assertNotNull(String.valueOf(d.topDialog()), d.find("Authorization granted"));
        // No point is sent before the answer, so the position waits for consent.
        assertTrue(server.ServerStandIn.kept("tracking").isEmpty());
        d.click("Authorization granted");
        // The -1 default makes a missing "UTA" key fail the check rather than pass by chance.
        assertEquals(3, AppPreferences.getInstance(d.app()).getInt("UTA", -1));
        d.settle(3000);
        List<JSONObject> points = server.ServerStandIn.kept("tracking");
        assertEquals(1, points.size());
        // The point carries the latitude set before opening, within 1e-6.
        assertEquals(-34.6037, points.get(0).getDouble("latitude"), 1e-6);
        assertEquals(VoyageFixture.VOYAGE_ID, points.get(0).getInt("voyage_id"));
        // answered: the next sync asks no more
        LocalBroadcastManager.getInstance(d.app()).sendBroadcast(synced);
        d.settle(5000);
        assertNull(d.find("Authorization granted"));
        // the service is started again with tracking on, and sends no second point within the interval
        assertEquals(1, server.ServerStandIn.kept("tracking").size());
        d.close();
    }
}
