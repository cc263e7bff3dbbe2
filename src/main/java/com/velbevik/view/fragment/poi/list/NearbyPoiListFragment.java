/*
 * Lists POIs around the device's last cached location, reusing the loader, list and row binding of
 * PoiListFragment. The factory packs the subject, symbol and category count into arguments that
 * the base onCreate reads back. When the activity is created, it stores the compass-and-location
 * check and replays the cached location through the base location callback. Both the query and
 * detail launches depend on that cached location.
 */
package com.velbevik.view.fragment.poi.list;

import android.location.Location;
import android.os.Bundle;

import com.velbevik.action.ModeCursorFactory;
import com.velbevik.location.LocationCache;
import com.velbevik.tools.AppUtils;
import com.velbevik.view.fragment.itinerary.PoiDialogFragment;

import org.mapsforge.core.model.GeoPoint;

/**
 * List of POIs
 */
public final class NearbyPoiListFragment extends PoiListFragment {

	public static NearbyPoiListFragment newInstance(int subject, String subjectSymbole, int categoryCount) {
		final NearbyPoiListFragment f = new NearbyPoiListFragment();

		final Bundle args = new Bundle();
		args.putInt("KY_CURRENT_SUBJECT", subject);
		args.putString("SUBJECT_SYMBOLE", subjectSymbole);
		args.putInt("ZCATEGORY_COUNT", categoryCount);
		f.setArguments(args);

		return f;
	}

	private boolean locationAvailable;

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// This is set after super.onActivityCreated returns, so the base class has already taken
		// its snapshot of isLocationMode and started its loader by then.
		this.locationAvailable = AppUtils.hasCompassAndLocation(getContext());

		super.onLocationResult(-1, -1, LocationCache.getInstance().getLastLocation());
	}

	@Override
	public final boolean isLocationMode() {
		return this.locationAvailable;
	}

	@Override
	protected final void launchDetails(final int poiId, final int position) {
		final Location location = LocationCache.getInstance().getLastLocation();
		if (location != null)
			PoiDialogFragment.showAtLocation(getChildFragmentManager(), 131000, poiId, this.currentSubject,
					position, location.getLatitude(), location.getLongitude());
	}

	@Override
	protected final ModeCursorFactory createQuery() {
		final Location location = LocationCache.getInstance().getLastLocation();
		if (location == null) {
			// With no cached location there is no query factory; the base loader's query call then
			// fails, and the loader logs the error and delivers null.
			return null;
		}
		return new ModeCursorFactory(new GeoPoint(location), -1, 0);

	}


}
