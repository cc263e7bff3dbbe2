/*
 * Queries the POIs for a subject, using a location fixed at construction when one was given, then
 * returns whatever AppUtils.rewindCursor makes of the result. Exceptions are logged and give null.
 */
package com.velbevik.action;

import android.database.Cursor;
import android.location.Location;

import com.velbevik.dao.TripDao;
import com.velbevik.model.SubjectDetails;
import com.velbevik.model.Poi;
import com.velbevik.tools.AppUtils;

import org.mapsforge.core.model.GeoPoint;

import java.util.ArrayList;
import java.util.Date;

public final class LocatedCursorFactory implements CursorQuery {

	/**
	 * The int parameter also named location in query shadows this field, so the field must be read
	 * as this.location.
	 */
	private Location location;

	public LocatedCursorFactory(Location location){
		super();
		this.location = location;
	}
	
	@Override
	public Cursor query(ArrayList<Integer> categoriesIds, int type, String sortBy, Date begin, Date end, TripDao da, 
			int tripId, String language, int location, Object object, int radius, String filter, SubjectDetails tripActivity, int category, boolean desc) {
		Cursor cursor = null;
		try{
			GeoPoint geoPoint = null;
			// With no stored location the query runs with a null point.
			if (this.location!=null){
				geoPoint = new GeoPoint(this.location);
			}			
			// The second positional argument, named type here, is what selects the subject.
			cursor = Poi.queryPoisForSubject(da, type, geoPoint, language);
			cursor = AppUtils.rewindCursor(cursor);
		} catch(Exception e){
			AppUtils.logThrowable(e, false);
			cursor = null;
		}
		return cursor;	
	}

}
