/*
 * Replaces Geocoder's behaviour under Robolectric. isPresent is always true, reverse lookups
 * always answer with no address, and name lookups answer from the static KNOWN list that know
 * fills. Both lookups call the listener before returning, so the caller's result is there at once.
 */
package com.velbevik;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's geocoder: present, and answering at once with the addresses it knows: none, or
 * the places that a test makes it know by name (Robolectric's own answers only the listener
 * calls, so the app's waiting calls would time out).
 * Registered in robolectric.properties.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected void getFromLocation(double latitude, double longitude, int maxResults, Geocoder.GeocodeListener listener) {
        listener.onGeocode(Collections.<Address>emptyList());
    }

    @Implementation
    protected void getFromLocationName(String locationName, int maxResults, double lowerLeftLatitude, double lowerLeftLongitude,
            double upperRightLatitude, double upperRightLongitude, Geocoder.GeocodeListener listener) {
        List<Address> found = new ArrayList<>();
        for (Address a : KNOWN) {
            // A match is a case-insensitive substring of the feature name, with the query trimmed
            // first, so " tortoni" finds "Café Tortoni". At most maxResults are taken, in the
            // order the places were made known, and the bounding box is not used.
            if (found.size() < maxResults && a.getFeatureName().toLowerCase().contains(locationName.trim().toLowerCase())) {
                found.add(a);
            }
        }
        listener.onGeocode(found);
    }

    /**
     * The list is static, so a place made known stays for every later lookup; no shown code clears
     * it.
     */
    private static final List<Address> KNOWN = new ArrayList<>();

    /** Makes the device's geocoder know a place by its name, as a test gives the device its input. */
    public static void know(String name, String line, double latitude, double longitude) {
        Address a = new Address(java.util.Locale.getDefault());
        a.setFeatureName(name);
        a.setAddressLine(0, line);
        a.setLatitude(latitude);
        a.setLongitude(longitude);
        KNOWN.add(a);
    }
}
