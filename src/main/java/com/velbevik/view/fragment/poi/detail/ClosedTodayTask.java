/*
 * Works out in the background whether the POI is closed today or tomorrow and publishes that, then
 * related tour POIs, then, unless dialogMode is 151000, the coupon POIs with the first one's
 * opening note. onProgressUpdate hands each batch, with this task's index, to
 * fragment.applyProgress. The fragment's ready flag is true while the task runs and false once it
 * finishes. The result is always FALSE, so everything reaches the fragment through progress
 * updates.
 */
package com.velbevik.view.fragment.poi.detail;

import android.graphics.Color;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.model.Poi;
import com.velbevik.dao.TripDao;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.view.loader.CustomAsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

final class ClosedTodayTask extends CustomAsyncTask {

	final PoiDetailPageFragment fragment;
	final int index;
	
	ClosedTodayTask(PoiDetailPageFragment fragment, int index) {
		super();
		this.fragment = fragment;
		this.index = index;
	}

	@Override
	protected Object doInBackground() {
		return computeStatus();
	}
	
	private Boolean computeStatus() {
		this.getClass().getName();
		new EmptyHolder();
		try {
			// The activity-gone and cancelled check is repeated before each publish, so no update
			// is sent once the fragment's activity has gone or the task was cancelled in the
			// meantime.
			if ( fragment.isActivityGone() || isCancelled() ) {
				return Boolean.FALSE;
			}
			
			Calendar c  = Calendar.getInstance();
			
			Date date = c.getTime();
			TripDao tripDao = TripDao.getInstance(fragment.getContext());
			
			if (!fragment.poi.isOpenOn(date, tripDao)) {
				if ( fragment.isActivityGone() || isCancelled() ) {
					return Boolean.FALSE;
				}
				publishProgress(1119, true, AppUtils.getColorValue(fragment.getContext(), R.color.closedTodayColor), fragment.getString(R.string.___CLOSED_TODAY));
			} else {
				if ( fragment.isActivityGone() || isCancelled() ) {
					return Boolean.FALSE;
				}
				// Tomorrow is checked only when the POI is open today, so a POI closed on both
				// days gets only the closed-today label.
				c.add(Calendar.DAY_OF_MONTH, 1);
				Date dateTom = c.getTime();
				if (!fragment.poi.isOpenOn(dateTom, tripDao)) {
					if ( fragment.isActivityGone() || isCancelled() ) {
						return Boolean.FALSE;
					}
					publishProgress(1119, true, AppUtils.getColorValue(fragment.getContext(), R.color.closedTomorrowColor), fragment.getString(R.string.___CLOSED_TOMORROW));
				} else {
					// open today and tomorrow: no closed label
					if ( fragment.isActivityGone() || isCancelled() ) {
						return Boolean.FALSE;
					}
					// Being open on both days still publishes an update, with the flag false,
					// white colour and a null label.
					publishProgress(1119, false, Color.WHITE, null);
				}
			}

			// publish the opening hours
			Integer.valueOf(index);
			if ( fragment.isActivityGone() || isCancelled() ) {
				return Boolean.FALSE;
			}
			publishProgress(1117, Poi.queryTourPois(tripDao, fragment.poi.poiId, fragment.poi.fallbackCityId));
			if ( !fragment.isActivityGone() && !isCancelled() && fragment.dialogMode != 151000 ) {
				Integer position = index;
				ArrayList<Poi> notes = Poi.queryCouponPois(tripDao, fragment.poi.poiId);
				if ( fragment.isActivityGone() || isCancelled() ) {
					return Boolean.FALSE;
				}
				
				// The whole list is sent but only the first POI's note goes with it; an empty list
				// publishes nothing.
				if (!notes.isEmpty()) {
					String openingNote = notes.get(0).openingNote;
					publishProgress(121212, notes, openingNote);
				}
			}
		} catch(Exception noe) {
			AppUtils.logThrowable(noe, false);
		}

		return Boolean.FALSE;
	}	
	@Override
	protected void onProgressUpdate(Object[] params) {
		if (isCancelled()) {
			return;
		}
		fragment.applyProgress(params, index);
	}
	
	@Override
	protected void onPreExecute() {fragment.ready = true;}	
	@Override
	protected void onPostExecute(Object result) { fragment.ready = false;}
}
