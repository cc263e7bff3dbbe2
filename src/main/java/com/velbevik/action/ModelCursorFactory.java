/*
 * Returns the period visits built from three positional arguments of the call. Exceptions from the
 * query reach the caller.
 */
package com.velbevik.action;

import android.database.Cursor;

import com.velbevik.dao.TripDao;
import com.velbevik.model.SubjectDetails;
import com.velbevik.model.Visit;

import java.util.ArrayList;
import java.util.Date;

public final class ModelCursorFactory implements CursorQuery {

	@Override
	public Cursor query(ArrayList<Integer> cats, int tripId, String sortName, Date start, Date end, TripDao da, int poiId,
			String language, int noOfDays, Object filteredByFeature, int cat_id, String name, SubjectDetails activity, int id,boolean desc) {
		

			// The values come from the ninth, seventh and fourteenth positions, named noOfDays,
			// poiId and id here.
			Cursor visitPeriods = Visit.queryPeriodVisits(noOfDays, poiId, id, da);
			return visitPeriods;

	}

}
