/*
 * Shows points of interest near the accommodation on a map and lets the user add them to, or
 * remove them from, the current trip for a chosen day and period. It fills in
 * BaseGuideBrowserMapActivity with a DateListCursorFactory data source, a loader that queries it
 * with the saved search and sort preferences, the matching list screen and the time selector
 * dialog. toggleItem works on state shared with the base class: selectedDay, selectedPeriod, trip,
 * tripId and the pending fields. Before adding a visit, it checks opening hours on the trip start
 * date moved to the selected day. A closed POI leads to a confirmation dialog instead of an add.
 */
package com.velbevik.view.map;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.action.CursorQuery;
import com.velbevik.action.DateListCursorFactory;
import com.velbevik.dao.TripDao;
import com.velbevik.mode.OpeningPeriod;
import com.velbevik.model.Poi;
import com.velbevik.model.Trip;
import com.velbevik.model.Visit;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.browse.GuideBrowserNearAccomodationListActivity;
import com.velbevik.view.fragment.itinerary.PoiDialogFragment;
import com.velbevik.view.loader.CursorLoaderBase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class GuideBrowserMapNearMyAccomodationActivity extends BaseGuideBrowserMapActivity
{

	/**
	 * Supplies the query the loader runs; each call builds a new DateListCursorFactory, so each
	 * load gets its own instance.
	 */
	@Override
	public CursorQuery createDataSource()
	{
		return new DateListCursorFactory();
	}

	/**
	 * The map notice and showMapHelp both open the near-accommodation list screen, without a trip
	 * id.
	 */
	@Override
	void showMapNotice()
	{
		AppNavigator.openNearAccommodationListScreen(this);
	}

	/**
	 * Reopens the time selector for the given day with the current timeLabel; the adapter index
	 * becomes the dialog's selection index.
	 */
	@Override
	protected void refreshAtIndex(int inAdapter, int day)
	{		
		showTimeSelector(day, inAdapter, timeLabel);
	}

	@Override
	public void toggleItem(PoiViewHolder holder)
	{
		// Nothing changes once the activity is finishing.
		if (isFinishing()) return;
		
		// The checkbox is set checked before any test, so each early return below leaves it
		// checked; only a successful add unchecks it.
		holder.checkBox.setChecked(true);
		TripDao tripDao = TripDao.getInstance(this.getApplicationContext());
		if (holder.inTrip)
		{
			// For a POI already in the trip, both a day and a period must be selected; a negative
			// value on either means the tap is ignored.
			if ((selectedDay < 0) || (selectedPeriod < 0)) return;
			
			// No visit at this POI for the selected day, period and trip means the tap adds one;
			// otherwise it removes the existing visit.
			if (!Visit.hasVisitAtPoi(tripDao, holder.poiId, selectedDay, selectedPeriod, trip.rowId))
			{
				Poi p = new Poi(holder.poiId, holder.sourceId);
				// The trip start date, read in GMT, is moved to the selected day: day 0 or 1 stays
				// on the start date, and day 3 adds two days.
				Calendar testCal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
				testCal.setTimeInMillis(
					Trip.getCurrent(
						TripDao.getInstance(this.getApplicationContext())
					).getStartDate()
				);
				// Shift to the selected day of the trip
				if (selectedDay >= 2) testCal.add(Calendar.DAY_OF_MONTH, (selectedDay - 1));
				// This opening check also uses the selected period, unlike the branch below, which
				// only asks whether the POI is open that day.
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
					// A closed POI is not added; its id and checkbox go into the shared pending
					// fields, and the user is asked whether to add it anyway. The return skips
					// refreshPoi.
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
				// The holder is marked as out of the trip only when removeVisit reports success.
				if (Visit.removeVisit(holder.poiId, selectedDay, selectedPeriod, true, true, trip.rowId, true, this, tripDao))
				{
					holder.checkBox.setChecked(true);
					holder.inTrip = false;
				}
			}
			// Reached after an add or a remove attempt, whether or not it succeeded.
			refreshPoi(holder.poiId);
		}
		else
		{
			// A POI not yet in the trip skips the negative day and period guard and is only
			// checked for being open on the selected day.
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
				}
			}
			else
			{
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
			refreshPoi(holder.poiId);
		}	
	}

	@Override
	public void showTimeSelector(int currentDayNumber, int selectionIndex, String selectedPeriodLabel)
	{
		// Opens the map-mode time dialog with a fixed code, the given day, this trip, the
		// selection index and the current period label.
		PoiDialogFragment.showWithMapMode(getSupportFragmentManager(),
			111000,
			currentDayNumber,
			tripId,
			selectionIndex,
			true,
			selectedPeriodLabel);
	}

	@Override
	public Class getListActivityClass()
	{
		return GuideBrowserNearAccomodationListActivity.class;
	}

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // loadInBackground only delegates to loadCursor.
        CursorLoaderBase loader = new CursorLoaderBase(this) {

            @Override
            public Cursor loadInBackground() {
                return loadCursor();
            }

            private Cursor loadCursor() {
                try {
                    // The saved search preference, empty by default, is parsed into an int list
                    // and passed with the trip, period label, date range, DAO and saved sort key;
                    // the other arguments are fixed.
                    return createDataSource().query(
                            CommonUtils.parseIntList(prefs.getStringWithDefault(getSearchKey(), ""), (ArrayList) null),
                            tripId, timeLabel, startDate, endDate, TripDao.getInstance(getApplicationContext()),
                            0, null, 1, null, -1, prefs.getStringWithDefault(getSortKey(), ""), null, -1, false);
                } catch (Exception e) {
                    // Any failure is logged and the loader yields null instead of a cursor.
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
		AppNavigator.openNearAccommodationListScreen(this);
	}

}
