/*
 * Drives the trip menu's three actions in turn from one started app: save with a name, share, and
 * load. Saving is checked in the stored current trip rather than on screen. Sharing is checked
 * through the last intent the driver recorded in outside. Loading is checked through the
 * empty-result label of LoadTripActivity.
 */
package com.velbevik.view.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.velbevik.AppDriver;
import com.velbevik.dao.TripDao;
import com.velbevik.model.Trip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The trip is named and kept (its upload needs a hidden key and ends there), shared
 * through the device's share, and the kept trips' list shows none, as their fetch ends there too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SavedItineraryTest {

    @Test
    public void tripIsNamedAndKeptSharedAndTheKeptOnesListed() throws Exception {
        AppDriver driver = TripSteps.home();
        assertTrue(driver.click("My trip"));
        // Entering the manual planner and going back is the set-up this test shares with
        // TripDatesTest and UnnamedItineraryTest before the trip menu is used.
        assertTrue(driver.click("manualyAddPlaceLL"));
        driver.back();

        assertTrue(driver.click("loadSaveShareBtn"));
        assertTrue(driver.click("Save your itinerary"));
        assertTrue(driver.type("textET", "Weekend in BA"));
        assertTrue(driver.click("OK"));
        assertEquals("Weekend in BA", Trip.loadCurrent(TripDao.getInstance(driver.app()), false).name);

        assertTrue(driver.click("loadSaveShareBtn"));
        assertTrue(driver.click("Share your itinerary"));
        assertTrue(driver.click("shareByMailBtn"));
        // The share goes out wrapped in a chooser, so the ACTION_SEND intent is read from the
        // chooser's EXTRA_INTENT extra.
        Intent chooser = driver.outside.get(driver.outside.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Check out my itinerary.", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // If the check fails, the message prints every extra of the share intent, showing what
        // text was sent instead.
        assertTrue(String.valueOf(share.getExtras()), share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("My itinerary"));

        assertTrue(driver.click("loadSaveShareBtn"));
        assertTrue(driver.click("Load an itinerary"));
        assertTrue(driver.front() instanceof LoadTripActivity);
        assertNotNull("no kept itinerary could be fetched", driver.find("No result found"));
        driver.close();
    }
}
