// Stand-in for a Places place: id, name, address, phone, position and website.
package com.google.android.gms.location.places;

import android.net.Uri;

import com.google.android.gms.common.data.Freezable;
import com.google.android.gms.maps.model.LatLng;

/**
 * The library's Place is an interface; here it is a plain class built through its constructor.
 */
public class Place implements Freezable<Place> {
    private final String id;
    private final CharSequence name;
    private final CharSequence address;
    private final CharSequence phoneNumber;
    private final LatLng latLng;
    private final Uri websiteUri;

    public Place(String id, CharSequence name, CharSequence address, CharSequence phoneNumber, LatLng latLng, Uri websiteUri) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.phoneNumber = phoneNumber != null ? phoneNumber : "";
        this.latLng = latLng;
        this.websiteUri = websiteUri;
    }

    public String getId() {
        return id;
    }

    public CharSequence getName() {
        return name;
    }

    public CharSequence getAddress() {
        return address;
    }

    public CharSequence getPhoneNumber() {
        return phoneNumber;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public Uri getWebsiteUri() {
        return websiteUri;
    }

    @Override
    public Place freeze() {
        return this;
    }

    @Override
    public boolean isDataValid() {
        return true;
    }
}
