/*
 * Checks the search screen. Part of a name typed without accents finds places and coupons whose
 * names carry the accent, and a name that no place has clears the results. The Streets tab filters
 * streets, including by an accented word. Each new filter replaces the text while the old results
 * can linger for a while, so the loops wait for them to leave before asserting.
 */
package com.velbevik.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velbevik.AppDriver;
import com.velbevik.view.more.MoreSearchPoiListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The search finds places by part of their name, accents aside, and streets by name. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class SearchTest {

    @Test
    public void searchFindsPlacesAndStreets() throws Exception {
        AppDriver driver = new AppDriver(System.out);
        Screen.home(driver);
        assertTrue(Screen.tap(driver, "Search"));
        assertNotNull(driver.waitFor(MoreSearchPoiListActivity.class, 10000));

        assertTrue(driver.type("searchEditText", "historico"));
        assertNotNull(Screen.await(driver, "Museo Histórico Nacional"));
        assertNotNull(Screen.await(driver, "2x1 Museo Histórico"));
        // find does not wait, but the awaits above have already shown the results for this filter
        // loaded.
        assertNull(driver.find("Casa Rosada"));
        // a name that no place has finds nothing
        assertTrue(driver.type("searchEditText", "zzz"));
        // Waits up to 60 settles of 500 ms for the old row to leave the results.
        for (int i = 0; i < 60 && driver.find("Museo Histórico Nacional") != null; i++) {
            driver.settle(500);
        }
        assertNull(driver.find("Museo Histórico Nacional"));

        assertTrue(Screen.tap(driver, "Streets"));
        assertTrue(driver.type("searchEditText", "avenida"));
        assertNotNull(Screen.await(driver, "Avenida de Mayo"));
        assertNotNull(Screen.await(driver, "Avenida Corrientes"));
        // The street is absent because its name lacks the filter word, not because the list is
        // still loading; two matches were already awaited above.
        assertNull(driver.find("Defensa"));
        // a filter with an accent finds the street that has it
        assertTrue(driver.type("searchEditText", "martín"));
        for (int i = 0; i < 60 && driver.find("Avenida de Mayo") != null; i++) {
            driver.settle(500);
        }
        assertNull(driver.find("Avenida de Mayo"));
        assertNotNull(Screen.await(driver, "Avenida Martín García"));
        driver.close();
    }
}
