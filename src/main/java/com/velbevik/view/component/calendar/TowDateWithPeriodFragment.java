/*
 * Date pair header that adds morning toggles for arrival and departure and keeps both dates inside
 * the current trip. Toggle states are restored from and saved to app preferences. Every
 * updateDates call, including the one from the base onDateSelected, follows a fixed order: it
 * clamps the dates into the trip's day range, may then clear the departure toggle, and only then
 * lets the base class store and show the result.
 */
package com.velbevik.view.component.calendar;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.TripDao;
import com.velbevik.model.Trip;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.CommonUtils;

import java.util.Date;

public class TowDateWithPeriodFragment extends TowDateFragment implements CompoundButton.OnCheckedChangeListener {

	////////////////////////////////////////////////////////////////////////
	//  ATTRIBUTES
	////////////////////////////////////////////////////////////////////////
	
	private ToggleButton arrivalToggle;
	private ToggleButton departureToggle;

	private String departureMorningKey;
	private String arrivalMorningKey;
	
	////////////////////////////////////////////////////////////////////////
	//  METHODS
	////////////////////////////////////////////////////////////////////////
	
	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		AppSettings.getInstance(getActivity().getApplicationContext());

		final String appName = AppSettings.getAppName();
		
		arrivalToggle = (ToggleButton) view.findViewById(R.id.arrivalTB);
		// Keys carry the app name, so each app keeps its own toggle states, and a null name
		// becomes the text null. Defaults below are arrival on and departure off.
		arrivalMorningKey = "is_arrival_in_morning_".concat(String.valueOf(appName));
		departureMorningKey = "is_departure_in_morning_".concat(String.valueOf(appName));
		arrivalToggle.setChecked(AppPreferences.getInstance(getActivity().getApplicationContext()).getBoolean(arrivalMorningKey, true));
				
		departureToggle = (ToggleButton) view.findViewById(R.id.departureTB);
		departureToggle.setChecked(AppPreferences.getInstance(getActivity().getApplicationContext()).getBoolean(departureMorningKey, false));		

		arrivalToggle.setOnCheckedChangeListener(this);
        departureToggle.setOnCheckedChangeListener(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		arrivalToggle = null;
		departureToggle = null;
		departureMorningKey = null;
		arrivalMorningKey = null;
	}
	
	@Override
	public final void updateDates(long arrival,
								  long departure,
								  boolean refresh,
								  final Context context) {

		final Trip trip = Trip.getCurrent(TripDao.getInstance(getContext()));

		final long endMillis = trip.endDayMillis();
		final long startMillis = trip.startDayMillis();
		// Dates are compared at start of day, so a time within a day doesn't push a date out of
		// the trip range. An unset -1 date falls outside the trip and gets replaced by a trip
		// bound.
		final long ad = CommonUtils.startOfDayDate(new Date(arrival)).getTime();
		final long dd = CommonUtils.startOfDayDate(new Date(departure)).getTime();
		final long end = CommonUtils.startOfDay(endMillis);
		final long start = CommonUtils.startOfDay(startMillis);
    	// Se han cambiado las fechas y quedan por fuera del rango elegido inicialmente
        if ((ad > end || ad < start) || (dd < start || dd > end)){
        	// Example with a trip from the 10th to the 15th. Arrival 12th with departure 18th
        	// keeps arrival on the 12th and moves departure to the trip's end time. Arrival 8th
        	// with departure 13th moves arrival to the trip's start time. If both fall outside,
        	// the pair becomes the whole trip.
        	if(ad <= end && ad >= start){
        		departure = endMillis;
        		arrival = ad;
        	} else if(dd >= start && dd <= end){
        		departure = dd;
        		arrival = startMillis;
        	} else {
        		departure = endMillis;
        		arrival = startMillis;
        	}
        } else {
        	arrival = ad;
        	departure = dd;
        }
	    
	    // Se han cambiado las fechas y quedan en un mismo dia los toggles marcan no PM
	    if ( ( arrival == departure ) 
	    		&& ( !arrivalToggle.isChecked() 
	    		&& departureToggle.isChecked() ) ) {
	    	// On a same-day stay with the arrival toggle off and the departure toggle on, the
	    	// departure toggle is switched off and false is stored.
	    	departureToggle.setChecked(false);
	    	AppPreferences.getInstance(getActivity().getApplicationContext()).putBoolean(departureMorningKey, false);
        }	    	
	    
	    super.updateDates(arrival, departure, refresh, context);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each toggle change is saved at once under that toggle's own key. Other buttons are
		// ignored.
		int id = buttonView.getId();
		if (id == R.id.arrivalTB) {
			AppPreferences.getInstance(getActivity().getApplicationContext()).putBoolean(arrivalMorningKey, isChecked);
		} else if (id == R.id.departureTB) {
			AppPreferences.getInstance(getActivity().getApplicationContext()).putBoolean(departureMorningKey, isChecked);
		}
	}

	@Override
	protected final int getLayoutId() { return R.layout.tow_date_with_period_fragment; }
}
