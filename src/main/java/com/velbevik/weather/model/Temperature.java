/*
 * Holds one temperature in Fahrenheit and formats it as a whole number in either scale.
 */
package com.velbevik.weather.model;

import java.util.Locale;

/**
 * A temperature, given in degrees Fahrenheit (the unit the weather service is asked for).
 */
public class Temperature {

    private final double fahrenheit;

    public Temperature(double fahrenheit) {
        this.fahrenheit = fahrenheit;
    }

    /** "21°C", rounded. */
    public String toCelsiusString() {
        // Math.round gives a long, which "%d" needs; for 70°F, (70 - 32) * 5 / 9 = 21.1, which
        // prints "21°C". Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%d\u00B0C", Math.round((fahrenheit - 32) * 5 / 9));
    }

    /** "70°F", rounded. */
    public String toFahrenheitString() {
        // Formatting 69.5 rounds up and prints "70°F".
        return String.format(Locale.US, "%d\u00B0F", Math.round(fahrenheit));
    }
}
