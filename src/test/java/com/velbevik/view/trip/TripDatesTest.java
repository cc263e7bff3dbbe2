/*
 * Sets the departure date to one day before the trip's stored start date and saves. It then
 * expects the date error dialog, the settings screen still in front, and the stored start and end
 * dates unchanged.
 */
package com.velbevik.view.trip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.velbevik.AppDriver;
import com.velbevik.dao.TripDao;
import com.velbevik.model.Trip;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The trip settings: dates that end before they start are refused and the trip keeps its own. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class TripDatesTest {

    @Test
    public void departureBeforeArrivalIsRefused() throws Exception {
        AppDriver driver = TripSteps.home();
        assertTrue(driver.click("My trip"));
        assertTrue(driver.click("manualyAddPlaceLL"));
        driver.back();
        assertTrue(driver.click("•••"));
        assertTrue(driver.click("Settings"));
        assertTrue(driver.front() instanceof TripSettingActivity);
        Trip before = Trip.loadCurrent(TripDao.getInstance(driver.app()), false);

        assertTrue(driver.click("dateTripDepartureLL"));
        // The bad date is derived from the stored trip, not typed in: a start on 1 March gives 28
        // or 29 February, since Calendar.add carries across the month.
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(before.getStartDate());
        day.add(Calendar.DAY_OF_MONTH, -1);
        DatePickerDialog picker = (DatePickerDialog) driver.topDialog();
        // DatePicker takes a zero-based month just as Calendar.MONTH gives it, so the fields pass
        // through unconverted.
        picker.getDatePicker().updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.settle(5000);
        assertTrue(driver.click("saveBtn"));

        TextView message = driver.topDialog().findViewById(android.R.id.message);
        assertEquals("Your departure date must be after your arrival date", message.getText().toString());
        assertTrue(driver.front() instanceof TripSettingActivity);
        Trip after = Trip.loadCurrent(TripDao.getInstance(driver.app()), false);
        // Both dates are compared as one list, so a failure shows the start and end from before
        // and after side by side.
        assertEquals(Arrays.asList(before.getStartDate(), before.getEndDate()), Arrays.asList(after.getStartDate(), after.getEndDate()));
        driver.close();
    }
}
