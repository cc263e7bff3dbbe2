/*
 * Drives the whole app to check sharing. Sharing a place sends an HTML share intent that names the
 * place. In a voyage with the location permission granted but both providers off, Share your
 * location starts nothing and shows the GPS message. Once a position is set, the shared text
 * carries its coordinates. Sharing the itinerary page sends the trip's subject and link. Every
 * share is read back through the shared helper, which unwraps the last chooser intent that the
 * driver saw leave the app.
 */
package com.velbevik.view.fragment.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.velbevik.AppDriver;
import com.velbevik.AppNavigator;
import com.velbevik.AppSession;
import com.velbevik.VoyageFixture;
import com.velbevik.view.travel.GuideVoyageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The voyage menu's Share (mtrip://share) shares the device's location and the trip's
 * page, and a place's screen shares the place, each through the share intent with the text and
 * link the app builds; with no position the app asks for the GPS instead of sharing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class ShareInfoDialogTest {

    @Test
    public void locationTripAndPlaceAreSharedAndNoPositionAsksForTheGps() throws Exception {
        AppDriver driver = new AppDriver(System.out);
        driver.launch();
        AppSession.startToHome(driver, System.out);
        // Opens Casa Rosada's place screen; the postcard button confirms the place screen is
        // showing before Share is tapped.
        AppSession.openPlaceFromAlert(driver, "Casa Rosada");
        assertNotNull(driver.find("Send as postcard"));
        driver.click("Share");
        Intent place = shared(driver);
        assertEquals("text/html", place.getType());
        assertTrue(place.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Casa Rosada"));

        // Stores the voyage that the menu's Share items refer to before the voyage screen is
        // opened.
        VoyageFixture.putVoyage(driver.app(), "share");
        // the person allowed the location earlier; the GPS is still off
        shadowOf(driver.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager gps = (LocationManager) driver.app().getSystemService(Context.LOCATION_SERVICE);
        // Both providers are turned off so that no position can come from either, which is the
        // case that should ask for the GPS.
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(gps).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        AppNavigator.openVoyage(driver.front());
        assertNotNull(driver.waitFor(GuideVoyageActivity.class, 10000));

        // The count of outgoing intents before the tap; an unchanged count afterwards proves that
        // no chooser was started.
        int shares = driver.outside.size();
        driver.click("Share");
        driver.click("Share your location");
        assertEquals(shares, driver.outside.size());
        assertNotNull(driver.find("We are not able to locate your position Please check your GPS settings"));
        driver.back();

        // Once the driver supplies this position, the same two taps now share; the text must start
        // with the fixed phrase and hold both coordinates as given.
        driver.setLocation(-34.6037, -58.3816);
        driver.click("Share");
        driver.click("Share your location");
        String location = shared(driver).getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        assertTrue(location, location.startsWith("My current location") && location.contains("-34.6037") && location.contains("-58.3816"));

        driver.click("Share");
        driver.click("Share your itinerary page");
        Intent trip = shared(driver);
        assertEquals("My trip to Buenos Aires", trip.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(trip.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("trips.example/ba-20100"));

        driver.close();
    }

    /** The intent that the last share chooser offered. */
    private static Intent shared(AppDriver driver) {
        // The newest entry in driver.outside is the one the last tap produced; it must be a
        // chooser, and the real share intent rides in its EXTRA_INTENT.
        Intent chooser = driver.outside.get(driver.outside.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
