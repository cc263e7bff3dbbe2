/*
 * A GeoPoint that also records how the location was given, as a LocationType code, and the names
 * that go with a city-based location.
 */
package com.velbevik.weather.model;

import com.velbevik.weather.LocationType;

import org.mapsforge.core.model.GeoPoint;

/**
 * Where the weather is asked for: coordinates or a city with its country or region.
 */
public class WeatherLocation extends GeoPoint {

    /** One of LocationType's values. */
    public int type = LocationType.DEFAULT;
    public String city;
    public String country;
    public String region;
}
