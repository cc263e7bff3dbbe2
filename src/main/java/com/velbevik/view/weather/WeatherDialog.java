/*
 * Shows a weather report for a point given as latitude, longitude and an area string. show
 * replaces any dialog under the same tag and passes the three values as arguments. onViewCreated
 * sizes the container and adds a WeatherContent child built from those arguments. That child reads
 * its own copy of the values in loadWeather and starts a WeatherLoadTask. Location results from
 * the permission base class are ignored here, because the point comes only from the arguments.
 */
package com.velbevik.view.weather;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.GeoUtils;
import com.velbevik.view.fragment.dialog.BaseDialog;
import com.velbevik.view.fragment.dialog.LocationPermissionFragment;
import com.velbevik.view.fragment.weather.WeatherFragment;

/**
 * Dialog with weather report for the requested point
 */
public class WeatherDialog extends LocationPermissionFragment {
    /**
     * Show a new weather dialog.
     *
     * @param fragmentManager Used to operate on fragments.
     */
    public static void show(FragmentManager fragmentManager, double latitude, double longitude, String area) {
        // Removing the dialog under this tag first keeps at most one weather dialog in this
        // manager.
        BaseDialog.dismissTag(fragmentManager, WeatherDialog.class.toString());
        final WeatherDialog dialog = new WeatherDialog();
        final Bundle args = new Bundle();
        args.putDouble("center_latitude_key", latitude);
        args.putDouble("center_longitude_key", longitude);
        // These keys must match the ones read back in onViewCreated.
        args.putString("KY_C_A", area);

        dialog.setArguments(args);
        dialog.show(fragmentManager, WeatherDialog.class.toString());
    }

    // LifeCycle
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AnalyticsLogger.logActivityView("Weather view");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.weather_dialog, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WeatherContent weatherContent;

        View fragmentContainer = view.findViewById(R.id.fragment_container_weather);
        int screenWidth = AppPreferences.getInstance(getContext()).screenWidth;
        // The container takes five sixths of the stored screen width, using integer division: a
        // width of 1080 gives 1080 - 180 = 900.
        fragmentContainer.getLayoutParams().width = screenWidth - screenWidth / 6;

        final FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // After recreation, the child manager restores the existing WeatherContent under this tag,
        // so a new one is added only when none is found. Without this check, a second copy would
        // stack in the container.
        final Fragment contentFragment = getChildFragmentManager().findFragmentByTag(WeatherContent.class.toString());
        Bundle args = getArguments();
        double lat = args.getDouble("center_latitude_key");
        double lon = args.getDouble("center_longitude_key");
        if (contentFragment == null) {
            weatherContent = WeatherContent.newInstance(lat, lon, args.getString("KY_C_A"));
            fragmentTransaction.add(R.id.fragment_container_weather, weatherContent, WeatherContent.class.toString());
            fragmentTransaction.commit();
        }
    }

    @Override
    public final void onLocationResult(int requestCode, int resultCode, Location location) {
    }

    @Override
    public final boolean canRegisterReceiver() {
        return false;
    }

    /**
     * Weather fragment class
     */
    public static class WeatherContent extends WeatherFragment {
        /**
         * Creates an instance for the given point
         */
        public static WeatherContent newInstance(double latitude, double longitude, String area) {
            final WeatherContent instance = new WeatherContent();
            final Bundle args = new Bundle();
            // The child gets its own arguments, so the coordinates and area are copied again under
            // the same keys that loadWeather reads.
            args.putBoolean("WEATHER_SHOW_NOW", false);
            args.putDouble("center_latitude_key", latitude);
            args.putDouble("center_longitude_key", longitude);
            args.putString("KY_C_A", area);
            instance.setArguments(args);
            return instance;
        }

        @Override
        protected final int getLayoutId() {
            return R.layout.weather_fragment;
        }

        @Override
        public final void loadWeather() {
            Bundle args = getArguments();
            double latitude = args.getDouble("center_latitude_key");
            double longitude = args.getDouble("center_longitude_key");
            // When GeoUtils rejects the point, loading ends here and no task is started.
            if (!GeoUtils.isValidCoordinate(latitude, longitude)) {
                return;
            }
            new WeatherLoadTask(this, args.getString("KY_C_A"))
                    .execute(new Location[]{new org.mapsforge.core.model.GeoPoint(latitude, longitude).g()});
        }
    }
}
