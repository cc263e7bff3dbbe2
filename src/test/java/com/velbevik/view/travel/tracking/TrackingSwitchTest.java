package com.velbevik.view.travel.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.velbevik.AppDriver;
import com.velbevik.VoyageFixture;
import com.velbevik.dao.TripDao;
import com.velbevik.model.travel.VoyageMenuItem;
import com.velbevik.tools.AppPreferences;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.datepicker.MapLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The settings switch (GeneralSettingsFragment, from a voyage menu's mtrip://settings): it
 * keeps the traveller's answer ("UTA") and turns the sending of the device's position to the
 * voyage's tracking on and off; a voyage that is not premium sends none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class TrackingSwitchTest {

    @Test
    public void theSettingsSwitchTurnsTrackingOnAndOffForAPremiumVoyageOnly() throws Exception {
        AppDriver d = new AppDriver(System.out);
        VoyageFixture.startWithVoyage(d, "voyage");
        // the traveller lets the app use the device's location
        shadowOf(d.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        d.setLocation(-34.6037, -58.3816);
        VoyageFixture.openVoyage(d);
        // the settings of a voyage's menu (mtrip://settings), handed to the menu's handler as a tap
        VoyageMenuItem settings = new VoyageMenuItem();
        settings.name = "Settings";
        settings.url = "mtrip://settings";
        MapLauncher.handleMenuItem((BaseMtripActivity) d.front(), settings);
        d.settle(2000);
        // A further tap on the Settings entry is needed before the switch's label can be found.
        d.click("Settings");
        d.settle(2000);
        assertNotNull(d.find("Enable location tracking"));

        d.click("trackSwitchBtn");
        d.settle(3000);
        // On: "UTA" holds 3 and exactly one point has been kept.
        assertEquals(3, AppPreferences.getInstance(d.app()).getInt("UTA", -1));
        assertEquals(1, server.ServerStandIn.kept("tracking").size());

        // turned off: the answer is kept and the next position stays on the device
        d.click("trackSwitchBtn");
        d.setLocation(-34.6158, -58.4333);
        d.settle(3000);
        // Off stores 2, and the location set after turning off is not sent, so the count stays at
        // 1.
        assertEquals(2, AppPreferences.getInstance(d.app()).getInt("UTA", -1));
        assertEquals(1, server.ServerStandIn.kept("tracking").size());

        // a voyage that does not manage its travellers' tracking (not premium) gets none, even when on
        TripDao.getInstance(d.app()).execSql("update ZVOYAGE set zjson=replace(zjson, '\"manage_allow_travellers_tracking\":true', '\"manage_allow_travellers_tracking\":false')");
        d.click("trackSwitchBtn");
        d.settle(3000);
        // The switch still records 3 while the count stays 1, so the kept answer and the sending
        // are decided separately.
        assertEquals(3, AppPreferences.getInstance(d.app()).getInt("UTA", -1));
        assertEquals(1, server.ServerStandIn.kept("tracking").size());
        d.close();
    }
}
