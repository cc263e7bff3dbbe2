/*
 * Checks WeatherLoader.load against a locally started server. It asks once by coordinates and once
 * by a guide's city key alone, then checks the WeatherResult's current conditions and its
 * five-entry forecast. The helper at builds each Location, and degrees turns a displayed
 * temperature into an int so readings can be compared. Each test relies on the server that the
 * @Before method starts.
 */
package com.velbevik.view.fragment.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;

import com.velbevik.view.fragment.weather.WeatherFragment.WeatherResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The weather round trip: WeatherLoader asks the weather service through the app's HTTP stack,
 * and the server stand-in answers it through the JVM's proxy and trust settings.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherLoaderServerTest {

    @Before
    public void startServer() throws Exception {
        // JUnit runs this before every test method, so every load call in a test finds the server
        // already running.
        server.ServerStandIn.start();
    }

    private static Location at(double lat, double lon) {
        // The provider name is only a label: the test sets nothing but latitude and longitude on
        // the Location.
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lon);
        return location;
    }

    private static int degrees(String shown) {
        // Removes every character that is not a digit or a minus sign. For example, "72°F" becomes
        // 72 and "-5°F" becomes -5. A string with no digits left makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(shown.replaceAll("[^-0-9]", ""));
    }

    @Test
    public void loadsTheWeatherOfThePlaceAsked() {
        Context context = RuntimeEnvironment.getApplication();
        WeatherResult buenosAires = WeatherLoader.load(at(-34.6037, -58.3816), null, "buenos_aires_buenos_aires", context);
        assertNotNull(buenosAires);
        assertNotNull(buenosAires.current.description);
        int fahrenheit = degrees(buenosAires.current.temperature.toFahrenheitString());
        // The wide 20 to 110 bound checks that Fahrenheit came back without depending on the exact
        // reading.
        assertTrue("imperial units asked: " + fahrenheit, fahrenheit > 20 && fahrenheit < 110);
        assertEquals(5, buenosAires.forecast.size());
        assertEquals(-34.6037, buenosAires.forecast.get(0).location.getLatitude(), 1e-4);

        WeatherResult arctic = WeatherLoader.load(at(78.22, 15.65), null, "longyearbyen", context);
        // A lower arctic reading and a different first forecast time show that the answer follows
        // the location asked and is not one fixed reply.
        assertTrue(degrees(arctic.current.temperature.toFahrenheitString()) < fahrenheit);
        assertNotEquals(buenosAires.forecast.get(0).time, arctic.forecast.get(0).time);
    }

    @Test
    public void findsTheGuidesCityByNameAndNotAnUnknownOne() {
        Context context = RuntimeEnvironment.getApplication();
        // With no Location, the city key alone decides the place, so the first forecast's latitude
        // must come out within 0.1 of -34.6.
        WeatherResult byName = WeatherLoader.load(null, null, "buenos_aires_buenos_aires", context);
        assertNotNull(byName);
        assertEquals(-34.6, byName.forecast.get(0).location.getLatitude(), 0.1);
        // An unknown key makes load return null, not an empty result.
        assertNull(WeatherLoader.load(null, null, "atlantis", context));
    }
}
