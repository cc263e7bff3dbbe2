/*
 * Returns POIs for a trip and sort name, with the sort direction read from stored sort settings.
 * Exceptions are logged and give null.
 */
package com.velbevik.action;

import android.database.Cursor;

import com.velbevik.dao.TripDao;
import com.velbevik.model.SubjectDetails;
import com.velbevik.model.Poi;
import com.velbevik.model.SortOrder;
import com.velbevik.tools.AppUtils;

import java.util.ArrayList;
import java.util.Date;

public final class VisitStatusCursorFactory implements CursorQuery {

	@Override
	public Cursor query(ArrayList<Integer> cats, int tripId, String sortName, Date start, Date end, TripDao da, int cat_id,
			String language, int noOfDays, Object filteredByFeature, int cat_id2, String name, SubjectDetails activity, int noOfDays2,boolean desc) {
		
		Cursor nonVisitedCat;
		try{
			
			// The direction comes from SortOrder for this trip and sort name, not from the desc
			// argument: 1 means descending and any other value ascending.
			int direction = SortOrder.getSortDirection(tripId, sortName, da);
			boolean isDesc = direction == 1;
			nonVisitedCat = Poi
					.queryPois(language, tripId, sortName, isDesc, da);
			
		}catch(Exception ex){
			AppUtils.logThrowable(ex, false);
			nonVisitedCat = null;
		}
		
		return nonVisitedCat;
	}
}
