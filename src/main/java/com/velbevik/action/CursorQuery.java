/*
 * A single callback shape, so a browser screen can swap one query for another without knowing
 * which filters each uses.
 */
package com.velbevik.action;

import android.database.Cursor;

import com.velbevik.dao.TripDao;
import com.velbevik.model.SubjectDetails;

import java.util.ArrayList;
import java.util.Date;

/**
 * A query that a browser screen runs to fill its list or map; each implementation reads the
 * arguments it needs and ignores the rest.
 */
public interface CursorQuery {

	/**
	 * The parameter names do not bind implementations: ListCursorQuery reads the second argument
	 * as a subject id and the eighth as search text, along with the DAO.
	 */
	Cursor query(ArrayList<Integer> cats, int tripId, String sortBy, Date start, Date end, TripDao da, int poiId,
			String language, int noOfDays, Object extra, int catId, String filter, SubjectDetails activity, int id, boolean desc);

}
