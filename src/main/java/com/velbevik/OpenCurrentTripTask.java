/*
 * Reads the current trip from the DAO on a background thread and, back on the UI thread, picks the
 * screen: the trip's map or list when the trip exists and has dates, otherwise the trip settings.
 * A failed read is logged and treated as no trip.
 */
package com.velbevik;

import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.velbevik.dao.BaseDao;
import com.velbevik.model.Trip;
import com.velbevik.tools.AppUtils;

/**
 * Loads the current trip off the UI thread, then opens it: its map or list when it has dates,
 * its settings to set them otherwise.
 */
final class OpenCurrentTripTask extends AsyncTask<Void, Void, Trip> {

    private final BaseDao dao;
    private final FragmentActivity activity;

    OpenCurrentTripTask(BaseDao dao, FragmentActivity activity) {
        this.dao = dao;
        this.activity = activity;
    }

    @Override
    protected Trip doInBackground(Void... params) {
        try {
            return Trip.getCurrent(dao);
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
            // A null result sends the user to the trip settings, the same as having no current
            // trip.
            return null;
        }
    }

    @Override
    protected void onPostExecute(Trip trip) {
        // The task can outlive its activity; navigating from a finishing one is skipped.
        if (activity.isFinishing()) {
            return;
        }
        if (trip != null && trip.hasDates()) {
            AppNavigator.openTripMapOrTrip(activity, true);
        } else {
            AppNavigator.openTripSettings(activity);
        }
    }
}
