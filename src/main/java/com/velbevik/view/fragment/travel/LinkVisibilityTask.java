/*
 * Checks in the background whether the ride option is enabled and, if so, makes the given view
 * visible and clickable. The flag comes from VoyageQueries.getMainHasUber on the TripDao for the
 * dialog's context, and any exception turns it into false. A click then builds a one-line address
 * from info and asks UberRideLauncher for a ride from the dialog's departureLocation.
 */
package com.velbevik.view.fragment.travel;

import android.view.View;

import com.velbevik.dao.TripDao;
import com.velbevik.model.VoyageQueries;
import com.velbevik.ride.UberRideLauncher;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.component.BackgroundTask;

import org.json.JSONObject;

/**
 * Shows the ride link when it is enabled.
 */
final class LinkVisibilityTask extends BackgroundTask {
	final TransportInfoDialog dialog;
	final View view;
	final String title;
	final JSONObject info;

	LinkVisibilityTask(
			TransportInfoDialog dialog,
			View view,
			String title,
			JSONObject info) {

		this.dialog = dialog;
		this.view = view;
		this.title = title;
		this.info = info;
	}

	// Query data.
	@Override
	protected final Object doInBackground() {
		return queryEnabled();
	}

	// Update views.
	@Override
	protected final void onPostExecute(Object result) {
		Boolean b = (Boolean) result;
		super.onPostExecute(b);
		// A false flag leaves the view untouched, so its visibility before the task ran decides
		// whether it shows.
		if (b!=null && !dialog.isUnavailable()) {
			// Set visibility based on the setting
			if (b) {
				view.setVisibility(View.VISIBLE);
				view.setOnClickListener(new LinkTaskClickListener(this, title, info));
			}
		}
	}

	/**
	 * Queries whether the ride link is enabled.
	 */
	private Boolean queryEnabled() {
		try {
			return VoyageQueries.getMainHasUber(TripDao.getInstance(dialog.getContext()));
		} catch (Exception e) {
			return false;
		}
	}

	static void requestUberRide(LinkVisibilityTask task, String title, JSONObject info) {
		if (!CommonUtils.isBlank(title) && !task.dialog.isUnavailable()) {
			String address = "";
			if (info != null) {
				address = info.optString("street1");
				// Falls back to the place name when street1 is blank, then appends the city; for
				// example, name "Hotel Sol" with city "Madrid" gives "Hotel Sol, Madrid".
				if (CommonUtils.isBlank(address))
					address = CommonUtils.orEmpty(info.optString("name"));
				final String city = info.optString("city");
				if (!CommonUtils.isBlank(city))
					address += ", " + city;
			}
			UberRideLauncher.requestRide(
					task.dialog.departureLocation,
					address,
					title,
					info != null ? info.optString("name") : "",
					task.dialog.getContext());
		}
	}

}
