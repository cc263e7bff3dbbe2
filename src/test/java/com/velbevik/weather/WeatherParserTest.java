/*
 * Feeds hand-written weather JSON to WeatherParser and checks the WeatherCondition fields it
 * builds, first for the current conditions and then for a two-day forecast.
 */
package com.velbevik.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velbevik.weather.model.WeatherCondition;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The weather service's answers become the conditions the weather screen shows. */
@RunWith(RobolectricTestRunner.class)
public class WeatherParserTest {

    @Test
    public void parsesCurrentConditions() throws Exception {
        WeatherCondition now = WeatherParser.parseCurrent(new JSONObject(
                "{\"dt\":1600000000,\"main\":{\"temp\":68,\"temp_max\":70,\"temp_min\":60,\"humidity\":40},"
                        + "\"weather\":[{\"description\":\"clear sky\",\"icon\":\"01n\"}]}"));
        assertTrue(now.isNow);
        assertEquals(1600000000L, now.time);
        assertEquals("clear sky", now.description);
        assertEquals(ClimatIcon.CLIMAT_ICON_MOON.symbol, now.icon);
        // Temperatures in the JSON are Fahrenheit: 68°F gives (68 − 32) × 5/9 = 20°C, and the
        // maximum of 70 prints unchanged in Fahrenheit.
        assertEquals("20\u00B0C", now.temperature.toCelsiusString());
        assertEquals("70\u00B0F", now.maxTemperature.toFahrenheitString());
        // A reply with only dt, lacking main and weather, is expected to give null instead of a
        // condition.
        assertNull(WeatherParser.parseCurrent(new JSONObject("{\"dt\":1}")));
    }

    @Test
    public void parsesDailyForecast() throws Exception {
        List<WeatherCondition> days = WeatherParser.parseForecast(new JSONObject(
                "{\"city\":{\"coord\":{\"lat\":-34.6,\"lon\":-58.4}},\"list\":["
                        + "{\"dt\":100,\"temp\":{\"max\":80,\"min\":50},\"humidity\":30,\"weather\":[{\"description\":\"rain\",\"icon\":\"10d\"}]},"
                        + "{\"dt\":200,\"temp\":{\"max\":75,\"min\":55},\"humidity\":35,\"weather\":[{\"description\":\"fog\",\"icon\":\"50d\"}]}]}"),
                WeatherType.FORECAST);
        assertEquals(2, days.size());
        assertEquals(200L, days.get(1).time);
        // 80°F is 26.7°C and shows as 27, so the string is rounded, not truncated; 50°F gives
        // exactly 10°C.
        assertEquals("10\u00B0C - 27\u00B0C", days.get(0).minTemperature.toCelsiusString() + " - " + days.get(0).maxTemperature.toCelsiusString());
        // The city's coordinates become the day's location.
        assertEquals(-34.6, days.get(0).location.getLatitude(), 1e-9);
        assertTrue(!days.get(0).isNow);
    }
}
