/*
 * Sends a one-off analytics event when the guide opens, placing the user relative to the main trip
 * from a cached fresh location and the trip's dates. It runs in the background and logs and
 * ignores any exception, so tracking does not change which screen opens next.
 */
package com.velbevik.view;

import android.location.Location;
import android.os.AsyncTask;

import com.velbevik.dao.TripDao;
import com.velbevik.location.LocationCache;
import com.velbevik.model.GuideQueries;
import com.velbevik.model.Trip;
import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.TrackingHelper;

import java.util.Calendar;
import java.util.Date;

final class FirstTimeStatsTask extends AsyncTask<Void, Void, Void> {
    final GuideContainerSplashScreenActivity activity;

    FirstTimeStatsTask(GuideContainerSplashScreenActivity activity){
        this.activity=activity;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return runInBackground();
    }

    private Void runInBackground() {
        try {
            Location bestLocation = LocationCache.getInstance().getFreshLocation();
            // inArea stays false when there is no fresh location or no selected city bounding box.
            boolean inArea = false;
            if (bestLocation != null) {
                BoundingBox bb = BoundingBox.loadSelectedWithCity(TripDao.getInstance(activity.getApplicationContext()));
                if (bb != null) {
                    inArea = bb.containsLocation(bestLocation);
                }
            }

            Trip trip = Trip.loadMainTripWithFlags(TripDao.getInstance(activity.getApplicationContext()), false, false, true);
            boolean hasDates = trip.hasDates();

            // No location and no dates gives Undefined. With dates and today past the start, the
            // category is After_Trip once today is no longer before the end, and otherwise stays
            // At_Destination. In every other case it is Before_Trip unless the location lies
            // inside the box. Example: a trip starting in five days with the user outside the box
            // gives Before_Trip.
            String category = "At_Destination";
            if (bestLocation == null && !hasDates) {
                category = "Undefined";
            } else {
                Date today = Calendar.getInstance().getTime();
                if (hasDates && today.after(new Date(trip.startDayMillis()))) {
                    if (!today.after(new Date(trip.startDayMillis())) || !today.before(new Date(trip.endDayMillis()))) {
                        category = "After_Trip";
                    }
                } else if (!inArea) {
                    category = "Before_Trip";
                }
            }
            TrackingHelper.sendEvent("Guide-first-time",
                    category,
                    GuideQueries.getSelectedName(false,TripDao.getInstance(activity.getApplicationContext())),
                    true,
                    false,
                    activity.getApplicationContext());
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
        return null;
    }

}
