/*
 * Integer codes for the kinds of weather request, with FORECAST as another name for the DAILY
 * code.
 */
package com.velbevik.weather;

/**
 * Kinds of weather request.
 */
public final class WeatherType {

    public static final int CURRENT = 0;
    public static final int HOURLY = 1;
    public static final int DAILY = 2;
    /** The forecast shown with the current conditions: the daily one. */
    public static final int FORECAST = DAILY;

    /**
     * The private constructor keeps this constants holder from being instantiated from outside.
     */
    private WeatherType() {
    }
}
