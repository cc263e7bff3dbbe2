/*
 * Displays a current weather condition and a row of forecast cells, loaded off the main thread and
 * drawn when the results arrive. onCreateView inflates the layout from getLayoutId, keeps the
 * views it fills and hides everything. onViewCreated syncs the unit switch with the stored
 * preference and calls loadWeather, whose WeatherLoadTask calls WeatherLoader and passes the
 * result to showWeather. showWeather shows the view only when there is data, adds cells through
 * createForecastItem and always clears the protected loading flag that subclasses use to skip
 * overlapping loads. onDestroy drops the view references so that a result arriving later is
 * ignored.
 */
package com.velbevik.view.fragment.weather;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.TripDao;
import com.velbevik.location.LocationCache;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.FontManager;
import com.velbevik.view.fragment.MtripBaseFragment;
import com.velbevik.weather.view.SwitchTemperatureUnitButton;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class WeatherFragment extends MtripBaseFragment {

    private ViewGroup forecastContainer;
    private SwitchTemperatureUnitButton switchUnitButton;
    /**
     * Set by subclasses before a load and reset in showWeather's finally block; this class's own
     * loadWeather does not read it.
     */
    protected boolean loading = false;

    private TextView tempView;
    private TextView iconView;
    private TextView titleView;

    public static WeatherFragment newInstance() {
        final WeatherFragment weatherFragment = new WeatherFragment();
        // show the current condition as a forecast cell
        final Bundle args = new Bundle();
        // Makes showWeather put the current condition in the first forecast cell and leave the
        // header empty.
        args.putBoolean("WEATHER_SHOW_NOW", true);
        weatherFragment.setArguments(args);
        return weatherFragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // showWeather checks these fields for null and returns early, so a task that finishes
        // after destroy does not touch released views.
        switchUnitButton = null;
        forecastContainer = null;
        tempView = null;
        iconView = null;
        titleView = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // global view
        final View view = inflater.inflate(getLayoutId(), container, false);

        // Each findViewById result here is used without a null check, so any layout returned by
        // getLayoutId must contain these ids.
        iconView = (TextView) view.findViewById(R.id.weatherIcon);
        iconView.setTypeface(FontManager.getClimaconsFont(getContext()));

        tempView = (TextView) view.findViewById(R.id.weatherTemp);
        titleView = (TextView) view.findViewById(R.id.titleWeather);
        forecastContainer = (ViewGroup) view
                .findViewById(R.id.weatherForcastLL);

        switchUnitButton = (SwitchTemperatureUnitButton) view.findViewById(R.id.switchTemperatureUnitLL);
        // Checked shows the Celsius sign and unchecked the Fahrenheit sign, matching the
        // preference passed to setChecked in onViewCreated.
        switchUnitButton.setTextOn("\u2103");
        switchUnitButton.setTextOff("\u2109");
        // Stays hidden, like the whole view below, until showWeather has data.
        switchUnitButton.setVisibility(View.GONE);
        // The listener is attached here, before onViewCreated sets the checked state, so that a
        // state change there triggers a reload.
        switchUnitButton.setOnCheckedChangeListener(new TemperatureUnitListener(this));

        view.setVisibility(View.GONE);

        return view;
    }

    public void loadWeather() {

        // load weather
        AppSettings.getInstance(getContext());
        // AppSettings.getInstance is called just before this static read and its result is unused.
        // The app name serves as the cityKey, so the cache file, the JSON keys and the trip
        // bounding-box lookup are all keyed by it.
        final String key = AppSettings.getAppName();
        // May be null; WeatherLoader then falls back to the bounding-box centre or to the city
        // name.
        final Location location = LocationCache.getInstance().getFreshLocation();
        // Hands this fragment to the static task, which holds it only weakly.
        new WeatherLoadTask(this, key).execute(new Location[]{location});

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (switchUnitButton != null) {
            // Setting the checked state here fires TemperatureUnitListener, which starts the
            // load, only when the state changes; otherwise the load starts here.
            boolean celsius = AppPreferences.usesCelsius(getContext());
            if (switchUnitButton.isChecked() == celsius) {
                loadWeather();
            }
            switchUnitButton.setChecked(celsius);
        }
        // the first load; the unit switch and the transport screens load again
        loadWeather();
    }

    protected final void showWeather(WeatherResult weatherResult) {
        try {

            // Verify if still need to show the data
            if ((isActivityGone()) || (switchUnitButton == null) || (iconView == null)) {
                // Early returns still run the finally block, so loading is cleared even when
                // nothing is drawn.
                return;
            }
            if ((titleView == null)) {
                return;
            }

            // default case
            final View v = getView();
            // Because && binds tighter than ||, the view is hidden when the result is null, or
            // when there is neither a current condition nor a forecast entry; a current condition
            // alone is enough to go on.
            if (weatherResult == null || ((weatherResult.current == null)) && ((weatherResult.forecast == null) || weatherResult.forecast.isEmpty())) {
                if (v != null) {
                    v.setVisibility(View.GONE);
                }
                return;
            }

            // clear views
            forecastContainer.removeAllViews();

            final Context context = getContext();

            // do we need to show now only?
            final boolean showNow = ((getArguments() != null) && getArguments()
                    .getBoolean("WEATHER_SHOW_NOW", false));

            // With showNow the header fields are cleared, and the current condition is added as a
            // cell inside the forecast branch below.
            if ((weatherResult.current != null)
                    && (!showNow)) {
                // set current condition and icon
                iconView.setText(weatherResult.current.icon);

                //temperature
                if (AppPreferences.usesCelsius(getContext())) {
                    tempView.setText(weatherResult.current.temperature.toCelsiusString());
                } else {
                    tempView.setText(weatherResult.current.temperature.toFahrenheitString());
                }

                titleView.setText(CommonUtils.capitalizeFirst(weatherResult.current.description));
            } else {
                iconView.setText("");
                tempView.setText("");
                titleView.setText("");
            }
            // The switch appears with the first result that has data and is not hidden again here.
            switchUnitButton.setVisibility(View.VISIBLE);
            // add future condition cells
            if ((weatherResult.forecast != null)
                    && !weatherResult.forecast.isEmpty()) {

                //TODO do it in onCreateView?
                // common stuffs
                final int dpMargin = AppUtils.scaleToDensity(7,
                        getResources().getDisplayMetrics());
                final SimpleDateFormat dateFormat = new SimpleDateFormat("E",
                        AppPreferences.getCurrentLocale(context));
                final LinearLayout.LayoutParams cellLayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                cellLayoutParams.weight = 1;

                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // iterate items

                final int size = weatherResult.forecast.size();
                final boolean usesCelsiusDegree = AppPreferences
                        .usesCelsius(getContext());
                if (((weatherResult.current != null)
                        && (showNow))) {

                    // The layout's separate now block is hidden because the cell replaces it;
                    // layouts without now_ll are tolerated.
                    final View nowView = v.findViewById(R.id.now_ll);
                    if (nowView != null) {
                        nowView.setVisibility(View.GONE);
                    }
                    // The current condition gets index 0, so it takes the margins of a first cell.
                    final View cell = createForecastItem(context, dpMargin,
                            dateFormat, inflater, size, usesCelsiusDegree,
                            0, weatherResult.current);
                    // and finally add
                    forecastContainer.addView(cell);
                }
                // Rechecks isActivityGone and forecastContainer on each pass and stops adding
                // cells once either fails.
                for (int i = 0; i < size && !isActivityGone() && forecastContainer != null; i++) {
                    final View cell = createForecastItem(context, dpMargin,
                            dateFormat, inflater, size, usesCelsiusDegree,
                            i, weatherResult.forecast.get(i));
                    // and finally add
                    forecastContainer.addView(cell);
                }
            }

            if (v != null) {
                v.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            // Any exception while drawing is logged rather than thrown, and the views keep
            // whatever state they had reached.
            AppUtils.logThrowable(e, false);
        } finally {
            loading = false;
        }
    }

    /**
     * Inflates one forecast cell and fills its icon, temperature and date. A cell whose isNow flag
     * is set shows a single temperature and the "now" label; other cells show "min - max" and the
     * weekday from the "E" pattern in the app locale. Margins depend on position: index 0 has no
     * left margin, index size - 1 has no right margin, and the rest have dpMargin on all sides.
     * With size 3, cells 0, 1 and 2 get left-flush, full and right-flush margins.
     */
    private View createForecastItem(Context context, int dpMargin,
                                    SimpleDateFormat dateFormat, LayoutInflater inflater, int size,
                                    boolean usesCelsiusDegree, int index, com.velbevik.weather.model.WeatherCondition item) {

        // inflate cell
        final View cell = inflater.inflate(R.layout.weather_forcast_items, forecastContainer, false);
        // set icon
        final TextView iconTV = (TextView) cell.findViewById(R.id.weatherIconTV);
        iconTV.setTypeface(FontManager.getClimaconsFont(context));
        iconTV.setText(item.icon);
        if (usesCelsiusDegree) {
            ((TextView) cell.findViewById(R.id.temperatureTV)).setText(item.isNow ? item.temperature
                    .toCelsiusString() : item.minTemperature.toCelsiusString()
                    + " - " + item.maxTemperature.toCelsiusString());
        } else {
            ((TextView) cell.findViewById(R.id.temperatureTV)).setText(item.isNow ? item.temperature
                    .toFahrenheitString() : item.minTemperature.toFahrenheitString()
                    + " - " + item.maxTemperature.toFahrenheitString());
        }
        // set time
        if (item.isNow) {
            ((TextView) cell.findViewById(R.id.dateTV))
                    .setText(R.string.now);
        } else {
            ((TextView) cell.findViewById(R.id.dateTV)).setText(dateFormat.format(CommonUtils.dateFromTimestamp(item.time)));
        }
        // The cast relies on inflating with forecastContainer as the root, which makes that
        // container generate the parameters, so it has to produce LinearLayout parameters.
        LinearLayout.LayoutParams cellParams = (LinearLayout.LayoutParams) cell
                .getLayoutParams();
        cellParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        cellParams.weight = 1;
        if (index == 0) {
            cellParams.setMargins(0, dpMargin, dpMargin, dpMargin);
        } else if (index == size - 1) {
            cellParams.setMargins(dpMargin, dpMargin, 0, dpMargin);
        } else {
            cellParams.setMargins(dpMargin, dpMargin, dpMargin, dpMargin);
        }

        return cell;
    }

    /**
     * Subclasses override this to inflate another layout, which must still hold the ids that
     * onCreateView looks up.
     */
    protected int getLayoutId() {
        return R.layout.weather_fragment;
    }

    /**
     * Static, so it holds the fragment only through a WeakReference; once the fragment is
     * collected, fetchWeather returns null and onPostExecute draws nothing.
     */
    public static final class WeatherLoadTask extends AsyncTask {

        private final WeakReference<WeatherFragment> activityRef;
        private final String cityKey;

        @Override
        protected final Object doInBackground(Object[] objs) {
            return fetchWeather((Location[]) objs);
        }

        @Override
        protected final void onPostExecute(Object result) {
            WeatherResult weatherResult = (WeatherResult) result;
            WeatherFragment weatherFragment = activityRef
                    .get();
            // Skips drawing when the fragment was collected or its activity is gone.
            if (weatherFragment != null && !weatherFragment.isActivityGone()) {
                weatherFragment.showWeather(weatherResult);
            }
        }

        public WeatherLoadTask(WeatherFragment weatherActivity, String cityKey) {

            activityRef = new WeakReference<>(weatherActivity);
            this.cityKey = cityKey;
        }

        private WeatherResult fetchWeather(Location... objs) {

            try {
                final WeatherFragment weatherFragment = activityRef.get();
                if (weatherFragment == null) {

                    return null;
                }
                // TripDao lets WeatherLoader find the trip's bounding box when the location is
                // missing or lies outside it.
                final TripDao tripDao = TripDao.getInstance(weatherFragment.getContext());
                final Location location = ((objs != null) && (objs.length > 0)
                        && (objs[0] != null)) ? objs[0] : null;

                return WeatherLoader.load(location, tripDao, cityKey, weatherFragment.getContext());

            } catch (final Exception e) {
                // Any failure is logged and turned into a null result, which showWeather hides.
                AppUtils.logThrowable(e, false);
            }

            return null;
        }
    }

    /**
     * Filled by WeatherLoader; either field may be null, and showWeather hides the view when there
     * is no current condition and no forecast entry.
     */
    public static final class WeatherResult {
        // current cond
        com.velbevik.weather.model.WeatherCondition current;
        // forecast list
        ArrayList<com.velbevik.weather.model.WeatherCondition> forecast;

    }

}
