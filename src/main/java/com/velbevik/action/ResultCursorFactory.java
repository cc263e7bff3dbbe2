/*
 * Returns the user–POI relations for the id carried in the generic object argument, or null when
 * no dao is given.
 */
package com.velbevik.action;

import android.database.Cursor;

import com.velbevik.dao.TripDao;
import com.velbevik.dao.query.UserPoiRelations;
import com.velbevik.model.SubjectDetails;

import java.util.ArrayList;
import java.util.Date;

public final class ResultCursorFactory implements CursorQuery {


	
	@Override
	public Cursor query(ArrayList<Integer> cats, int tripId, String sortType, Date time1, Date time2, TripDao da, int poiId,
			String name, int noOfDays, Object relationId, int cat_id2, String sort, SubjectDetails activity, int noOfDays2,boolean desc2) {
		
		if (da != null) {
			// relationId must be a non-null Integer. The cast and unboxing are not guarded, so
			// anything else throws to the caller.
			return UserPoiRelations.queryUserPoiRelations(da,
					((Integer) relationId).intValue());
		}
		return null;
	}

}
