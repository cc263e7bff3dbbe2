package com.velbevik.view.travel.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.velbevik.AppDriver;
import com.velbevik.VoyageFixture;
import com.velbevik.tools.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 36: a premium voyage that asks its travellers first (manage_allow_travellers_tracking,
 * prompt_travellers_before_tracking_gps) shows the tracking consent when it opens
 * (LocationPermissionTask); the traveller's answer is kept ("UTA") and the prompt does not come back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class TrackingConsentTest {

    @Test
    public void theVoyageAsksForTrackingConsentOnce() throws Exception {
        AppDriver d = new AppDriver(System.out);
        VoyageFixture.startWithVoyage(d, "voyage");
        VoyageFixture.openVoyage(d);
        // the status (554) that the voyage screen waits for from a voyage sync that ended well; the
        // app's own sync needs a hidden key, and VoyageSync sends under another action name
        // (action7.com.example.cityguide), which no screen hears
        Intent synced = new Intent("ba7.ar.gob.buenosaires.baturismo").putExtra("fbMode", 554).putExtra("rq_code", 16);
        LocalBroadcastManager.getInstance(d.app()).sendBroadcast(synced);
        d.settle(5000);
        assertNotNull(String.valueOf(d.topDialog()), d.find("Authorization granted"));
        d.click("Authorization granted");
        assertEquals(3, AppPreferences.getInstance(d.app()).getInt("UTA", -1));
        // answered: the next sync asks no more
        LocalBroadcastManager.getInstance(d.app()).sendBroadcast(synced);
        d.settle(5000);
        assertNull(d.find("Authorization granted"));
        d.close();
    }
}
