/*
 * Deletes every template trip (ZISTEMPLATE=1) before opening the suggested itineraries, so the
 * list has nothing to show.
 */
package com.velbevik.view.trip;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velbevik.AppDriver;
import com.velbevik.dao.TripDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The suggested itineraries' list: a guide without any shows that there is nothing yet. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class NoSuggestedItineraryTest {

    @Test
    public void noSuggestedItineraryShowsNothingYet() throws Exception {
        AppDriver driver = TripSteps.home();
        // The delete runs before the list opens, so the list reads a table without templates.
        TripDao.getInstance(driver.app()).execSql("DELETE FROM ZTRIP WHERE ZISTEMPLATE=1");
        assertTrue(driver.click("Suggested itineraries"));
        assertNotNull(driver.find("Nothing here yet"));
        // A known itinerary's name being absent shows nothing from before the delete is still
        // shown.
        assertNull(driver.find("A day in San Telmo and La Boca"));
        driver.close();
    }
}
