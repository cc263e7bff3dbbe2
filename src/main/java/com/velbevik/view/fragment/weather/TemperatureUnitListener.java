/*
 * Reacts to the temperature unit switch by storing its checked state, where checked means Celsius,
 * in the fragment's activityData. It then reloads the weather so it is redrawn in that unit.
 */
package com.velbevik.view.fragment.weather;

import android.widget.CompoundButton;

import com.velbevik.view.component.SwitchButton;

final class TemperatureUnitListener implements
        SwitchButton.CheckedChangeListener {

    private final WeatherFragment fragment;
    public TemperatureUnitListener(WeatherFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton button,
                                       final boolean isChecked) {
        fragment.activityData.putBoolean("IS_CELSIUS_TEMPERATURE_UNIT",
                isChecked);
        fragment.loadWeather();
    }
}
