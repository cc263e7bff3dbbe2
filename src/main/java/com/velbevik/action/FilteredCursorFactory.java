/*
 * Wraps a tour-POI query tied to an id given at construction. Exceptions are logged and give null.
 */
package com.velbevik.action;

import android.database.Cursor;

import com.velbevik.dao.TripDao;
import com.velbevik.model.SubjectDetails;
import com.velbevik.model.Poi;
import com.velbevik.tools.AppUtils;

import java.util.ArrayList;
import java.util.Date;

public final class FilteredCursorFactory implements CursorQuery {

	/**
	 * Passed as the id argument of Poi.queryTourPois on every query.
	 */
	private final int id;

	public FilteredCursorFactory(int id) {
		super();
		this.id = id;
	}

	@Override
	public Cursor query(ArrayList<Integer> cats, int tripId, String sortBy, Date start, Date end, TripDao da, int noOfDays,
			String language, int noOfDays2, Object filteredByFeature, int cat_id, String filter, SubjectDetails actType, int activity_id,boolean desc) {
		try {
			// Only the language, trip, sort name and direction are taken from the call; all other
			// arguments are not read.
			return Poi.queryTourPois(language, tripId, sortBy, desc, this.id, da);
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
			return null;
		}
	}
}
