/*
 * Bundles a location, a WeatherType code and a language into one request.
 */
package com.velbevik.weather.model;

/**
 * A weather request: the location, the kind (WeatherType) and the language of the descriptions.
 */
public class WeatherRequest {

    public WeatherLocation location;
    public int type;
    public String language;

    /**
     * The constructor does not set language, so it stays null until a caller assigns it.
     */
    public WeatherRequest(WeatherLocation location, int type) {
        this.location = location;
        this.type = type;
    }
}
