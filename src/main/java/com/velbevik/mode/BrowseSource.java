/*
 * Seven browse source constants, grouped by comments into guide, accommodation, favorite and
 * geofence entries.
 */
package com.velbevik.mode;

public enum BrowseSource {
    GUIDE,
    /* Accomodations */
    ACCOMODATION,
    ACCOMODATION_GENIUS,
    ADD_TO_MY_TRIP,
    /* Favorites */
    FAVORITE_LIST,
    ADD_TO_MY_TRIP_FROM_FAVORITE,
    /* Geofence */
    GEOFENCE_LIST,
}
