/*
 * Shows points of interest along the way on a map for the current trip, and lets the user add them
 * to or remove them from a selected day and period. It fills in BaseGuideBrowserMapActivity with a
 * DateRangeCursorFactory built from currentLocation, a loader that queries it with the saved
 * search and sort preferences, the on-my-way list screen and a map-mode time selector. toggleItem
 * reads the shared selectedDay, selectedPeriod, trip and tripId and checks opening hours on the
 * matching trip day before adding. A closed POI goes into the pending fields and raises a
 * confirmation dialog. A successful add of a new POI then opens the trip screen.
 */
package com.velbevik.view.map;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.action.CursorQuery;
import com.velbevik.action.DateRangeCursorFactory;
import com.velbevik.dao.TripDao;
import com.velbevik.mode.OpeningPeriod;
import com.velbevik.model.Poi;
import com.velbevik.model.Trip;
import com.velbevik.model.Visit;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.browse.GuideBrowserOnMyWayListActivity;
import com.velbevik.view.fragment.itinerary.PoiDialogFragment;
import com.velbevik.view.loader.CursorLoaderBase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class GuideBrowserMapOnMyWayActivity extends BaseGuideBrowserMapActivity
{
	/**
	 * Each load builds a new DateRangeCursorFactory from currentLocation as it stands at that
	 * moment.
	 */
	@Override
	public CursorQuery createDataSource()
	{
		return new DateRangeCursorFactory(currentLocation);
	}

	/**
	 * The list screen is opened for this tripId; showMapHelp does the same.
	 */
	@Override
	void showMapNotice()
	{
		AppNavigator.openOnMyWayList(tripId, this);
	}

	/**
	 * Reopens the time selector for the given day, keeping timeLabel as the selected period label.
	 */
	@Override
	protected void refreshAtIndex(int inAdapter, int day)
	{		
		showTimeSelector(day, inAdapter, timeLabel);
	}

	@Override
	public void toggleItem(PoiViewHolder holder)
	{
		// A finishing activity ignores the tap.
		if (isFinishing()) return;
		
		// The checkbox starts checked, so an ignored tap or a closed POI leaves it checked; only a
		// successful add clears it.
		holder.checkBox.setChecked(true);
		TripDao tripDao = TripDao.getInstance(this.getApplicationContext());
		if (holder.inTrip)
		{
			// An in-trip POI needs both a selected day and a selected period; either one negative
			// ends the tap here.
			if ((selectedDay < 0) || (selectedPeriod < 0)) return;
			
			// Without a visit at this POI for the selected day, period and trip the tap adds one;
			// with one, it removes it.
			if (!Visit.hasVisitAtPoi(tripDao, holder.poiId, selectedDay, selectedPeriod, trip.rowId))
			{
				Poi p = new Poi(holder.poiId, holder.sourceId);
				// Starts from the trip start date in GMT and moves to the selected day:
				// selectedDay 4 adds three days, while 0 and 1 keep the start date.
				Calendar testCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
				testCal.setTimeInMillis(
					Trip.getCurrent(
						TripDao.getInstance(this.getApplicationContext())
					).getStartDate()
				);
				// Shift to the selected day of the trip
				if (selectedDay >= 2) testCal.add(Calendar.DAY_OF_MONTH, (selectedDay - 1));
				// The opening check here is for the selected period on that day.
				if (p.isOpenAt(testCal.getTime(), tripDao, OpeningPeriod.fromId(selectedPeriod)))
				{
					if (Visit.addVisitAtBestPosition(holder.poiId, selectedDay, selectedPeriod, trip.rowId, this, tripDao))
					{
						holder.checkBox.setChecked(false);
						holder.inTrip = true;
					}
				}
				else
				{
					// Closed at that time: the POI and its checkbox are kept in the pending fields
					// and the user is asked; the return skips refreshPoi.
					pendingPoiId = holder.poiId;
					pendingCheckBox = holder.checkBox;
					AppNavigator.showDialogWithButtons(
						this,
						getString(R.string.Cancel),
						getString(R.string.Add_to_the_trip),
						getString(R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__),
						R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__
					);
					return;
				}
			}
			else
			{
				// Only a successful removal marks the holder as out of the trip.
				if (Visit.removeVisit(holder.poiId, selectedDay, selectedPeriod, true, true, trip.rowId, true, this, tripDao))
				{
					holder.checkBox.setChecked(true);
					holder.inTrip = false;
				}
			}
			// Refreshes the POI after the add or remove attempt, including a failed one.
			refreshPoi(holder.poiId);
		}
		else
		{
			// A POI not yet in the trip is checked only for being open on the selected day, with
			// no period and no negative day guard.
			Poi p = new Poi(holder.poiId, holder.sourceId);
			Calendar testCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			testCal.setTimeInMillis(Trip.getCurrent(TripDao.getInstance(this.getApplicationContext())).getStartDate());
			// Shift to the selected day of the trip
			if (selectedDay >= 2) testCal.add(Calendar.DAY_OF_MONTH, (selectedDay - 1));
			if (p.isOpenOn(testCal.getTime(), tripDao))
			{
				if (Visit.addVisitAtBestPosition(holder.poiId, selectedDay, selectedPeriod, trip.rowId, this, tripDao))
				{
					holder.checkBox.setChecked(false);
					holder.inTrip = true;
					// After a successful add of a new POI the trip screen opens; this branch has
					// no refreshPoi call.
					AppNavigator.openTrip(this, true);
				}
			}
			else
			{
				// A closed POI fills the pending fields and shows the dialog; nothing follows, so
				// no return is needed.
				pendingPoiId = holder.poiId;
				pendingCheckBox = holder.checkBox;
				AppNavigator.showDialogWithButtons(
					this,
					getString(R.string.Cancel),
					getString(R.string.Add_to_the_trip),
					getString(R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__),
					R.string.This_point_of_interest_seems_to_be_closed_for_this_day_and_this_period___Add_it_anyway__
				);
			}
		}
	}

	@Override
	public void showTimeSelector(int currentDay, int selectionIndex, String selectedPeriodLabel)
	{
		// Opens the map-mode time dialog with its own fixed code, the given day, this trip, the
		// selection index and the period label.
		PoiDialogFragment.showWithMapMode(getSupportFragmentManager(),
			71000,
			currentDay,
			tripId,
			selectionIndex,
			true,
			selectedPeriodLabel);
	}

	@Override
	public Class getListActivityClass()
	{
		return GuideBrowserOnMyWayListActivity.class;
	}

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        CursorLoaderBase loader = new CursorLoaderBase(this) {

            @Override
            public Cursor loadInBackground() {
                return loadCursor();
            }

            private Cursor loadCursor() {
                try {
                    // Runs the query with the parsed saved search ids, the trip, period label,
                    // date range, DAO and saved sort key; the other arguments are fixed.
                    return createDataSource().query(
                            CommonUtils.parseIntList(prefs.getStringWithDefault(getSearchKey(), ""), (ArrayList) null),
                            tripId, timeLabel, startDate, endDate, TripDao.getInstance(getApplicationContext()),
                            0, null, 1, null, -1, prefs.getStringWithDefault(getSortKey(), ""), null, -1, false);
                } catch (Exception e) {
                    // Errors are logged, and null is returned in place of a cursor.
                    AppUtils.logThrowable(e, false);
                }
                return null;
            }
        };

        return loader;
    }

	@Override
	public void showMapHelp()
	{
		AppNavigator.openOnMyWayList(tripId, this);
		
	}
    
}
