/*
 * Builds an OpenWeatherMap request URL from a WeatherRequest's type, location and language, then
 * downloads it and returns the body text. The location type picks the query: coordinates, city
 * with country, or city with an optional region. A missing location, invalid coordinates, a blank
 * city or country, or an unknown location type returns null before any network call. Any throwable
 * is logged and also gives null.
 */
package com.velbevik.weather;

import android.content.Context;

import com.velbevik.api.HttpHelper;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.GeoUtils;
import com.velbevik.weather.model.WeatherRequest;

import java.net.URLEncoder;
import java.util.Formatter;
import java.util.Locale;

/**
 * Provides the API to fetch the data
 */
public final class WeatherFetcher {

    public static String fetch(WeatherRequest weatherRequest, Context context) {
        try {
            String baseUrl = "https://api.openweathermap.org/data/2.5/";
            if (weatherRequest.type == com.velbevik.weather.WeatherType.CURRENT) {
                baseUrl += "weather?";
            } else if (weatherRequest.type == com.velbevik.weather.WeatherType.HOURLY) {
                baseUrl += "forecast/hourly?";
            } else if (weatherRequest.type == com.velbevik.weather.WeatherType.DAILY) {
                baseUrl += "forecast/daily?cnt=5&";
            }

            if (weatherRequest.location == null) {
                return null;
            }
            if (weatherRequest.location.type == com.velbevik.weather.LocationType.COORDINATES) {
                if (!GeoUtils.isValidPoint(weatherRequest.location)) {
                    return null;
                }
                // A US-locale formatter always writes '.' as the decimal separator, rounded to
                // four places; latitude 48.85661 gives "lat=48.8566".
                baseUrl += new Formatter(Locale.US).format("lat=%.4f&lon=%.4f", weatherRequest.location.getLatitude(),weatherRequest.location.getLongitude());
            } else if (weatherRequest.location.type == com.velbevik.weather.LocationType.CITY_COUNTRY) {
                if (CommonUtils.isBlank(weatherRequest.location.city) || CommonUtils.isBlank(weatherRequest.location.country)) {
                    return null;
                }
                // Both parts are URL-encoded; city "New York" and country "us" give
                // "q=New+York,us".
                baseUrl += String.format("q=%s,%s", URLEncoder.encode(weatherRequest.location.city, "UTF-8"), URLEncoder.encode(weatherRequest.location.country, "UTF-8"));
            } else if (weatherRequest.location.type == com.velbevik.weather.LocationType.CITY_REGION) {
                // The region is added only when both city and region are present; "San José" with
                // "CA" gives "q=San+Jos%C3%A9,CA".
                if (!CommonUtils.isBlank(weatherRequest.location.city) && !CommonUtils.isBlank(weatherRequest.location.region)) {
                    baseUrl += String.format("q=%s,%s", URLEncoder.encode(weatherRequest.location.city, "UTF-8"), URLEncoder.encode(weatherRequest.location.region, "UTF-8"));
                } else if (!CommonUtils.isBlank(weatherRequest.location.city)) {
                    baseUrl += String.format("q=%s", URLEncoder.encode(weatherRequest.location.city, "UTF-8"));
                }
            } else {
                return null;
            }
            // Imperial units make the service return temperatures in Fahrenheit.
            baseUrl += "&fbMode=json&units=imperial&appid=YOUR_OPENWEATHERMAP_APP_ID";
            // The language is appended as given, without URL encoding.
            if (weatherRequest.language != null) {
                baseUrl += "&lang=" + weatherRequest.language;
            }
            return HttpHelper.download(baseUrl, context, false, null, 10000, 10000);
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
            return null;
        }
    }
}
