/*
 * Builds a WeatherResult for a location or a city key, serving it from a per-key JSON cache file
 * when it is fresh enough and otherwise fetching it from the network. When a TripDao is given, the
 * location is replaced by the trip's bounding-box centre if it is missing or outside the box; with
 * no valid location left, the request falls back to a city name. The cache is read and aged first.
 * Then the current condition and, only once one exists, the forecast are fetched if still missing,
 * and the file is rewritten when anything new was fetched. Exceptions outside the cache read are
 * logged and give a null result.
 */
package com.velbevik.view.fragment.weather;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.velbevik.action.AppPaths;
import com.velbevik.dao.TripDao;
import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.GeoUtils;
import com.velbevik.view.fragment.weather.WeatherFragment.WeatherResult;
import com.velbevik.weather.LocationType;
import com.velbevik.weather.WeatherFetcher;
import com.velbevik.weather.WeatherParser;
import com.velbevik.weather.WeatherType;
import com.velbevik.weather.model.WeatherLocation;
import com.velbevik.weather.model.WeatherRequest;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONObject;

public final class WeatherLoader {
    public static WeatherResult load(Location location, TripDao tripDao, String cityKey, Context context) {
        try {
            WeatherResult weatherResult = new WeatherResult();
            final WeatherLocation weatherLocation = new WeatherLocation();
            // DEFAULT queries by coordinates; it becomes CUSTOM, a query by city name, when no
            // valid location is left.
            weatherLocation.type = LocationType.DEFAULT;
            if (tripDao != null) {
                final BoundingBox bbox = BoundingBox.loadBySku(cityKey, tripDao);
                // The centre replaces the location when there is none, or when a box exists and
                // the location lies outside it; a location whose key has no box is kept.
                if ((location == null)
                        || ((bbox != null) && !bbox.containsCoordinates(location.getLatitude(),
                        location.getLongitude()))) {
                    org.mapsforge.core.model.GeoPoint geoPoint = null;
                    // try to use bbox
                    if (bbox != null) {
                        geoPoint = bbox.getCenter();
                    }
                    if (geoPoint != null) {
                        location = new Location(LocationManager.GPS_PROVIDER);
                        location.setLatitude(geoPoint.getLatitude());
                        location.setLongitude(geoPoint.getLongitude());
                    }
                }
            }
            if (GeoUtils.isValidLocation(location)) {
                weatherLocation.setLatitude(location.getLatitude());
                weatherLocation.setLongitude(location.getLongitude());
            } else {
                // The cityKey is used as the city name as it is, except that "new_zealand_frogs"
                // is replaced by a readable place name.
                weatherLocation.type = LocationType.CUSTOM;
                // if cityKey equals to "new_zealand_frogs" change name location
                weatherLocation.city = "new_zealand_frogs".equalsIgnoreCase(cityKey) ? "new zealand"
                        : cityKey;
            }
            final WeatherRequest weatherRequest = new WeatherRequest(
                    weatherLocation, WeatherType.CURRENT);
            weatherRequest.language = AppPreferences.getInstance(context).locale.getLanguage();

            // load from cache
            final String cacheFileName = cityKey + "_weather_"
                    + weatherRequest.language;
            // The cache file name joins the key and the language, so a language change starts a
            // separate cache; for example, key "rome" with language "it" gives "rome_weather_it".
            final String weatherPath = AppPaths.getInstance(context).getWeatherCachePath(cacheFileName);
            JSONObject jsonObject;
            final File cacheF = new File(weatherPath);
            if (!cacheF.exists()) {
                jsonObject = new JSONObject();
            } else {
                try {
                    jsonObject = new JSONObject(
                            CommonUtils.readStreamToString(new FileInputStream(weatherPath)));

                    // get last fetch
                    final long dateLastFetchRaw = jsonObject.optLong("last_fetch_" + cityKey);

                    if (dateLastFetchRaw > 0) {
                        final long dateLastFetchMillis = CommonUtils
                                .secondsToMillis(dateLastFetchRaw);
                        final long nowSec = System.currentTimeMillis() / 1000;
                        final long dateNewFetchMillis = CommonUtils
                                .secondsToMillis(nowSec);
                        // Both ends are converted to milliseconds, and the seconds between them
                        // divided by 60 give whole minutes.
                        final long durationMinutes = CommonUtils.secondsBetween(
                                dateLastFetchMillis, dateNewFetchMillis) / 60;
                        // A fetch 150 minutes old is always discarded. One 45 minutes old is
                        // discarded only when online and is otherwise served from the cache below.
                        // One 20 minutes old is served.
                        if (durationMinutes > 120) {
                            jsonObject = new JSONObject();
                            cacheF.delete();
                        } else if ((durationMinutes > 30)
                                && AppUtils.isInternetReachable(context)) {
                            jsonObject = new JSONObject();
                            cacheF.delete();
                        }
                        // user setted location ignore geoup, assume it's always the same
                        else if (weatherLocation.type == LocationType.CUSTOM) {

                            // For a city-name request the stored location does not matter, so the
                            // cached entries are used as they are.
                            if (jsonObject.has("current_condition_" + cityKey)) {
                                weatherResult.current = WeatherParser.parseCurrent(jsonObject
                                        .optJSONObject("current_condition_" + cityKey));
                            }

                            if (jsonObject.has("weather_forcast_" + cityKey)) {
                                weatherResult.forecast = WeatherParser.parseForecast(jsonObject
                                        .optJSONObject("weather_forcast_" + cityKey), WeatherType.FORECAST);
                            }

                        } else {

                            // get last geoup
                            final double lastLatitude = jsonObject
                                    .optDouble("USER_LOCATION_LAT_KEY_" + cityKey);
                            final double lastLongitude = jsonObject
                                    .optDouble("USER_LOCATION_LON_KEY_" + cityKey);
                            // optDouble yields NaN for a missing key, so a cache with no stored
                            // location is neither used nor deleted, and both parts are fetched
                            // again.
                            if (!Double.isNaN(lastLatitude)
                                    && !Double.isNaN(lastLongitude)) {
                                final org.mapsforge.core.model.GeoPoint lastGeoUpPoint = new org.mapsforge.core.model.GeoPoint(lastLatitude,
                                        lastLongitude);
                                // Cached data is dropped when the current location is more than
                                // 20000 from the stored one, in the units of
                                // GeoUtils.distanceBetween; a null location always reuses it.
                                if ((location != null)
                                        && (GeoUtils
                                        .distanceBetween(
                                                lastGeoUpPoint,
                                                new org.mapsforge.core.model.GeoPoint(
                                                        location)) > 20000)) {
                                    jsonObject = new JSONObject();
                                    cacheF.delete();
                                } else {

                                    if (jsonObject
                                            .has("current_condition_" + cityKey)) {
                                        weatherResult.current = WeatherParser
                                                .parseCurrent(jsonObject
                                                        .optJSONObject("current_condition_" + cityKey));
                                    }

                                    if (jsonObject
                                            .has("weather_forcast_" + cityKey)) {
                                        weatherResult.forecast = WeatherParser
                                                .parseForecast(
                                                        jsonObject.optJSONObject("weather_forcast_" + cityKey),
                                                        WeatherType.FORECAST);
                                    }
                                }
                            }
                        }
                    } else {
                        jsonObject = new JSONObject();
                        cacheF.delete();
                    }
                } catch (Exception e) {
                    // An unreadable or malformed file is not deleted here; this load starts from
                    // an empty object instead.
                    jsonObject = new JSONObject();
                }
            }
            // parse and load from network if needed
            boolean saveNeeded = false;

            // current
            final WeatherFetcher weatherFetcher = new WeatherFetcher();
            // Offline, nothing is fetched and any cached entries are returned as they are; with an
            // empty cache both fields stay null.
            if ((weatherResult.current == null)
                    && AppUtils.isInternetReachable(context)) {
                // With no coordinates and no city name to query, the load gives up with null.
                if ((location == null)
                        && (weatherLocation.type == LocationType.DEFAULT)) {

                    return null;
                }
                weatherRequest.type = WeatherType.CURRENT;
                final String weatherStr = WeatherFetcher.fetch(weatherRequest, context);

                final JSONObject w = new JSONObject(weatherStr);
                // The fetch time is written only with a fresh current condition, so the cache age
                // follows the current fetch.
                jsonObject.put("last_fetch_" + cityKey,
                        System.currentTimeMillis() / 1000);
                jsonObject.put("current_condition_" + cityKey, w);
                weatherResult.current = WeatherParser.parseCurrent(w);
                saveNeeded = true;

            }

            // forecast
            if ((weatherResult.current != null)
                    && (weatherResult.forecast == null)
                    && AppUtils.isInternetReachable(context)) {
                if ((location == null)
                        && (weatherLocation.type == LocationType.DEFAULT)) {
                    return null;
                }
                // Reached only once a current condition exists, whether from the cache or just
                // fetched.
                weatherRequest.type = WeatherType.FORECAST;
                final String weatherStr = WeatherFetcher.fetch(weatherRequest, context);

                final JSONObject w = new JSONObject(weatherStr);
                jsonObject.put("weather_forcast_" + cityKey, w);
                weatherResult.forecast = WeatherParser.parseForecast(w, weatherRequest.type);
                saveNeeded = true;

            }

            // write cache
            if (saveNeeded && (weatherResult.current != null)) {
                // set languages
                jsonObject.put("LANGUAGES_KEY_" + cityKey, weatherRequest.language);
                // The location is stored so that the next load can compare distances; without one,
                // no coordinates are added.
                if (location != null) {
                    jsonObject.put("USER_LOCATION_LAT_KEY_" + cityKey,
                            location.getLatitude());
                    jsonObject.put("USER_LOCATION_LON_KEY_" + cityKey,
                            location.getLongitude());
                }
                // Runs only after a network fetch that left a current condition, and replaces the
                // file with the merged object, including entries kept from the cache.
                CommonUtils.writeTextFileChecked(weatherPath, jsonObject.toString());
            }

            return weatherResult;
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
        return null;
    }
}
