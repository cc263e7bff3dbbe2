/*
 * Handles a tap on the map route button. With a fresh cached location, it opens the route from
 * there to the fragment's departure airport at once. Otherwise it requests the current location,
 * tagged with the map route button id, so the fragment's onLocationResult opens the route when a
 * fix arrives.
 */
package com.velbevik.view.fragment.travel;

import android.location.Location;
import android.view.View;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.location.LocationCache;

final class RouteClickListener implements View.OnClickListener
{
	private final CruiseDetailFragment fragment;

	public RouteClickListener(CruiseDetailFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View v)
	{
		Location userLocation = LocationCache.getInstance().getFreshLocation();
		if (userLocation != null)
		{
			fragment.openMapRoute(userLocation, fragment.destination, fragment.departureAirport);
		}
		else
		{
			fragment.requestCurrentLocation(R.id.mapRouteBtn, true);
		}
	}
}
