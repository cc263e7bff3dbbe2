/*
 * Adds the POI to the current trip in the background and records success by setting the POI's
 * usedInTrip flag. If that worked and the activity is still present, it shows a confirmation
 * toast, calls the fragment's onNegative and asks a Refreshable parent fragment to redraw. It
 * takes the fragment, day and period from the check task that started it.
 */
package com.velbevik.view.fragment.poi.detail;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.TripDao;
import com.velbevik.model.PeriodTypeQueries;
import com.velbevik.model.Poi;
import com.velbevik.model.Trip;
import com.velbevik.model.Visit;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.ActivityCallback;

final class AddToItineraryTask extends AsyncTask<Object, Void, Boolean> {

	final AddToItineraryCheckTask checkTask;
	
	AddToItineraryTask(AddToItineraryCheckTask checkTask) {
		this.checkTask = checkTask;
	}
	
	@Override
	protected Boolean doInBackground(Object... params) {
		return addToItinerary();
	}
	@Override
	protected void onPostExecute(Boolean result) {
		if (!checkTask.fragment.isActivityGone() && result.booleanValue()) {
			TravelGuideUtils.showNoticeToastResource(checkTask.fragment.getActivity(), R.string.Added_to_your_itinerary);
			checkTask.fragment.onNegative(4223, "", null);
			Fragment parent = checkTask.fragment.getParentFragment();
            if (parent instanceof Refreshable) {
            	((Refreshable)parent).refreshView();
            }
		}
		return;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	/**
	 * There are two paths. A POI other than the trip's current POI, with a period that is not
	 * accommodation, is appended as a visit and the trip cache is cleared; any other POI is only
	 * marked as used in the trip. Either success returns true, while a failed append, a failed
	 * mark or any exception returns false.
	 */
	private Boolean addToItinerary() {
		try  {
			TripDao tripDao = TripDao.getInstance(checkTask.fragment.getContext());
			Trip trip = Trip.getCurrent(tripDao);
			if (checkTask.fragment.poi.dbId != Trip.currentPoiId(tripDao) && !PeriodTypeQueries.isAccommodation(tripDao, checkTask.periodType)) {
				
				
				if (Visit.appendVisit(checkTask.fragment.poi.dbId, checkTask.dayNumber, checkTask.periodType, trip.rowId, checkTask.fragment.getActivity() instanceof ActivityCallback ? (ActivityCallback)checkTask.fragment.getActivity() : null, tripDao)) {
					checkTask.fragment.poi.usedInTrip = true;
					Trip.clearCache();
					return true;
				} else {
					AppUtils.noOpG();
				}
			} else { // accommodation or current POI
				if (Poi.markUsedInTrip(checkTask.fragment.poi.dbId, tripDao)) {
					checkTask.fragment.poi.usedInTrip = true;
					return true;
				}
			}
		} catch(Exception e) {
			AppUtils.logThrowable(e, false);
		}
		return false;
	}
}
