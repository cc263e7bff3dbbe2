/*
 * Opens the save dialog, taps OK without typing a name, and expects the fill-every-field message
 * while the stored current trip keeps a null name.
 */
package com.velbevik.view.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.velbevik.AppDriver;
import com.velbevik.dao.TripDao;
import com.velbevik.model.Trip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Saving: an itinerary without a name is not kept, and the app asks for one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class UnnamedItineraryTest {

    @Test
    public void savingWithoutANameAsksToFillIt() throws Exception {
        AppDriver driver = TripSteps.home();
        assertTrue(driver.click("My trip"));
        assertTrue(driver.click("manualyAddPlaceLL"));
        driver.back();

        assertTrue(driver.click("loadSaveShareBtn"));
        assertTrue(driver.click("Save your itinerary"));
        // textET is left untouched here, unlike in SavedItineraryTest, so the name is empty when
        // OK is tapped; the stored name is then checked to still be null.
        assertTrue(driver.click("OK"));
        TextView message = driver.topDialog().findViewById(android.R.id.message);
        assertEquals("Please fill every fields", message.getText().toString());
        assertNull(Trip.loadCurrent(TripDao.getInstance(driver.app()), false).name);
        driver.close();
    }
}
