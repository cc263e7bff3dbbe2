/*
 * Date pair header whose picker limits come from the main travel. Inflation attaches
 * travel-limited click listeners to both date boxes. Once the activity exists, a background task
 * reads the main travel's dates and writes them into minDate and maxDate on the UI thread. Pickers
 * opened before that finishes see the earlier limit values.
 */
package com.velbevik.view.component.calendar;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.TripDao;
import com.velbevik.model.VoyageQueries;

import java.util.Date;

public class TowDateTravelLimitedFragment extends TowDateFragment {

	public TowDateTravelLimitedFragment () { }
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, 
			Bundle savedInstanceState) 
	{
		final View view = super.onCreateView(inflater, container, savedInstanceState);
		
    	view.findViewById(R.id.dateTripArrivalLL).setOnClickListener(new TravelLimitedArrivalClickListener (this));
    	view.findViewById(R.id.dateTripDepartureLL).setOnClickListener(new TravelLimitedDepartureClickListener (this));
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
        new AsyncTask<Void, Void, Date[]>() {

			@Override
			protected final Date[] doInBackground(final Void... params) {
				return loadDates ();
			}

			@Override
			protected final void onPostExecute(Date[] result) {
				super.onPostExecute(result);
				if ( !isActivityGone() ) {
					// Both limits are reset to -1 first. A null result or a missing bound
					// therefore leaves that side at -1 rather than at an earlier setLimits value.
					minDate = -1;
					maxDate = -1;
					if ( result != null ) {
						if ( result[0] != null ) {
							minDate = result[0].getTime();
						}
						if ( result[1] != null ) {
							maxDate = result[1].getTime();
						}
					}
				}
			}

			private Date[] loadDates () {
				try {
					return VoyageQueries.getMainTravel(TripDao.getInstance(getContext())).dates;
				} catch ( final Exception e ) {
					// Any failure while reading the main travel becomes a null result, which
					// onPostExecute treats as no limits.
					return null;
				}
			}
        	
        }.execute();
	}
}
