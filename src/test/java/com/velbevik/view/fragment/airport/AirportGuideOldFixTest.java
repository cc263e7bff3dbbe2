/*
 * Drives the app through the same voyage setup as AirportGuideTest, ages the location cache's last
 * fix by ten minutes while the Ezeiza guide is open, taps the around-me toggle twice, and checks
 * that the guide's first place is still found. installAirportGuide runs after startWithVoyage and
 * before openVoyage, as in AirportGuideTest, so the flight's arrival row offers the guide.
 */
package com.velbevik.view.fragment.airport;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;

import com.velbevik.AppDriver;
import com.velbevik.VoyageFixture;
import com.velbevik.location.LocationCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The airport guide stays open when its around-me toggle is tapped after the last fix has
 * grown old (the location cache then has no fresh fix).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AirportGuideOldFixTest {

    @Test
    public void aroundMeTappedOnceTheFixIsOldKeepsTheGuideOpen() throws Exception {
        AppDriver d = new AppDriver(System.out);
        d.setLocation(-34.8150, -58.5348);
        shadowOf(d.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        VoyageFixture.startWithVoyage(d, "voyage");
        AirportGuideTest.installAirportGuide(d);
        VoyageFixture.openVoyage(d);
        d.settle(30000);
        d.click("AR 1140");
        d.settle(5000);
        d.click("arr_airport_guide_ll");
        d.settle(5000);
        // the traveller stays on the guide until the last fix is ten minutes old
        Location old = new Location(LocationCache.getInstance().getLastLocation());
        old.setTime(System.currentTimeMillis() - 600000L);
        LocationCache.getInstance().setLastLocation(old);
        d.click("around_me_tb");
        d.click("around_me_tb");
        assertNotNull(d.find("Café del Aeropuerto"));
        d.close();
    }
}
