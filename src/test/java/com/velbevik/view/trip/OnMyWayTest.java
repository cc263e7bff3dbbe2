/*
 * Builds a trip step by step through TripActivity, adding a morning restaurant, an evening café
 * and a hotel as the accommodation, then opens the afternoon's two suggestion lists.
 * TripSteps.listed reads the names in the front list so the test can check which places are
 * offered and which are left out, and each list's mapBtn must open its map activity. Every tap
 * relies on the screen the one before left in front, so the sequence is a single path through the
 * app.
 */
package com.velbevik.view.trip;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velbevik.AppDriver;
import com.velbevik.view.browse.GuideBrowserNearAccomodationListActivity;
import com.velbevik.view.browse.GuideBrowserOnMyWayListActivity;
import com.velbevik.view.map.GuideBrowserMapNearMyAccomodationActivity;
import com.velbevik.view.map.GuideBrowserMapOnMyWayActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * With a morning and an evening place and a hotel in the trip, the afternoon's places on my
 * way are those near the morning or the evening place that the trip doesn't hold yet, and the places
 * near my hotel leave the hotel out; each list has its map.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class OnMyWayTest {

    @Test
    public void placesOnMyWayAndNearMyHotelAreListedAndMapped() throws Exception {
        AppDriver driver = TripSteps.home();
        assertTrue(driver.click("My trip"));
        assertTrue(driver.click("manualyAddPlaceLL"));
        assertTrue(driver.click("addPlaceOneByOneLL"));
        assertTrue(driver.click("Morning"));
        assertTrue(driver.click("Restaurants"));
        // clickInRow taps the addRemoveBtn inside the row named Parrilla Don Julio, not just any
        // such button on screen.
        TripSteps.clickInRow(driver, "Parrilla Don Julio", "addRemoveBtn");
        assertTrue(driver.click("addNewPoiBtn"));
        // After each added place, "•••" then "Add" opens the choice of period again for the next
        // one.
        assertTrue(driver.click("•••"));
        assertTrue(driver.click("Add"));
        assertTrue(driver.click("Evening"));
        assertTrue(driver.click("Restaurants"));
        TripSteps.clickInRow(driver, "Café Tortoni", "addRemoveBtn");
        // it closes at 23:00: the app asks before adding it to the evening
        assertTrue(driver.click("Add to the trip"));
        assertTrue(driver.click("addNewPoiBtn"));
        // The hotel is added through specify_acco_layout, not a period, so it counts as the
        // accommodation for the near-my-accommodation list.
        assertTrue(driver.click("specify_acco_layout"));
        assertTrue(driver.click("Hotels"));
        TripSteps.clickInRow(driver, "Hotel Plaza Mayo", "addRemoveBtn");
        // Adding the hotel returns to TripActivity, from where both afternoon lists are opened.
        assertTrue(driver.front() instanceof TripActivity);

        assertTrue(driver.click("•••"));
        assertTrue(driver.click("Add"));
        assertTrue(driver.click("Afternoon"));
        assertTrue(driver.click("On my way"));
        assertTrue(driver.front() instanceof GuideBrowserOnMyWayListActivity);
        List<String> onMyWay = TripSteps.listed(driver);
        assertTrue("near the morning's grill: " + onMyWay, onMyWay.contains("El Preferido de Palermo"));
        // The evening match is a listing whose name includes the café's, while the café itself is
        // already in the trip.
        assertTrue("near the evening's café: " + onMyWay, onMyWay.contains("10% en Café Tortoni"));
        // The morning place itself is left out because the trip already holds it.
        assertFalse("already in the trip: " + onMyWay, onMyWay.contains("Parrilla Don Julio"));
        assertTrue(driver.click("mapBtn"));
        assertTrue(driver.front() instanceof GuideBrowserMapOnMyWayActivity);

        // Two backs leave the map and then the list, returning to TripActivity.
        driver.back();
        driver.back();
        assertTrue(driver.front() instanceof TripActivity);
        assertTrue(driver.click("•••"));
        assertTrue(driver.click("Add"));
        assertTrue(driver.click("Afternoon"));
        assertTrue(driver.click("Near my accommodation"));
        assertTrue(driver.front() instanceof GuideBrowserNearAccomodationListActivity);
        List<String> nearHotel = TripSteps.listed(driver);
        assertTrue(nearHotel.toString(), nearHotel.contains("Casa Rosada"));
        // The hotel is left out of the places near it.
        assertFalse("the hotel itself: " + nearHotel, nearHotel.contains("Hotel Plaza Mayo"));
        assertTrue(driver.click("mapBtn"));
        assertTrue(driver.front() instanceof GuideBrowserMapNearMyAccomodationActivity);
        driver.close();
    }
}
