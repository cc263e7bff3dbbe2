/*
 * Creates a place through the form. A save without a name is refused with a message; a named place
 * with an address then goes through the map picker, whose centre becomes its position. The test
 * reads the saved ZPOI row directly and then opens the place from the Museums list.
 */
package com.velbevik.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.velbevik.AppDriver;
import com.velbevik.dao.TripDao;
import com.velbevik.view.map.LocateOnMapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A place of one's own, named, put in a category and placed on the map, shows in its list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AddPlaceTest {

    @Test
    public void ownPlaceIsSavedWhereTheMapSaysAndShowsInItsCategory() throws Exception {
        AppDriver driver = new AppDriver(System.out);
        Screen.home(driver);
        assertTrue(Screen.tap(driver, "Add a place"));
        assertTrue(Screen.tap(driver, "Museums"));
        assertTrue(Screen.tap(driver, "Art museums"));
        // saving without a name is refused
        assertTrue(Screen.tap(driver, "Save"));
        assertNotNull(Screen.await(driver, "Please set at least the name."));
        // The message must be dismissed with OK before the fields can be typed into.
        assertTrue(Screen.tap(driver, "OK"));

        assertTrue(driver.type("nameETAC", "Librería El Ateneo"));
        assertTrue(driver.type("addressETM", "Av. Santa Fe 1860"));
        assertTrue(Screen.tap(driver, "Save"));
        // without a position yet, the map picker opens on the guide's area; its centre is saved
        assertNotNull(driver.waitFor(LocateOnMapActivity.class, 10000));
        // Saving the picker unchanged stores its starting centre, which the latitude and longitude
        // checks below expect within 0.001.
        assertTrue(Screen.tap(driver, "Save"));

        // Reading the row by name checks what was stored, independently of the screens.
        Cursor c = TripDao.getInstance(driver.app()).rawQuery(
                "SELECT ZSUBJECT, ZCATEGORY, ZSTREET, ZLATITUDE, ZLONGITUDE FROM ZPOI WHERE ZNAME = 'Librería El Ateneo'", null);
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getInt(0));
        assertEquals(11, c.getInt(1));
        assertEquals("Av. Santa Fe 1860", c.getString(2));
        // A tolerance of 0.001 degrees is about 111 m.
        assertEquals(-34.605, c.getDouble(3), 0.001);
        assertEquals(-58.40, c.getDouble(4), 0.001);
        c.close();

        assertTrue(Screen.tap(driver, "Museums"));
        assertTrue(Screen.tap(driver, "Librería El Ateneo"));
        // shows checks that the view with this id holds the text, which confirms the right place
        // opened.
        assertTrue(Screen.shows(driver, "poiMainNameTV", "Librería El Ateneo"));
        driver.close();
    }
}
