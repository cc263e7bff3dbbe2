/*
 * Loads the current trip's dates and featured accommodation off the UI thread and pushes them into
 * TripGeniusActivity's widgets. loadData runs in doInBackground, where it also sets the activity's
 * hasItinerary and onlyFavorites flags. It returns null, or an array of start millis, end millis
 * and an optional accommodation name, which onPostExecute applies on the UI thread to the
 * favorites switch, the date fragment and the accommodation label.
 */
package com.velbevik.view.trip;

import android.os.AsyncTask;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.TripDao;
import com.velbevik.model.Poi;
import com.velbevik.model.Trip;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;

final class LoadTripDataTask extends AsyncTask<Void, Void, Object[]> {
	final TripGeniusActivity activity;

	LoadTripDataTask(TripGeniusActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final Object[] doInBackground(Void... params) {
		return loadData();
	}

	@Override
	protected final void onPostExecute(final Object[] result) {
		super.onPostExecute(result);
		final Object[] res = result;
		// A null result means there is no current trip or loading threw, so the screen keeps its
		// defaults.
		if (res == null || activity.isFinishing()) {
			return;
		}
		// The activity nulls these views in onDestroy, so a task finishing after teardown stops
		// here instead of touching them.
		if (activity.onlyFavoriteSwitch == null ||
				activity.onlyFavHelper == null ||
				activity.dateFragment == null ||
				activity.accommodationText == null) {
			return;
		}
		try {
			activity.onlyFavoriteSwitch.setChecked(activity.onlyFavorites);
			activity.onlyFavoriteSwitch.setEnabled(activity.hasItinerary);
			activity.onlyFavHelper.setEnabled(activity.hasItinerary);
			// The first two slots hold day millis as boxed longs; going through toString and
			// Long.valueOf turns them back into primitives.
			activity.dateFragment.updateDates(
					Long.valueOf(res[0].toString()).longValue(),
					Long.valueOf(res[1].toString()).longValue(),
					true,
					activity.getApplicationContext());
			if (activity.hasAccommodationFeature) {
				// A third slot exists only when the feature is on and a featured POI was found; a
				// blank name falls back to the prompt.
				if (res.length == 3 && !CommonUtils.isBlank(res[2].toString())) {
					activity.accommodationText.setText(res[2].toString());
					activity.hideAccommodation();
				} else {
					activity.accommodationText.setText(activity.getString(R.string.Specify_your_accommodation));
				}
			}

		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
		}
	}

	private Object[] loadData() {
		try {
			TripDao dao = TripDao.getInstance(activity.getApplicationContext());
			// These flags are written on the background thread and read by onPostExecute once it
			// runs on the UI thread.
			activity.hasItinerary = Poi.hasFavoriteSpots(dao);// check for
																// existing favorites
			activity.onlyFavorites = activity.prefs.getBooleanPref("KY_IS_ONLY_FAV")
					&& activity.hasItinerary;
			activity.getApplicationContext();
			AppState.isFeatureEnabled();
			Trip currentTrip = Trip.getCurrent(dao);
			if (currentTrip == null) {
				return null;
			}
			if (activity.hasAccommodationFeature) {
				Poi acco = Poi.loadFeaturedPoi(dao);
				if (acco != null) {
					return new Object[] { currentTrip.startDayMillis(),
							currentTrip.endDayMillis(),
							acco.name };
				}
			}
			return new Object[] { currentTrip.startDayMillis(),
					currentTrip.endDayMillis(), };
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
			return null;
		}
	}
}
