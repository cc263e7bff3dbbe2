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
	 * location stays null when the place has no coordinates; the name is converted with
	 * toString without a null check, while the address, website and phone are checked.
	 */
	public PlaceInfo(Place place) {
		placeId = place.getId();
		LatLng ll = place.getLatLng();
		if (ll != null) {
			this.location = new GeoPoint(ll.latitude, ll.longitude);
		}
		placeName = place.getName().toString();
		address = place.getAddress() != null ? place.getAddress().toString() : null;
		Uri uri = place.getWebsiteUri();
		if (uri != null) {
			website = uri.toString();
		}
		phone = place.getPhoneNumber() != null ? place.getPhoneNumber().toString() : null;
	}
	/**
	 * Leaves every field null, for callers that fill the fields themselves.
	 */
	public PlaceInfo() {
	}

}
