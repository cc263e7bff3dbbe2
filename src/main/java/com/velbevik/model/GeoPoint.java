/*
 * Extends the mapsforge GeoPoint with POI details copied from a Poi, or makes a bare point from
 * coordinates or with no arguments; a(Location) moves the point in place.
 */
package com.velbevik.model;

import android.location.Location;

/**
 * A map point carrying the details of a POI.
 */
public class GeoPoint extends org.mapsforge.core.model.GeoPoint {

    public int type;
    public String code;
    public String label;
    public int count;
    public int mtripId;
    public String name;
    public float score;
    public int category;
    public int subcategory;
    public String description;
    public boolean visible;
    public String address;

    /**
     * Copies fields by position, not by matching names: rating2 becomes score, subjectId category,
     * mainColor subcategory, symbol description, showRating visible and email address; coordinates
     * come from the superclass constructor given the Poi.
     */
    public GeoPoint(Poi poi) {
        super(poi);
        this.mtripId = poi.dbId;
        this.name = poi.name;
        this.score = poi.rating2;
        this.category = poi.subjectId;
        this.subcategory = poi.mainColor;
        this.description = poi.symbol;
        this.visible = poi.showRating;
        this.address = poi.email;
    }


    public GeoPoint(double latitude, double longitude) {
        super(latitude, longitude);
    }

    public GeoPoint() {
        super();
    }

    // Moves this point to the given location
    @Override
    public final void a(Location location) {
        // A null location leaves the coordinates unchanged.
        if (location == null) return;
        setLatitude(location.getLatitude());
        setLongitude(location.getLongitude());
    }

}
