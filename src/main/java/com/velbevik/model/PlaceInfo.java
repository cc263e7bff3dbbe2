package com.velbevik.model;

import android.net.Uri;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

import org.mapsforge.core.model.GeoPoint;

public final class PlaceInfo {
	public String placeId;
	public GeoPoint location;
	public String placeName;
	public String address;
	public String website;
	public String phone;
	public String category;
	public String type;
	/**
	 * location stays null when the place has no coordinates; the name, address and phone are
	 * converted with toString without a null check, while the website is checked.
	 */
	public PlaceInfo(Place place) {
		placeId = place.getId();
		LatLng ll = place.getLatLng();
		if (ll != null) {
			this.location = new GeoPoint(ll.latitude, ll.longitude);
		}
		placeName = place.getName().toString();
		address = place.getAddress().toString();
		Uri uri = place.getWebsiteUri();
		if (uri != null) {
			website = uri.toString();
		}
		phone = place.getPhoneNumber().toString();
	}
	/**
	 * Leaves every field null, for callers that fill the fields themselves.
	 */
	public PlaceInfo() {
	}

}
