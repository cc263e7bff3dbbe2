/*
 * A mutable holder for the weather at one time and place, with public fields that callers fill in
 * directly.
 */
package com.velbevik.weather.model;

import org.mapsforge.core.model.GeoPoint;

/**
 * The weather at one time: temperatures, humidity, description and icon glyph.
 */
public class WeatherCondition {

    public GeoPoint location;
    public Temperature temperature;
    public Temperature maxTemperature;
    public Temperature minTemperature;
    public double humidity;
    public String description;
    /** The glyph of the weather icon font. */
    public String icon;
    /** Time in seconds. */
    public long time;
    /** Whether these are the current conditions rather than a forecast. */
    public boolean isNow;

    /**
     * This constructor leaves location null; the other sets it, and every other field keeps its
     * Java default (null, 0 or false).
     */
    public WeatherCondition() {
    }

    public WeatherCondition(GeoPoint location) {
        this.location = location;
    }
}
