/*
 * Shows weather for a named transport place at given coordinates, reusing WeatherFragment's view
 * handling and showWeather but loading through its own task. The arguments set in newInstance
 * carry the place slug under "mess", the display title and the coordinates. loadWeather and
 * loadWeatherAt turn valid coordinates into a Location and run TransportWeatherTask, which calls
 * WeatherLoader without a TripDao and hands the result to showWeather on the main thread. The
 * inherited loading flag is cleared in showWeather's finally block, and a call that arrives while
 * a load is running returns at once.
 */
package com.velbevik.view.fragment.weather;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AppUtils;
import com.velbevik.tools.GeoUtils;
import com.velbevik.tools.FontManager;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.weather.ClimatIcon;

public class TransportWeatherFragment extends WeatherFragment {

    public TransportWeatherFragment() {
    }

    /**
     * call for new
     *
     * @return TransportWeatherFragment
     */
    public static TransportWeatherFragment newInstance(String place, double latitude, double longitude) {
        TransportWeatherFragment weatherFragment = new TransportWeatherFragment();
        // show the current condition as a forecast cell
        Bundle args = new Bundle();
        // The slug becomes WeatherLoader's cityKey, which names the cache file and its JSON keys
        // and is the city searched for when no valid location exists.
        args.putString("mess", TravelGuideUtils.toSlug(place));
        args.putString("title_key", place);
        args.putDouble("center_latitude_key", latitude);
        args.putDouble("center_longitude_key", longitude);
        // Set so that showWeather draws the current condition as the first forecast cell instead
        // of filling the header.
        args.putBoolean("WEATHER_SHOW_NOW", true);
        weatherFragment.setArguments(args);
        return weatherFragment;
    }

    /**
     * call for new position
     */
    public final void loadWeatherAt(String transport, double latitude, double longitude) {
        if (loading) {
            return;
        }
        loading = true;
        final Bundle arguments = getArguments();
        if (arguments != null) {
            // Only the slug and the coordinates change; title_key keeps the place given to
            // newInstance, so the heading set in onViewCreated stays the same.
            arguments.putString("mess", TravelGuideUtils.toSlug(transport));
            arguments.putDouble("center_latitude_key", latitude);
            arguments.putDouble("center_longitude_key", longitude);
        }
        if (GeoUtils.isValidCoordinate(latitude, longitude)) {
            Location geoPoint = new Location("network");
            geoPoint.setLatitude(latitude);
            geoPoint.setLongitude(longitude);
            new TransportWeatherTask().execute(new Location[]{geoPoint});
        } else {
            // An empty array makes fetchWeather pass a null location, so WeatherLoader has only
            // the slug to go on.
            new TransportWeatherTask().execute(new Location[0]);
        }
    }

    /**
     * call for first load
     */
    @Override
    public final void loadWeather() {
        if (loading) {
            return;
        }
        loading = true;

        final Bundle arguments = getArguments();
        // getDouble returns 0.0 for a missing key, so without stored coordinates the check below
        // is made with (0, 0).
        double latitude = arguments.getDouble("center_latitude_key");
        double longitude = arguments.getDouble("center_longitude_key");
        if (GeoUtils.isValidCoordinate(latitude, longitude)) {
            Location geoPoint = new Location("network");
            geoPoint.setLatitude(latitude);
            geoPoint.setLongitude(longitude);
            new TransportWeatherTask().execute(new Location[]{geoPoint});
        } else {
            new TransportWeatherTask().execute(new Location[0]);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final TextView weatherIcon = (TextView) view.findViewById(R.id.iconWeater);
        weatherIcon.setTypeface(FontManager.getClimaconsFont(getContext()));
        // Fills a separate icon view with the sun glyph in the Climacons font, whatever condition
        // is loaded later.
        weatherIcon.setText(ClimatIcon.CLIMAT_ICON_SUN.symbol);

        final TextView weatherTitle = (TextView) view.findViewById(R.id.weatherForcastTitle);
        // sprintf
        weatherTitle.setText(getString(R.string.Weather_forecast_for_STRING, getArguments().getString("title_key")));

    }

    @Override
    protected final int getLayoutId() {
        return R.layout.weather_transport_fragment;
    }

    /**
     * As an inner class it reads the enclosing fragment's getArguments() and getContext() from the
     * background thread.
     */
    private final class TransportWeatherTask extends AsyncTask {

        @Override
        protected final Object doInBackground(Object[] objs) {
            return fetchWeather((Location[]) objs);
        }

        @Override
        protected final void onPostExecute(Object result) {
            // showWeather itself returns early when the activity is gone or onDestroy has released
            // the views.
            WeatherResult weatherResult = (WeatherResult) result;
            showWeather(weatherResult);
        }


        private WeatherResult fetchWeather(Location... objs) {

            try {

                final Location geoPoint = ((objs != null) && (objs.length > 0)
                        && (objs[0] != null)) ? objs[0] : null;

                // A null TripDao skips WeatherLoader's bounding-box fallback for this key.
                return WeatherLoader.load(geoPoint, null, getArguments().getString("mess"), getContext());

            } catch (final Exception e) {
                // Any failure is logged and yields null, which showWeather treats as no data and
                // hides the view.
                AppUtils.logThrowable(e, false);
            }

            return null;
        }
    }

}
