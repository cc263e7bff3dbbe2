package com.velbevik.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velbevik.AppDriver;
import com.velbevik.AppSession;
import com.velbevik.view.more.MoreSearchPoiListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Job 5: the search finds places by part of their name, accents aside, and streets by name. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class SearchTest {

    @Test
    public void searchFindsPlacesAndStreets() throws Exception {
        AppDriver driver = new AppDriver(System.out);
        driver.launch();
        AppSession.startToHome(driver, System.out);
        // the street page is offered without a network
        assertTrue(driver.step("offline"));
        assertTrue(driver.click("Search"));
        assertNotNull(driver.waitFor(MoreSearchPoiListActivity.class, 10000));

        assertTrue(driver.type("searchEditText", "historico"));
        assertNotNull(driver.find("Museo Histórico Nacional"));
        assertNotNull(driver.find("2x1 Museo Histórico"));
        assertNull(driver.find("Casa Rosada"));
        // a name that no place has finds nothing
        assertTrue(driver.type("searchEditText", "zzz"));
        assertNull(driver.find("Museo Histórico Nacional"));

        assertTrue(driver.click("Streets"));
        assertTrue(driver.type("searchEditText", "avenida"));
        assertNotNull(driver.find("Avenida de Mayo"));
        assertNotNull(driver.find("Avenida Corrientes"));
        assertNull(driver.find("Defensa"));
        driver.close();
    }
}
