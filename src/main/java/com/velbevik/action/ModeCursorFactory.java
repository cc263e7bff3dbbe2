/*
 * Runs a nearby-POI query around a point fixed at construction, and origin decides whether the
 * radius applies. There is no try block, so query exceptions reach the caller.
 */
package com.velbevik.action;

import android.database.Cursor;

import com.velbevik.dao.TripDao;
import com.velbevik.model.SubjectDetails;
import com.velbevik.model.Poi;

import org.mapsforge.core.model.GeoPoint;

import java.util.ArrayList;
import java.util.Date;

public final class ModeCursorFactory implements CursorQuery {

	/**
	 * Without a point, query returns null for every origin.
	 */
	private GeoPoint point;
	private int distance;
	/**
	 * Mode switch: 0 means no radius, 1 means use distance, and any other value gives null.
	 */
	private int origin;

	public ModeCursorFactory(GeoPoint point, int distance, int origin) {
		super();
		this.point = point;
		this.distance = distance;
		this.origin = origin;
	}

	@Override
	public Cursor query(ArrayList<Integer> cats, int tripId, String sortBy, Date start, Date end, TripDao da,
			int noOfDays, String language, int noOfDays2, Object filteredByFeature, int cat_id2, String filter,
			SubjectDetails activity, int noOfDays3,boolean desc) {

		if (point == null){
			return null;
		}

		switch (origin) {

		case 0:
			// no distance limit
			return Poi.queryNearbyPois(da,tripId, point, -1);

		case 1:

			// For example, origin 1 with distance 500 passes 500 as the limit, while origin 0
			// passes -1.
			return Poi.queryNearbyPois(da,tripId, point, this.distance);

		default:
			return null;
		}
	}

}
