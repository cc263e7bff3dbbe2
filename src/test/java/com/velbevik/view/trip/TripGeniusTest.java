/*
 * Runs Trip Genius from the home screen with the device's position as the starting point, then
 * reads the planned visits off the trip screen and checks them against the guide database. Each
 * visit is split on slashes into a day, a kind and a place id. The checks cover the day range, the
 * excluded kind and the uniqueness of places. Using squared distances computed from the ZPOI rows,
 * they also check that each day's first place is that day's closest to the start.
 */
package com.velbevik.view.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.TextView;

import com.velbevik.AppDriver;
import com.velbevik.dao.TripDao;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Trip Genius, starting from the device's position, plans the days of the trip from the
 * guide's genius categories, each place once, each day opening at its place nearest that position.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class TripGeniusTest {

    @Test
    public void geniusPlansTheDaysFromThePositionAndTheTripShowsThem() throws Exception {
        AppDriver driver = TripSteps.home();
        assertTrue(driver.click("My trip"));
        assertTrue(driver.click("geniusLL"));
        assertTrue(driver.front() instanceof TripGeniusActivity);
        assertNotNull("the guide's genius categories", driver.find("Walking tours"));

        assertTrue(driver.click("selectedStartingPointBtn"));
        // the GPS button asks for the position, which the device then gives
        assertTrue(driver.click("centerInUserPosisionIV"));
        assertTrue(driver.click("currentLocationBtn"));
        // The button's label confirms that the current location was taken as the start.
        assertEquals("Start from current location", ((TextView) driver.front().findViewById(
                ar.gob.buenosaires.baturismo.R.id.selectedStartingPointBtn)).getText().toString());

        assertTrue(driver.click("launchBtn"));
        assertTrue(driver.front() instanceof TripActivity);
        assertNotNull(driver.find("MORNING"));
        // Each visit string has the form day/kind/place, and the place id matches ZPOI's ZIDMTRIP.
        List<String> visits = TripSteps.visits(driver);
        assertTrue("planned visits: " + visits, visits.size() >= 5);
        Set<String> places = new HashSet<>();
        for (String visit : visits) {
            String[] v = visit.split("/");
            // Days must be numbered 1 to 3, so the plan spans at most three days.
            assertTrue(visit, Integer.parseInt(v[0]) >= 1 && Integer.parseInt(v[0]) <= 3);
            assertFalse("no accommodation planned: " + visit, "4".equals(v[1]));
            // Set.add returns false for a repeated place id, which fails the check.
            assertTrue("each place once: " + visits, places.add(v[2]));
        }

        // each day opens at its place nearest the starting point, the device's -34.6037,-58.3816
        Map<String, Double> distance = new HashMap<>();
        Cursor c = TripDao.getInstance(driver.app()).rawQuery("SELECT ZIDMTRIP, ZLATITUDE, ZLONGITUDE FROM ZPOI", null);
        try {
            while (c.moveToNext()) {
                // Adding 34.6037 and 58.3816 subtracts the start's negative coordinates, giving
                // the offset in degrees.
                double dLat = c.getDouble(1) + 34.6037;
                // A degree of longitude shrinks by cos(latitude), about 0.823 here, so the
                // east-west offset is scaled to match degrees of latitude.
                double dLon = (c.getDouble(2) + 58.3816) * Math.cos(Math.toRadians(34.6037));
                // The squared distance is kept without a square root because only the order of
                // distances is compared. The ids are stored as strings to match the visit strings.
                distance.put(String.valueOf(c.getInt(0)), dLat * dLat + dLon * dLon);
            }
        } finally {
            c.close();
        }
        // The first visit seen for each day is taken as its opening place, so this relies on the
        // visits being listed in plan order.
        Map<String, String> firstOfDay = new HashMap<>();
        for (String visit : visits) {
            String[] v = visit.split("/");
            if (!firstOfDay.containsKey(v[0])) {
                firstOfDay.put(v[0], v[2]);
            }
            // Every visit of a day, including the first, must be no nearer the start than that
            // day's opening place; the <= lets ties pass.
            assertTrue("day " + v[0] + " opens nearest the start: " + visits,
                    distance.get(firstOfDay.get(v[0])) <= distance.get(v[2]));
        }
        driver.close();
    }
}
