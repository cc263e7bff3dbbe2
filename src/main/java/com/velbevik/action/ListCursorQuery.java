/*
 * The point and mode are fixed at construction, so one instance always orders its results the same
 * way. query passes the DAO, the subject id, the point or null, and the search text to
 * Poi.queryPoisForSubject and returns that cursor.
 */
package com.velbevik.action;

import android.database.Cursor;

import com.velbevik.dao.TripDao;
import com.velbevik.model.SubjectDetails;
import com.velbevik.model.Poi;
import com.velbevik.tools.AppUtils;

import org.mapsforge.core.model.GeoPoint;

import java.util.ArrayList;
import java.util.Date;

/**
 * Lists the POIs of a subject (the second argument) matching the search text (the eighth). Mode 0
 * orders them by distance from the point; any other mode ignores the point. Errors are logged and
 * give null.
 */
public final class ListCursorQuery implements CursorQuery {

	private final GeoPoint point;
	private final int mode;

	public ListCursorQuery(GeoPoint point, int mode) {
		super();
		this.point = point;
		this.mode = mode;
	}

	@Override
	public Cursor query(ArrayList<Integer> cats, int subjectId, String sortBy, Date start, Date end, TripDao da, int poiId,
			String search, int noOfDays, Object extra, int catId, String filter, SubjectDetails activity, int id, boolean desc) {
		try {
			// Example: new ListCursorQuery(p, 0) hands p on, so results are ordered by distance
			// from p; new ListCursorQuery(p, 1) hands null and the point is ignored.
			return Poi.queryPoisForSubject(da, subjectId, mode == 0 ? point : null, search);
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
			// A failed query returns null, so callers must handle a missing cursor.
			return null;
		}
	}

}
