/*
 * Click handler for the POI balloon: each click hands the point captured at construction back to
 * the owning MapFragment2 through onItemTap, which centres on it or opens a dialog.
 */
package com.velbevik.view.fragment.map.impl;

import android.view.View;

import com.velbevik.osm.bounds.AirportPoi;

final class BalloonClickListener implements View.OnClickListener {

	private final org.mapsforge.android.maps.c.g tapEvent;
	private final AirportPoi point;
	private final MapFragment2 owner;

	public BalloonClickListener(MapFragment2 owner, org.mapsforge.android.maps.c.g tapEvent,
			AirportPoi point) {
		this.owner = owner;
		this.tapEvent = tapEvent;
		this.point = point;
	}

	@Override
	public final void onClick(final View v) {
		owner.onItemTap(point);
	}

}
