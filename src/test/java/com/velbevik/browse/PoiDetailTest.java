package com.velbevik.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;

import com.velbevik.AppDriver;
import com.velbevik.AppSession;
import com.velbevik.dao.TripDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Job 3: a POI's page from its list: details, call and web, and an error report kept for sync. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class PoiDetailTest {

    @Test
    public void poiPageShowsItsDetailsCallsAndKeepsAnErrorReport() throws Exception {
        AppDriver driver = new AppDriver(System.out);
        driver.launch();
        AppSession.startToHome(driver, System.out);
        assertTrue(driver.click("Museums"));
        assertTrue(driver.click("Museo de Bellas Artes"));

        // the page of the place tapped: its name, hours, price, description and contact
        assertNotNull(driver.find("Museo de Bellas Artes"));
        assertNotNull(driver.find("Tue - Sun from 10:00 to 19:00"));
        assertNotNull(driver.find("Adult: Free"));
        assertNotNull(driver.find("The country's most visited art museum, with European and Argentine works."));

        assertTrue(driver.click("Call"));
        Intent dial = driver.outside.get(driver.outside.size() - 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+54 11 5288-9900", dial.getDataString());

        // an error report: the place is said to be closed
        assertTrue(driver.click("Report an error"));
        assertTrue(driver.click("Closed"));
        Cursor c = TripDao.getInstance(driver.app()).rawQuery(
                "SELECT ZTYPE, ZINFO FROM ZSUGGESTPOICORRECTION WHERE ZIDMTRIP = 101", null);
        assertTrue(c.moveToFirst());
        assertEquals("closed", c.getString(0));
        assertEquals("poi closed", c.getString(1));
        c.close();

        // Casa Rosada has no e-mail address: its page offers no e-mail button
        driver.back();
        assertTrue(driver.click("Casa Rosada"));
        assertNotNull(driver.find("Casa Rosada"));
        assertNotNull(driver.find("Call"));
        assertNull(driver.find("Email"));
        driver.close();
    }
}
