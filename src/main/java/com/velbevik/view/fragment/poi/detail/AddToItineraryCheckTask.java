/*
 * Checks off the UI thread whether the fragment's POI already has a visit in the current trip for
 * the chosen day and period. Back on the UI thread it either shows a long toast and stops, or
 * starts an AddToItineraryTask, which reads the fragment, day and period back through this task's
 * fields.
 */
package com.velbevik.view.fragment.poi.detail;

import android.os.AsyncTask;
import android.widget.Toast;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.dao.TripDao;
import com.velbevik.model.Trip;
import com.velbevik.model.Visit;

final class AddToItineraryCheckTask extends AsyncTask<Object, Void, Boolean> {
	final PoiDetailPageFragment fragment;
	final int dayNumber, periodType;
	
	AddToItineraryCheckTask(PoiDetailPageFragment fragment, int dayNumber, int periodType) {
		this.fragment = fragment;
		this.dayNumber = dayNumber;
		this.periodType = periodType;
	}
	
	@Override
	protected Boolean doInBackground(Object... params) {
		return isAlreadyInTrip();
	}
	protected void onPostExecute(Boolean inTrip) {
		super.onPostExecute(inTrip);
		if ( !fragment.isActivityGone() ) {
			if (inTrip) {
				Toast.makeText(fragment.getActivity(), fragment.getString(R.string.This_point_of_interest_is_already_in_the_trip_for_this_day_and_this_period), Toast.LENGTH_LONG).show();
				return;
			}
			new AddToItineraryTask(this).execute();
		}
	}
	/**
	 * A false usedInTrip flag skips the database lookup, and any exception from the lookup is
	 * swallowed and reported as false, so the add still goes ahead.
	 */
	private Boolean isAlreadyInTrip() {
		try {
			return fragment.poi.usedInTrip && Visit.hasVisitAtPoi(TripDao.getInstance(fragment.getContext()), fragment.poi.dbId, dayNumber, periodType, Trip.getCurrent(TripDao.getInstance(fragment.getContext())).rowId);
		} catch(Exception e) {}
		return false;
	}
}
