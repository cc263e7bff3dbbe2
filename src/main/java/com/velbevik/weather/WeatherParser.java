/*
 * Turns OpenWeatherMap JSON into WeatherCondition objects. parseCurrent reads one current-weather
 * object. parseForecast reads each entry of a "list" array using the hourly or the daily field
 * layout. Both map the icon code to a ClimatIcon symbol through iconFromCode. Missing numbers fall
 * back to the opt defaults (NaN for doubles, 0 for dt), while a missing nested object throws:
 * parseCurrent then returns null, and parseForecast keeps what it already read.
 */
package com.velbevik.weather;

import com.velbevik.weather.model.WeatherCondition;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mapsforge.core.model.GeoPoint;

public final class WeatherParser {
    /**
     * A missing "main" object or "weather" array causes a NullPointerException, which is caught
     * and gives null.
     */
    public static WeatherCondition parseCurrent(JSONObject overviewObject) {
        try {
            final WeatherCondition weatherData = new WeatherCondition();
            final JSONObject temperatureObject = overviewObject.optJSONObject("main");
            weatherData.temperature = new com.velbevik.weather.model.Temperature(temperatureObject.optDouble("temp"));
            weatherData.maxTemperature = new com.velbevik.weather.model.Temperature(temperatureObject.optDouble("temp_max"));
            weatherData.minTemperature = new com.velbevik.weather.model.Temperature(temperatureObject.optDouble("temp_min"));
            weatherData.humidity = temperatureObject.optDouble("humidity");
            // Only the first entry of the weather array is used for description and icon.
            final JSONObject weatherObject = overviewObject.optJSONArray("weather").optJSONObject(0);
            weatherData.description = weatherObject.optString("description");
            weatherData.icon = iconFromCode(weatherObject.optString("icon")).symbol;
            // dt is Unix time in seconds and is stored without conversion; 0 if absent.
            weatherData.time = overviewObject.optLong("dt");
            weatherData.isNow = true;
            return weatherData;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Codes ending in "d" are daytime and in "n" night; 03 and 04 both map to cloud. The match
     * ignores case, so "10N" gives RAIN_MOON like "10n". An empty or unknown code falls back to
     * sun.
     */
    private static com.velbevik.weather.ClimatIcon iconFromCode(String iconCode) {
        com.velbevik.weather.ClimatIcon format = com.velbevik.weather.ClimatIcon.CLIMAT_ICON_SUN;
        if (iconCode.equalsIgnoreCase("01d")) {
            format = com.velbevik.weather.ClimatIcon.CLIMAT_ICON_SUN;
        } else if (iconCode.equalsIgnoreCase("02d")) {
            format = com.velbevik.weather.ClimatIcon.CLIMAT_ICON_CLOUD_SUN;
        } else if (iconCode.equalsIgnoreCase("03d")) {
            format = com.velbevik.weather.ClimatIcon.CLIMAT_ICON_CLOUD;
        } else if (iconCode.equalsIgnoreCase("04d")) {
            format = com.velbevik.weather.ClimatIcon.CLIMAT_ICON_CLOUD;
        } else if (iconCode.equalsIgnoreCase("09d")) {
            format = com.velbevik.weather.ClimatIcon.CLIMAT_ICON_RAIN;
        } else if (iconCode.equalsIgnoreCase("10d")) {
            format = com.velbevik.weather.ClimatIcon.CLIMAT_ICON_RAIN_SUN;
        } else if (iconCode.equalsIgnoreCase("11d")) {
            format = com.velbevik.weather.ClimatIcon.CLIMAT_ICON_LIGHTNING;
        } else if (iconCode.equalsIgnoreCase("13d")) {
            format = com.velbevik.weather.ClimatIcon.CLIMAT_ICON_SNOW;
        } else if (iconCode.equalsIgnoreCase("50d")) {
            format = com.velbevik.weather.ClimatIcon.CLIMAT_ICON_FOG;
        } else if (iconCode.equalsIgnoreCase("01n")) {
            format = com.velbevik.weather.ClimatIcon.CLIMAT_ICON_MOON;
        } else if (iconCode.equalsIgnoreCase("02n")) {
            format = com.velbevik.weather.ClimatIcon.CLIMAT_ICON_CLOUD_MOON;
        } else if (iconCode.equalsIgnoreCase("03n")) {
            format = com.velbevik.weather.ClimatIcon.CLIMAT_ICON_CLOUD;
        } else if (iconCode.equalsIgnoreCase("04n")) {
            format = com.velbevik.weather.ClimatIcon.CLIMAT_ICON_CLOUD;
        } else if (iconCode.equalsIgnoreCase("09n")) {
            format = com.velbevik.weather.ClimatIcon.CLIMAT_ICON_RAIN;
        } else if (iconCode.equalsIgnoreCase("10n")) {
            format = com.velbevik.weather.ClimatIcon.CLIMAT_ICON_RAIN_MOON;
        } else if (iconCode.equalsIgnoreCase("11n")) {
            format = com.velbevik.weather.ClimatIcon.CLIMAT_ICON_LIGHTNING;
        } else if (iconCode.equalsIgnoreCase("13n")) {
            format = com.velbevik.weather.ClimatIcon.CLIMAT_ICON_SNOW;
        } else if (iconCode.equalsIgnoreCase("50n")) {
            format = com.velbevik.weather.ClimatIcon.CLIMAT_ICON_FOG;
        }
        return format;
    }

    /**
     * forecastType is compared with the WeatherType constants. Any other value leaves temperatures
     * and humidity unset but still fills time, description and icon.
     */
    public static ArrayList<WeatherCondition> parseForecast(JSONObject objectForecast, int forecastType) {
        final ArrayList<WeatherCondition> results = new ArrayList<>();
        try {
            // Without a "list" array nothing is parsed and an empty list is returned.
            JSONArray listArray = objectForecast.optJSONArray("list");
            if ((listArray != null) && (objectForecast.length() > 0)) {
                final GeoPoint location;
                // The point comes from a top-level "coord" or from "city.coord", and the same
                // GeoPoint is shared by every entry.
                if (objectForecast.has("coord")) {
                    final JSONObject coord = objectForecast.optJSONObject("coord");
                    location = new GeoPoint(coord.optDouble("lat"), coord.optDouble("lon"));
                } else {
                    final JSONObject coord = objectForecast.optJSONObject("city").optJSONObject("coord");
                    location = new GeoPoint(coord.optDouble("lat"), coord.optDouble("lon"));
                }
                for (int i = 0; i < listArray.length(); i++) {
                    final JSONObject itemObject = listArray.optJSONObject(i);
                    final WeatherCondition weatherData = new WeatherCondition(location);
                    // Hourly entries read main.temp_max, temp_min and humidity. Daily entries read
                    // temp.max and temp.min with humidity at the item's top level, so
                    // {"temp":{"min":50,"max":68},"humidity":70} gives 68, 50 and 70.
                    if (forecastType == com.velbevik.weather.WeatherType.HOURLY) {
                        final JSONObject temperatureObject = itemObject.optJSONObject("main");
                        weatherData.maxTemperature = new com.velbevik.weather.model.Temperature(temperatureObject.optDouble("temp_max"));
                        weatherData.minTemperature = new com.velbevik.weather.model.Temperature(temperatureObject.optDouble("temp_min"));
                        weatherData.humidity = temperatureObject.optDouble("humidity");
                    } else if (forecastType == com.velbevik.weather.WeatherType.DAILY) {
                        final JSONObject temperatureObject = itemObject.optJSONObject("temp");
                        weatherData.maxTemperature = new com.velbevik.weather.model.Temperature(temperatureObject.optDouble("max"));
                        weatherData.minTemperature = new com.velbevik.weather.model.Temperature(temperatureObject.optDouble("min"));
                        weatherData.humidity = itemObject.optDouble("humidity");
                    }
                    weatherData.time = itemObject.optLong("dt");
                    // As in parseCurrent, only the first weather element is read.
                    final JSONObject weatherObject = itemObject.optJSONArray("weather").optJSONObject(0);
                    weatherData.description = weatherObject.optString("description");
                    weatherData.icon = iconFromCode(weatherObject.optString("icon")).symbol;
                    results.add(weatherData);
                }
            }
        } catch (Exception e) {
            // a malformed item ends parsing; the entries read so far are returned
        }
        // Never null: the list is empty when nothing could be read.
        return results;
    }
}
