/*
 * Takes one POI through its life in the main trip, checking the stored visits with
 * TripSteps.visits after each step. The place is added to day 1, moved to day 2 from the Smart
 * Order switch screen, shown on that day's map, and deleted after confirming.
 */
package com.velbevik.view.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.velbevik.AppDriver;
import com.velbevik.view.map.TripMapSwitchActivity;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A place added to the trip from a list shows on its day, moves to the next day on the
 * switch screen, shows on the trip map and is removed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class TripItineraryTest {

    @Test
    public void placeAddedToTheTripMovesShowsOnTheMapAndIsRemoved() throws Exception {
        AppDriver driver = TripSteps.home();
        assertTrue(driver.click("My trip"));
        assertTrue(driver.front() instanceof MyTripActivity);
        assertTrue(driver.click("manualyAddPlaceLL"));
        assertTrue(driver.front() instanceof TripActivity);
        // the trip has no visit yet: the app asks how to start planning
        assertTrue(driver.click("addPlaceOneByOneLL"));
        assertTrue(driver.click("Morning"));
        assertTrue(driver.click("Museums"));
        TripSteps.clickInRow(driver, "Museo de Bellas Artes", "addRemoveBtn");
        assertTrue(driver.click("addNewPoiBtn"));
        assertTrue(driver.front() instanceof TripActivity);
        assertNotNull(driver.find("Museo de Bellas Artes"));
        // 1/1/101 reads as day 1, period 1 and POI guide id 101; the period is the one picked by
        // tapping Morning.
        assertEquals(Collections.singletonList("1/1/101"), TripSteps.visits(driver));

        assertTrue(driver.click("•••"));
        assertTrue(driver.click("Smart Order"));
        assertTrue(driver.front() instanceof TripActivitySwitchActivity);
        assertTrue(driver.click("Museo de Bellas Artes"));
        // With the visit selected, nextDateBtn moves it one day later, so only the day field
        // changes, from 1 to 2.
        assertTrue(driver.click("nextDateBtn"));
        assertEquals(Collections.singletonList("2/1/101"), TripSteps.visits(driver));

        assertTrue(driver.click("mapIcon1"));
        assertTrue(driver.front() instanceof TripMapSwitchActivity);
        // Only the first five characters are compared, because just the day label at the start of
        // dateTV is checked; a text shorter than five characters would throw rather than fail the
        // assertion.
        assertEquals("Day 2", ((TextView) driver.find("dateTV")).getText().toString().substring(0, 5));
        assertNotNull("the day's place under the map", driver.find("Museo de Bellas Artes"));

        assertTrue(driver.click("listBtn"));
        assertTrue(driver.front() instanceof TripActivitySwitchActivity);
        assertTrue(driver.click("Museo de Bellas Artes"));
        assertTrue(driver.click("deleteRow"));
        // YES confirms the delete; afterwards the main trip has no visit left and the place is
        // gone from the screen.
        assertTrue(driver.click("YES"));
        assertEquals(Collections.emptyList(), TripSteps.visits(driver));
        assertNull(driver.find("Museo de Bellas Artes"));
        driver.close();
    }
}
