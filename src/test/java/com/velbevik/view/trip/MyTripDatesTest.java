/*
 * Reaches the guide home through TripSteps.home(), opens My trip and sets the departure to today
 * with the date picker; since a trip without dates starts tomorrow, departure is now a day before
 * arrival. The next tap must show a toast and stay on MyTripActivity without sending any intent
 * out of the app.
 */
package com.velbevik.view.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import com.velbevik.AppDriver;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The trip's first screen (its own app: a trip without dates opens it): wrong dates are shown to the user. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MyTripDatesTest {

    @Test
    public void departureBeforeArrivalIsShownOnMyTrip() throws Exception {
        AppDriver driver = TripSteps.home();
        assertTrue(driver.click("My trip"));
        assertTrue(driver.front() instanceof MyTripActivity);
        // a trip without dates starts tomorrow: today is before its arrival
        assertTrue(driver.click("dateTripDepartureLL"));
        // Calendar.getInstance() gives today in the default time zone, one day before the trip's
        // arrival.
        Calendar day = Calendar.getInstance();
        DatePickerDialog picker = (DatePickerDialog) driver.topDialog();
        picker.getDatePicker().updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.settle(5000);
        // The count of intents sent out before the tap is kept so the check below proves the tap
        // added none, whatever earlier steps sent.
        int outside = driver.outside.size();
        assertTrue(driver.click("manualyAddPlaceLL"));

        // the message is shown to the user; no e-mail is composed
        assertEquals("Your departure date must be after your arrival date", ShadowToast.getTextOfLatestToast());
        assertEquals(outside, driver.outside.size());
        assertTrue(driver.front() instanceof MyTripActivity);
        driver.close();
    }
}
