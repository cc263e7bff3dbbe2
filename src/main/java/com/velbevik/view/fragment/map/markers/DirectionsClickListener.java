/*
 * Handles a tap on the balloon's directions view by building a route URL from the freshest cached
 * location to the stored point and opening it in a browser.
 */
package com.velbevik.view.fragment.map.markers;

import android.view.View;

import com.velbevik.AppNavigator;
import com.velbevik.dao.MapPoiHelper;
import com.velbevik.location.LocationCache;
import com.velbevik.model.GeoPoint;
import com.velbevik.view.BaseMtripActivity;

final class DirectionsClickListener implements View.OnClickListener {

	private final MarkerMapFragment fragment;
	private final GeoPoint point;

	public DirectionsClickListener(MarkerMapFragment fragment, GeoPoint geoPoint) {
		this.fragment = fragment;
		this.point = geoPoint;
	}

	@Override
	public final void onClick(View v) {
		// showPlaceBalloon attaches this listener even for a null point, so such taps are ignored.
		if(point != null) {
			BaseMtripActivity activity = (BaseMtripActivity) fragment.getActivity();
			AppNavigator.openBrowserUrl(MapPoiHelper.buildRouteUrl(
					LocationCache.getInstance().getFreshLocation(), point), activity);
		}
	}
}
