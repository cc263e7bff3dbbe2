/*
 * Drives the whole app through AppDriver: launch, reach the home screen with
 * AppSession.startToHome, then click views by label or id name. The forecast fills in after the
 * screen opens, so the text helper polls until its TextView has text. The first test goes from the
 * home tile to the weather screen, then to the More cell and its unit switch. The second installs
 * a voyage fixture and opens two flights: one must show a single forecast that survives a reload,
 * and the other must show none.
 */
package com.velbevik.view.fragment.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppDriver;
import com.velbevik.AppSession;
import com.velbevik.VoyageFixture;
import com.velbevik.view.fragment.travel.FlightDetailDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The home screen's weather tile and the More panel's weather cell show the forecast
 * that the weather service (the server stand-in) gives for the guide's city; a voyage's flight
 * the forecast at its arrival, and none for a city that the service does not know.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class WeatherScreensTest {

    @Test
    public void theWeatherTileAndTheMoreCellShowTheCitysForecast() throws Exception {
        AppDriver driver = new AppDriver(System.out);
        driver.launch();
        AppSession.startToHome(driver, System.out);

        // Each click sits inside assertTrue, so a false return fails the test at that step rather
        // than later.
        assertTrue(driver.click("Weather forecast for Buenos Aires"));
        // The pattern takes an optional minus sign, digits and °F, such as "72°F" or "-3°F";
        // Fahrenheit is what this screen shows before the unit switch.
        assertTrue(text(driver, "weatherTemp").matches("-?\\d+°F"));
        assertTrue(!text(driver, "titleWeather").isEmpty());
        ViewGroup days = (ViewGroup) driver.find("weatherForcastLL");
        assertEquals("the five days of the daily forecast", 5, days.getChildCount());
        // Each day cell shows two temperatures joined by " - ", for example "54°F - 68°F".
        assertTrue(((TextView) days.getChildAt(0).findViewById(R.id.temperatureTV)).getText().toString()
                .matches("-?\\d+°F - -?\\d+°F"));
        driver.back();

        assertTrue(driver.click("More"));
        View cell = driver.find("fragment_container_weather");
        // A height above zero shows that the cell was laid out and not collapsed.
        assertTrue(cell.getHeight() > 0);
        // the unit switch: the same forecast in Celsius
        assertTrue(driver.click("switchTemperatureUnitLL"));
        assertTrue(text(driver, "weatherTemp").matches("-?\\d+°C"));
        driver.close();
    }

    @Test
    public void aFlightShowsTheWeatherAtItsArrival() throws Exception {
        AppDriver driver = new AppDriver(System.out);
        driver.launch();
        AppSession.startToHome(driver, System.out);
        VoyageFixture.putVoyage(driver.app(), "weather");
        VoyageFixture.openVoyage(driver);

        assertTrue(driver.click("AR 1140"));
        assertEquals("Weather forecast for Buenos Aires", text(driver, "weatherForcastTitle"));
        ViewGroup cells = (ViewGroup) driver.find("weatherForcastLL");
        // the current conditions as the first cell, then the days
        assertEquals("now", ((TextView) cells.getChildAt(0).findViewById(R.id.dateTV)).getText().toString());
        // Six cells means "now" plus the five days, one more than the weather screen's list.
        assertEquals(6, cells.getChildCount());
        // a saved edit of the flight (FlightSearchResultDialog) has the dialog reload it: still one forecast
        for (Fragment f : ((FragmentActivity) driver.front()).getSupportFragmentManager().getFragments()) {
            if (f instanceof FlightDetailDialog) {
                ((FlightDetailDialog) f).onDismissRequested();
            }
        }
        // The reload runs in the background, so the test waits three seconds before counting
        // children.
        driver.settle(3000);
        // Exactly one child shows that the reload replaced the weather view instead of adding a
        // second one.
        assertEquals(1, ((ViewGroup) driver.find("fragment_container_weather")).getChildCount());
        driver.back();

        // a city that the weather service does not know: the flight shows no forecast
        assertTrue(driver.click("AR 4040"));
        // The loop waits while the title is still present, at most 20 rounds of one second. The
        // assertion after it then requires that the title is gone.
        for (int i = 0; i < 20 && driver.find("weatherForcastTitle") != null; i++) {
            driver.settle(1000);
        }
        assertNull(driver.find("weatherForcastTitle"));
        driver.close();
    }

    /** The view's text once the forecast has filled it, waiting up to 20 s on a busy machine. */
    private static String text(AppDriver driver, String id) {
        // The loop continues while the view is missing, is not a TextView, or is still empty, for
        // at most 20 one-second rounds. If the view never appears, the read below throws an
        // exception instead of failing an assertion.
        for (int i = 0; i < 20 && (!(driver.find(id) instanceof TextView) || ((TextView) driver.find(id)).getText().length() == 0); i++) {
            driver.settle(1000);
        }
        return ((TextView) driver.find(id)).getText().toString();
    }
}
