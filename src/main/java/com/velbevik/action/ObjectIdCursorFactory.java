/*
 * Reads an id out of the generic object argument and returns the tour POIs for it. A null object
 * gives null, and parse or query errors are logged and also give null.
 */
package com.velbevik.action;

import android.database.Cursor;

import com.velbevik.dao.TripDao;
import com.velbevik.model.SubjectDetails;
import com.velbevik.model.Poi;
import com.velbevik.tools.AppUtils;

import java.util.ArrayList;
import java.util.Date;

public final class ObjectIdCursorFactory implements CursorQuery {

	@Override
	public Cursor query(ArrayList<Integer> categoryIds, int tripId, String sortName, Date start, Date end, TripDao da, int noOfDays,
			String language, int noOfDays2, Object filteredValue, int cat_id, String filter, SubjectDetails activity, int id,boolean desc) {
		
		Cursor cursor = null;
		int activityId;
		try{
			if (filteredValue == null) {
				return null;
			}
			// The object's text is parsed, so an Integer 42 or the string "42" both give 42.
			// Non-numeric text throws NumberFormatException, which the catch below logs.
			activityId = Integer.valueOf(filteredValue.toString()).intValue();
			cursor = Poi.queryTourPois(da, activityId);
			return cursor;
		} catch(Exception e){
			AppUtils.logThrowable(e, false);
		}
		return cursor;
	}


}
