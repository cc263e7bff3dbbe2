/*
 * Tests booking links: a hotel page's Book now through the date screen, a tour link whose path has
 * no product code, and the home hotel tile with the trip's dates. webUrl finds the URL that a
 * WebView in the top dialog last loaded, and each test compares that URL with the link it expects.
 * Expected days and months are read from the app's own screens, so the checks follow whatever
 * dates the app proposes.
 */
package com.velbevik.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import static org.robolectric.Shadows.shadowOf;

import com.velbevik.AppDriver;
import com.velbevik.dao.TripDao;
import com.velbevik.view.BookingDateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Book now on a hotel's page, with the chosen dates in the booking link; a tour's link. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class BookingTest {

    /**
     * Searches depth first and returns the first WebView URL that is not null, or null if no
     * WebView in the tree has loaded anything.
     */
    static String webUrl(View v) {
        if (v instanceof WebView) {
            return shadowOf((WebView) v).getLastLoadedUrl();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String url = webUrl(((ViewGroup) v).getChildAt(i));
                if (url != null) {
                    return url;
                }
            }
        }
        return null;
    }

    @Test
    public void bookNowOpensTheBookingLinkWithTheDates() throws Exception {
        AppDriver driver = new AppDriver(System.out);
        Screen.home(driver);
        assertTrue(Screen.tap(driver, "Hotels"));
        // a hotel without a booking id offers no booking
        assertTrue(Screen.tap(driver, "Hostel San Telmo"));
        assertTrue(Screen.shows(driver, "poiMainNameTV", "Hostel San Telmo"));
        // Waiting before the check keeps a button that simply has not appeared yet from passing as
        // absent.
        driver.settle(2000);
        assertNull(driver.find("bookNowBarBtn"));
        driver.back();

        assertTrue(Screen.tap(driver, "Hotel Plaza Mayo"));
        assertTrue(Screen.tap(driver, "bookNowBarBtn"));
        assertNotNull(driver.waitFor(BookingDateActivity.class, 10000));
        // The arrival day as the date screen shows it, which may be one digit.
        String arrival = ((android.widget.TextView) driver.find("dayNumberArrivalTV")).getText().toString();
        assertTrue(Screen.tap(driver, "Next"));
        String url = webUrl(driver.topDialog().getWindow().getDecorView());
        // The link's fixed start, with hotel id 17301 and an empty aid.
        assertTrue(url, url.startsWith("https://m.booking.example/hotel/ar/plaza-mayo.html?aid=&hotel_id=17301&"));
        // matches needs the whole URL to fit, so checkout must end it. An arrival of "7" is padded
        // to "07" and must be the check-in day, while the checkout may be any date.
        assertTrue(url, url.matches(".*&checkin=\\d{4}-\\d\\d-" + String.format("%02d", Integer.parseInt(arrival)) + "&checkout=\\d{4}-\\d\\d-\\d\\d"));

        // leaving on the arrival day is allowed: the link takes that day twice
        driver.back();
        // Tapping the departure field opens a DatePickerDialog, which becomes the top dialog.
        assertTrue(Screen.tap(driver, "dateTripDepartureLL"));
        // Takes the check-in date, in yyyy-mm-dd form, out of the previous link.
        String day = url.replaceAll(".*&checkin=([-\\d]+)&.*", "$1");
        DatePickerDialog picker = (DatePickerDialog) driver.topDialog();
        // Characters 0–4 are the year, 5–7 the month and 8 onward the day. One is taken off the
        // month because DatePicker months start at zero.
        picker.getDatePicker().updateDate(Integer.parseInt(day.substring(0, 4)), Integer.parseInt(day.substring(5, 7)) - 1, Integer.parseInt(day.substring(8)));
        // The positive button applies the chosen date as the departure.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.settle(2000);
        assertTrue(Screen.tap(driver, "Next"));
        url = webUrl(driver.topDialog().getWindow().getDecorView());
        // With departure on the arrival day, the link ends with the same date twice.
        assertTrue(url, url.endsWith("&checkin=" + day + "&checkout=" + day));
        driver.close();
    }

    @Test
    public void tourLinkWithoutAProductCodeOpensAsItIs() throws Exception {
        AppDriver driver = new AppDriver(System.out);
        Screen.home(driver);
        // the tour site's page of the walk, with no product code in its path
        TripDao.getInstance(driver.app()).execSql("UPDATE ZDESCRIPTION SET ZEXTERNALLINK = "
                + "'https://www.viator.example/tours/Buenos-Aires/San-Telmo/info.htm' WHERE ZIDMTRIP IN (1501, 1502)");
        assertTrue(Screen.tap(driver, "Tours"));
        assertTrue(Screen.tap(driver, "Paseo por San Telmo"));
        driver.settle(2000);
        assertTrue(Screen.tap(driver, "bookNowBarBtn"));
        // The tour link is loaded exactly as stored, with nothing added.
        assertEquals("https://www.viator.example/tours/Buenos-Aires/San-Telmo/info.htm",
                webUrl(driver.topDialog().getWindow().getDecorView()));
        driver.close();
    }

    @Test
    public void homeHotelTileSearchesTheTripsDates() throws Exception {
        AppDriver driver = new AppDriver(System.out);
        Screen.home(driver);
        // the trip's days, as My trip proposes them, kept by starting to add places
        assertTrue(Screen.tap(driver, "My trip"));
        // The arrival day and month that My trip proposes. The month text is parsed with "MMM
        // yyyy" in English.
        String day = ((android.widget.TextView) Screen.await(driver, "dayNumberArrivalTV")).getText().toString();
        java.util.Calendar month = java.util.Calendar.getInstance();
        month.setTime(new java.text.SimpleDateFormat("MMM yyyy", java.util.Locale.ENGLISH)
                .parse(((android.widget.TextView) driver.find("mounthArrivalTV")).getText().toString()));
        // Starting to add a place keeps those dates, and the hotel tile is then opened from the
        // guide.
        assertTrue(Screen.tap(driver, "manualyAddPlaceLL"));
        assertTrue(Screen.tap(driver, "Guide"));
        assertTrue(Screen.tap(driver, "Book a hotel"));
        String url = webUrl(driver.topDialog().getWindow().getDecorView());
        // Calendar months start at zero, hence +1, and the month is not padded, so the sixth month
        // gives "-6" rather than "-06".
        assertTrue(url, url.contains("&checkin_monthday=" + day + "&checkin_year_month="
                + month.get(java.util.Calendar.YEAR) + "-" + (month.get(java.util.Calendar.MONTH) + 1) + "&"));
        driver.close();
    }
}
