/*
 * Rebuilds the stored visit schedule of a trip, day by day. For each day it reads the visits in
 * that day's morning-to-afternoon range and removes the stored visits of compatible points. It
 * then optimizes the itinerary and appends those points again in the optimized order, under the
 * opening period the itinerary assigns. The static cancelled flag is reset when planning starts
 * and checked throughout, so another caller can stop the loop between days or inside one.
 */
package com.velbevik.itinerary;

import android.database.Cursor;

import com.velbevik.dao.TripDao;
import com.velbevik.mode.OpeningPeriod;
import com.velbevik.model.Itinerary;
import com.velbevik.model.Poi;
import com.velbevik.model.Trip;
import com.velbevik.model.Visit;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;

import org.mapsforge.core.model.GeoPoint;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

public final class DayPlanner {

    /**
     * Static, so every DayPlanner shares it; setting it true stops whichever planning loop is
     * running.
     */
    public static boolean cancelled;

    public DayPlanner(android.content.Context context, Trip trip, TripDao tripDao, GeoPoint geoPoint) {
        Cursor c = null;
        cancelled = false;

        int userId = AppPreferences.getUserIdShare(tripDao.appContext);
        TimeZone UTC= TimeZone.getTimeZone("GMT");
        long currentMillis = Calendar.getInstance(UTC).getTime().getTime();
        long secondsBetween = CommonUtils.secondsBetween(currentMillis, trip.getStartDate());
        boolean isActiveTrip = (secondsBetween > 0) &&
                (CommonUtils.secondsBetween(currentMillis, trip.getEndDate()) <= 0);

        // When isActiveTrip holds, planning starts at the day count since the start plus one; for
        // example, absDaysBetween of 2 gives day 3. Otherwise it starts at day 1.
        int dayOffset = isActiveTrip ? ((int)(CommonUtils.absDaysBetween(trip.getStartDate(), currentMillis) + 1)) : 1;
        double maxDays = trip.getDayCount();

        boolean keepMode = (AppPreferences.getIntOr(context, "U_ORDER_RE_ORDER", 1)
                == 0);
       
        // Setting the U_ORDER_RE_ORDER preference to 0 limits planning to the trip's current day
        // alone.
        if(keepMode) {
        	new StringBuilder().append(trip.currentDayNumber).append("_");
        	AppUtils.noOp();
        	maxDays = trip.currentDayNumber;
        	dayOffset = trip.currentDayNumber;
        } else {
        	AppUtils.noOp();
        }
        
        Calendar cal = Calendar.getInstance(UTC);
        cal.setTimeInMillis(trip.getStartDate());
        // Hours are read in GMT. A start after hour 0 shortens the first day, and an end exactly
        // at hour 0 shortens the last day.
        boolean dimArrival = cal.get(Calendar.HOUR_OF_DAY)>0;
        if(dimArrival) AppUtils.noOp();
        cal.setTimeInMillis(trip.getEndDate());
        boolean dimNoon = cal.get(Calendar.HOUR_OF_DAY)==0;
        float cutPOISize = 1000f * AppPreferences.getFloat(context, "U_DO_INTENSITY", 1.0f);
        // The daily budget is 1000 times the intensity minus 700, so intensity 1.0 gives 300 and
        // 1.5 gives 800. A shortened day gets half, e.g. 150.
        cutPOISize -= 700f;
        int morning = OpeningPeriod.MORNING.id;
        int afternoon = OpeningPeriod.AFTERNOON.id;

        Calendar dayCal = Calendar.getInstance(UTC);

        for( int i = dayOffset; !cancelled && (i <= maxDays); i++) {
        	
        	try {
        		
        		c = Visit.queryVisitsInPeriodRange(i, morning, afternoon, tripDao);
                // dayCal is reset to the trip's first day on each pass because Calendar.add is
                // cumulative. Without the reset, day i would be offset by the sum of all earlier
                // shifts.
                dayCal.setTimeInMillis(trip.startDayMillis());

                if(!cancelled) {
                	// the arrival and the departure day may only get half a day
                	boolean shorten = ((i == 1) && dimArrival) || ((i == trip.getDayCount()) && dimNoon);
                	double halfDay = cutPOISize / 2.0;
                	double daySize = shorten ? halfDay : cutPOISize;
                	// A shortened day 1 keeps only the afternoon, and a shortened last day keeps
                	// only the morning. A one-day trip shortened at both ends gets AFTERNOON
                	// because i == 1 is tested first.
                	OpeningPeriod pt = shorten ? (i == 1) ? OpeningPeriod.AFTERNOON:OpeningPeriod.MORNING:OpeningPeriod.ALL;
                	
                    // Shift dayCal from the trip's first day to day i before the itinerary is built.
                    dayCal.add(Calendar.DATE, i -1);
                    Itinerary itinerary = new Itinerary(geoPoint, i, daySize, dayCal.getTime(), pt);
                    
	                if(c != null) {
	                	while(c.moveToNext()) {
	                		
	                		Poi p = new Poi();
	                        p.dbId = c.getInt(c.getColumnIndex("_id"));
	                        p.setLatitude(c.getDouble(c.getColumnIndex("ZA_ZLATITUDE")));
	                        p.setLongitude(c.getDouble(c.getColumnIndex("ZA_ZLONGITUDE")));
	                        p.categoryName = c.getString(c.getColumnIndex("ZCATEGORY_ZNAME"));
	                        p.duration = c.getDouble(c.getColumnIndex("ZA_ZDURATION"));
	                        p.cityId = c.getInt(c.getColumnIndex("ZVISIT_ZPERIODTYPE"));
	                        p.creatorId = c.getInt(c.getColumnIndex("ZVISIT_ZCREATORID"));

	                        itinerary.addPoint(p);

	                        // Only visits of compatible points are deleted here, and only those
	                        // are appended again below, so all other visits stay as stored.
	                        if( p.isCompatible(userId) ) {
	                        	Visit.removeVisit(p.dbId, c.getInt(c.getColumnIndex("ZVISIT_ZDAYNUMBER")), c.getInt(c.getColumnIndex("ZVISIT_ZPERIODTYPE")),
	                        			true, false, trip.rowId, false, null, tripDao);
	                        }
                        	
                        }
	                	
	                    if(c.getCount() > 0) Trip.touchMainTrips(tripDao);

	                    if(!cancelled) {
	                    	itinerary.optimize();
	                    	itinerary.optimize();
	                    	itinerary.refreshCategories();
	                    }

	                    for( Map.Entry<OpeningPeriod, ArrayList<Poi>> entry : itinerary.pointsByCategory.entrySet() ) {
	                    	
	                      	if( cancelled ) break;
	                        ArrayList<Poi> poisCat = entry.getValue();
	                        Iterator<Poi> pit = poisCat.iterator();
	                        
	                        while( pit.hasNext() ) {
	                        	if( cancelled ) break;
	                        	Poi p = pit.next();
	                        	if( p.isCompatible(userId) ) {
	                        		// The visit is re-added under the period given by the map key
	                        		// and under itinerary.tripId, not under the period it was read
	                        		// with.
	                        		Visit.appendVisit(p.dbId, itinerary.tripId, entry.getKey().id, trip.rowId, null, tripDao);
	                        	}
	                        }
	                        
	                    }
	                    
	                    Trip.clearCache();

	                }
                    
                }
                
        	} catch(Exception e) {
        		// the day is left as it is
        	} finally {
        		// Each day's cursor is closed here even when the day failed. An exception ends
        		// only that day, not the loop.
        		AppUtils.closeCursor(c);
        	}
        	
        }

        if(!cancelled) AppUtils.noOp();
    }
}
