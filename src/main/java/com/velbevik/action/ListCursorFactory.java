/*
 * Runs a tour-POI query using the category list, the sort name and two positional arguments from
 * the call. Exceptions are logged and give null.
 */
package com.velbevik.action;

import android.database.Cursor;

import com.velbevik.dao.TripDao;
import com.velbevik.model.SubjectDetails;
import com.velbevik.model.Poi;
import com.velbevik.tools.AppUtils;

import java.util.ArrayList;
import java.util.Date;

public final class ListCursorFactory implements CursorQuery {

	@Override
	public Cursor query(ArrayList<Integer> cats, int cat_id2, String name, Date start, Date end, TripDao da, int noOfDays2,
			String desc1, int app_name2, Object source, int cat_id3, String desc2, SubjectDetails activity, int icon_id,boolean desc) {
		
		Cursor cursor = null;
		try{
			
			// The values passed are those in the second and eighth argument positions, named
			// cat_id2 and desc1 here, along with cats and name.
			cursor = Poi.queryTourPois(da, desc1, cat_id2, cats, name);
			
		} catch(Exception e){
			AppUtils.logThrowable(e, false);
		}
		
		return cursor;

	}

}
