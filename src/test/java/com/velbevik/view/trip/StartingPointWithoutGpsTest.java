/*
 * Opens Trip Genius and asks for the current location as the starting point, without first tapping
 * the GPS button that TripGeniusTest taps. It then expects the GPS error dialog, while the
 * starting point button keeps its default label.
 */
package com.velbevik.view.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.velbevik.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Trip Genius's starting point: the current location can't be the start while the app may not read the position. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class StartingPointWithoutGpsTest {

    @Test
    public void currentLocationWithoutThePositionAsksForTheGps() throws Exception {
        AppDriver driver = TripSteps.home();
        assertTrue(driver.click("My trip"));
        assertTrue(driver.click("geniusLL"));
        assertTrue(driver.click("selectedStartingPointBtn"));
        assertTrue(driver.click("currentLocationBtn"));

        // The dialog's android.R.id.message view holds the error text, and the button's unchanged
        // Starting point label shows that the choice was not taken.
        TextView message = driver.topDialog().findViewById(android.R.id.message);
        assertEquals("We are not able to locate your position Please check your GPS settings", message.getText().toString());
        assertEquals("Starting point", ((TextView) driver.front().findViewById(
                ar.gob.buenosaires.baturismo.R.id.selectedStartingPointBtn)).getText().toString());
        driver.close();
    }
}
