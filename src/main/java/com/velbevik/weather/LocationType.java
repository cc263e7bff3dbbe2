/*
 * Integer codes for the three ways a weather location can be given, plus two aliases; DEFAULT and
 * CUSTOM share their values with COORDINATES and CITY_REGION.
 */
package com.velbevik.weather;

/**
 * How a weather location is given.
 */
public final class LocationType {

    public static final int COORDINATES = 0;
    public static final int CITY_COUNTRY = 1;
    public static final int CITY_REGION = 2;
    /** The default location: coordinates. */
    public static final int DEFAULT = COORDINATES;
    /** A location named by the user: a city, with an optional region. */
    public static final int CUSTOM = CITY_REGION;

    /**
     * The private constructor keeps the class from being instantiated from outside; it only holds
     * constants.
     */
    private LocationType() {
    }
}
