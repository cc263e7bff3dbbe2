/*
 * Walks the browse list and its map through an AppDriver after the usual start. First comes the
 * guide's Museums list, which is expected to have no map button. Then the trip planner's path
 * leads to the Restaurants list, whose map button opens GuideBrowserMapActivity. On the map, a
 * marker is clicked by its title and its balloon is checked and clicked; two back presses must
 * then lead to the list screen. Each click's boolean result is asserted, so a missing view fails
 * at that step.
 */
package com.velbevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.velbevik.view.browse.GuideBrowserListActivity;
import com.velbevik.view.map.GuideBrowserMapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The browse map: while places are added to the trip, a category's list has a map button,
 * which opens that list's places on the map; a marker's balloon opens its place, and back returns to
 * the list. Browsing the guide alone, the list has no map button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class BrowseMapTest {

    @Test
    public void theAddToTripListsMapShowsThePlacesAndOpensOne() throws Exception {
        AppDriver driver = new AppDriver(System.out);
        driver.setLocation(-34.6037, -58.3816);
        driver.launch();
        assertNotNull(AppSession.startToHome(driver, System.out));
        // the first start's content update replaces the guide's places: the trip is planned after it
        driver.settle(60000);

        assertTrue(driver.click("Museums"));
        assertTrue(driver.front() instanceof GuideBrowserListActivity);
        assertNull("no map button while browsing the guide", driver.find("mapBtn"));
        driver.back();

        assertTrue(driver.click("My trip"));
        assertTrue(driver.click("manualyAddPlaceLL"));
        assertTrue(driver.click("addPlaceOneByOneLL"));
        assertTrue(driver.click("Afternoon"));
        assertTrue(driver.click("Restaurants"));
        assertTrue(driver.click("mapBtn"));
        assertTrue("front: " + driver.front(), driver.front() instanceof GuideBrowserMapActivity);
        // A place from another category must not be findable on this map.
        assertNull("no museum on the restaurants' map", driver.find("Museo de Bellas Artes"));
        assertNull("no hotel on the restaurants' map", driver.find("Hotel Jardín Palermo"));

        // the marker of Café Tortoni shows its balloon, which opens the place
        assertTrue(driver.click("Café Tortoni"));
        assertEquals("Café Tortoni", ((TextView) driver.find("balloon_item_title")).getText().toString());
        assertTrue(driver.click("balloon_main_layout"));
        assertNotNull("the place opens over the map", driver.topDialog());
        assertNotNull(driver.find("every day from 08:00 to 23:00"));
        // The first back closes the place shown over the map, and the second leaves the map.
        driver.back();
        driver.back();
        assertTrue("back to the list: " + driver.front(), driver.front() instanceof GuideBrowserListActivity);
        driver.close();
    }
}
