/*
 * Validates and saves the trip settings when the save button is clicked. It reads arrival and
 * departure from the activity's date fragment. The save is rejected, with a message, if the span
 * exceeds 30 days, if departure comes before arrival, or if the dates are less than half a day
 * apart. Once every check passes, it renames the trip if the typed name differs and writes the new
 * dates. It then marks the trip active and main, saves it as the main trip, deletes visits beyond
 * the new duration and reopens the trip.
 */
package com.velbevik.view.trip;

import android.view.View;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.dao.TripDao;
import com.velbevik.model.Poi;
import com.velbevik.model.Trip;
import com.velbevik.model.Visit;
import com.velbevik.tools.AppState;
import com.velbevik.tools.CommonUtils;

import java.util.Calendar;
import java.util.Date;

final class TripSettingSaveListener implements View.OnClickListener {
    private final TripSettingActivity activity;
    /**
     * Always false from the constructor, so the rename branch runs on every save that passes
     * validation.
     */
    private final boolean includeAll;

    public TripSettingSaveListener(TripSettingActivity activity) {
        this.activity = activity;
        this.includeAll = false;
    }

    @Override
    public final void onClick(View view) {
        boolean isFtEnabled = true;
        long oldArrivalMs = activity.dateFragment.getArrivalMillis();
        long oldDepartureMs = activity.dateFragment.getDepartureMillis();

        final long arrivalMs = activity.dateFragment.getArrivalMillis();
        final long departureMs = activity.dateFragment.getDepartureMillis();

        final Date startDate = new Date(arrivalMs);
        final Date endDate = new Date(departureMs);
        // The result is compared as a day count: 30.0 still passes, while anything above it, such
        // as 30.5, shows the maximum-duration message.
        double diff = CommonUtils.absDaysBetween(arrivalMs, departureMs);
        if (diff > 30.0) {
            AppNavigator.showMessageDialog(activity, activity.getString(R.string.Maximum_duration_of_the_itinerary_is_decimalValue__days____Please_review_your_trip_dates, 30));
            isFtEnabled = false;
        } else if (endDate.before(startDate)) {
            activity.showErrorMessage(R.string.Your_departure_date_must_be_after_your_arrival_date);
            isFtEnabled = false;
        }
        // This check is reached only if no earlier check failed. A day count below 0.5, such as
        // 0.3, rejects the save.
        if (isFtEnabled && CommonUtils.absDaysBetween(oldArrivalMs, oldDepartureMs) < 0.5D) {
            AppNavigator.showMessageDialog(activity, activity.getString(R.string.Your_trip_starts_and_ends_the_same_day_tow_points__invalid_arrival_and_departure_start_periods));
            isFtEnabled = false;
        } else {
            activity.getApplicationContext();
            AppState.isFeatureEnabled();
        }

        if (isFtEnabled) {
            final TripDao tripDao = TripDao.getInstance(activity.getApplicationContext());
            final Trip trip = Trip.getCurrent(tripDao);
            if (!includeAll) {
                String name = activity.tripNameField.getText().toString();
                // The comparison ignores case, so changing only the letter case of the name does
                // not rename the trip.
                if (!name.equalsIgnoreCase(trip.name)) {
                    trip.name = name;
                    // touchMainTrips runs only when renameTrip reports success.
                    if (Trip.renameTrip(tripDao, name, trip.rowId, trip.shareId)) {
                        Trip.touchMainTrips(tripDao);
                    }
                }
            }
            oldArrivalMs = activity.dateFragment.getArrivalMillis();
            oldDepartureMs = activity.dateFragment.getDepartureMillis();
            // The same Calendar is reused: set to arrival for the start date, then to departure
            // for the end date, each converted by toLocalTime.
            Calendar cal = Calendar.getInstance();
            cal.setTime(CommonUtils.dateFromMillis(oldArrivalMs));
            trip.setStartDate(CommonUtils.toLocalTime(cal.getTimeInMillis()));
            cal.setTime(CommonUtils.dateFromMillis(oldDepartureMs));
            trip.isActive = true;
            trip.isMain = true;
            trip.setEndDate(CommonUtils.toLocalTime(cal.getTimeInMillis()));
            trip.updatedAt = System.currentTimeMillis();
            Trip.saveAsMain(trip, true, TripDao.getInstance(activity.getApplicationContext()));
            int main_trip_id = Trip.currentPoiId(tripDao);
            // Day checks run only when currentPoiId returns a positive id.
            if (main_trip_id > 0) {
                Poi.checkDays(main_trip_id, null, tripDao);
            }
            // The +1 counts both end days. For example, a start and end three days apart gives 3 +
            // 1 = 4, and visits after day 4 are deleted.
            final double trip_duration_days = CommonUtils.absDaysBetween(trip.getStartDate(), trip.getEndDate()) + 1;
            Visit.deleteVisitsAfterDay(trip_duration_days, trip.rowId, tripDao);
            AppNavigator.openTripFromDao(activity, tripDao);
        }
    }
}
