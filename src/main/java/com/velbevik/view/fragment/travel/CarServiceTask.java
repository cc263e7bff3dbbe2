/*
 * Looks up the trip's car-service offers off the UI thread and, once they arrive, reveals the
 * Uber, map-route and Lyft buttons of a cruise detail screen. doInBackground reads the offers
 * through TripDao. onPostExecute runs on the UI thread and sets visibility and click listeners
 * according to which offer keys are present and which apps are installed. openUber,
 * requestMapRoute and openLyft forward to the fragment, whose destination field must already be
 * set.
 */
package com.velbevik.view.fragment.travel;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.TripDao;
import com.velbevik.dao.entity.Ancillary;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.ride.UberRideLauncher;

import java.util.HashMap;

import org.json.JSONObject;

final class CarServiceTask extends AsyncTask
{
	final View              uberButton;
	final Context           context;
	final View              mapRouteButton;
	final View              lyftButton;
	final CruiseDetailFragment fragment;
	/**
	 * Departure airport JSON as passed by the fragment; it may be null, which blocks the Uber
	 * branch.
	 */
	final JSONObject        details;
	final boolean           hasLocation;

	CarServiceTask(CruiseDetailFragment fragment, JSONObject details, boolean hasLocation, View uberButton, Context context, View mapRouteButton,
					View lyftButton)
	{
		this.fragment = fragment;
		this.details = details;
		this.hasLocation = hasLocation;
		this.uberButton = uberButton;
		this.context = context;
		this.mapRouteButton = mapRouteButton;
		this.lyftButton = lyftButton;
	}

	@Override
	protected final Object doInBackground(Object[] voids)
	{
		return loadServices();
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		HashMap<String, Ancillary> carServices = (HashMap<String, Ancillary>)result;
		super.onPostExecute(carServices);
		// The task can finish after the screen is gone, so views are touched only while the
		// fragment still reports an activity.
		if (!fragment.isActivityUnavailable())
		{
			// Ancillary services //
			if (carServices == null || carServices.isEmpty())
			{
				return;
			}
			// The map route button is shown in this branch even when the Uber key is blank; only
			// the Uber button needs the key.
			if (carServices.containsKey("car_service_uber") && details != null && hasLocation && AppUtils
					.isPackageInstalled("com.ubercab", fragment.getContext()))
			{
				String uberAppID = fragment.getString(R.string.uber_api_key);

				if (!CommonUtils.isBlank(uberAppID))
				{
					uberButton.setVisibility(View.VISIBLE);
					uberButton.setOnClickListener(new OuterArgsClickListener(this, uberAppID, details, context));
				}

				mapRouteButton.setVisibility(View.VISIBLE);
				mapRouteButton.setOnClickListener(new OuterClickListener(this));
			}
			// Lyft needs its offer key, the installed app and a valid destination, but not the
			// airport JSON.
			if (!fragment.isActivityUnavailable() && carServices.containsKey("car_service_lyft") && AppUtils
					.isPackageInstalled("me.lyft.android", fragment.getContext()) && hasLocation)
			{
				lyftButton.setVisibility(View.VISIBLE);
				lyftButton.setOnClickListener(new OuterAltClickListener(this));
			}
		}

	}

	private HashMap<String, Ancillary> loadServices()
	{
		try
		{
			return com.velbevik.model.Ancillary.mapOffersByType("", -1, TripDao.getInstance(fragment.getContext()));
		}
		catch (Exception e)
		{
			// Any failure becomes a null result, which onPostExecute treats like an empty map, so
			// no button is shown.
			AppUtils.logThrowable(e, false);
		}
		return null;
	}

	// Opens an Uber ride to the departure airport
	void openUber(String uberAppID, JSONObject details, Context context)
	{
		if (!CommonUtils.isBlank(uberAppID))
		{
			// The address text falls back from street1 to name, then the city is appended when
			// present: street1 "Pier 3" with city "Miami" gives "Pier 3, Miami".
			String address = details.optString("street1");
			if (CommonUtils.isBlank(address))
			{
				address = CommonUtils.orEmpty(details.optString("name"));
			}
			String city = details.optString("city");
			String fullAddress = !CommonUtils.isBlank(city) ? address + ", " + city : address;
			UberRideLauncher.requestRide(fragment.destination, fullAddress, uberAppID, details.optString("name"), context);
		}
	}

	void requestMapRoute()
	{
		fragment.requestCurrentLocation(R.id.mapRouteBtn, true);
	}

	void openLyft()
	{
		fragment.openLyftRide();
	}
}
