/*
 * Handles a tap on the place balloon: it hides the balloon, then opens the POI dialog in the
 * fragment's child fragment manager for the stored point's mtripId and category.
 */
package com.velbevik.view.fragment.map.markers;

import android.view.View;

import com.velbevik.model.GeoPoint;
import com.velbevik.view.fragment.itinerary.PoiDialogFragment;

final class BalloonClickListener implements View.OnClickListener {

	private final MarkerMapFragment fragment;
	private final GeoPoint point;

	public BalloonClickListener(MarkerMapFragment fragment, GeoPoint geoPoint) {
		this.fragment = fragment;
		this.point = geoPoint;
	}

	@Override
	public final void onClick(View v) {
		fragment.hideBalloon();
		PoiDialogFragment.showPoi(
				fragment.getChildFragmentManager(),
				11000,
				point.mtripId, point.category, false, 0);
	}
}
