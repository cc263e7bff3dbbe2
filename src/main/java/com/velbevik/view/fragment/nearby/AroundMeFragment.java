/*
 * Lists the subjects of places near the device's position, one pager page per subject. onCreate
 * takes a fresh cached location. If one exists, onViewCreated loads at once; otherwise loading
 * waits for the first new fix in onLocationResult, because shouldLoadOnViewCreated returns false.
 * loadSubjects queries the trip database around currentLocation, and heading updates reach the
 * pages only after loading.
 */
package com.velbevik.view.fragment.nearby;

import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.mode.RoutageMode;
import com.velbevik.dao.TripDao;
import com.velbevik.location.LocationCache;
import com.velbevik.model.SubjectItem;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.GeoUtils;
import com.velbevik.tools.TrackingHelper;
import com.velbevik.tools.UnicodeConstants;
import com.velbevik.view.fragment.poi.list.NearbyPoiListFragment;
import com.velbevik.view.fragment.poi.list.PoiListFragment;

import java.util.ArrayList;

public final class AroundMeFragment extends NearbyBaseFragment {
	private boolean gpsEnabled;

	@Override
	public final void onLocationResult(int ERR_NO, int ERR_MSG_ID,
			Location location) {
		if (isActivityGone()) {
			return;
		}
		// Repeated fixes at the same place are dropped, so neither the cache nor the views are
		// touched.
		if (GeoUtils.sameLocation(currentLocation, location)) {
			return;
		}
		currentLocation = location;
		// The first new fix before loading starts the deferred load: the base handler records the
		// location, then setupViews builds the pager.
		if (!loaded) {
			super.onLocationResult(ERR_NO, ERR_MSG_ID, location);
			setupViews();
			showMessageId(93);
			return;
		}
		super.onLocationResult(ERR_NO, ERR_MSG_ID, location);
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A location from onCreate lets the list load right away; without one the error stays
		// shown until a fix arrives.
		if (currentLocation != null) {
			super.onLocationResult(-1, 3992, currentLocation);
			setupViews();
		} else {
			showError(93);
		}
	}

	@Override
	protected final void onMapRequested() {
		// The map mode is saved before the routage screen opens in that same mode.
		AppPreferences.setMapModeFor(2, RoutageMode.LOCATE_POI_FROM_POI_DETAIL_NEAR_BY_AROUND_ME.value, getContext());
		AppNavigator.openRoutageDetail(getActivity(), true, RoutageMode.LOCATE_POI_FROM_POI_DETAIL_NEAR_BY_AROUND_ME);
	}

	@Override
	public final boolean shouldLoadOnViewCreated() {
		return false;
	}

	@Override
	public final boolean isDataReady() {
		return false;
	}

	@Override
	protected final ArrayList<SubjectItem> loadSubjects() {
		ArrayList<SubjectItem> subjects = new ArrayList<SubjectItem>();
		Cursor cursor = null;
		try {
			// With no location yet, the method returns an empty list rather than null.
			if (currentLocation != null) {
				TripDao db = TripDao.getInstance(getContext());
				cursor = SubjectItem.getSubjectsNearby(db,
						new org.mapsforge.core.model.GeoPoint(currentLocation));
				if (cursor != null && cursor.getCount()>0) {
					while (cursor.moveToNext()) {
						try {
							SubjectItem subjectItem = new SubjectItem();
							int subjectId = cursor.getInt(cursor
									.getColumnIndex("ZSUBJECT_ZIDMTRIP"));
							String subjectColor = cursor
									.getString(cursor.getColumnIndex("ZA_MAINCOLOR"));
							String subjectSymbol = cursor.getString(cursor.getColumnIndex("ZSYMBOL"));
							// A blank color falls back to ultraLightGreyColor and a blank symbol
							// to the shared default character.
							int color = CommonUtils.isBlank(subjectColor) ? AppUtils.getColorValue(getContext(), R.color.ultraLightGreyColor)
								: AppUtils.parseColor(subjectColor);

							String symbol =  CommonUtils.isBlank(subjectSymbol) ? UnicodeConstants.unicodeChar
									: subjectSymbol;
							subjectItem.symbol = symbol;
							subjectItem.color = color;
							// count is the cursor's total row count, so every item gets the same
							// value.
							subjectItem.count = cursor.getCount();
							subjectItem.subjectId = subjectId;
							subjects.add(subjectItem);
						} catch (Exception ex) {
							// A bad row is logged and skipped; the remaining rows still load.
							AppUtils.logThrowable(ex, false);
						}
					}
				}
			}
		} catch (Throwable th) {
			AppUtils.logThrowable(th, false);
		} finally {
			// The cursor is closed on every path, including when the query throws.
			AppUtils.closeCursor(cursor);
		}
		return subjects;
	}

	@Override
	public final boolean isGpsEnabled() {
		return gpsEnabled;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both values are read once per creation; currentLocation stays null if the cache has no
		// fresh fix.
		gpsEnabled = AppUtils.hasCompassAndLocation(getContext());
		currentLocation = LocationCache.getInstance()
				.getFreshLocation();
	}

	@Override
	public final void onHeadingChanged(float f) {
		try {
			// The base handler calls the pager adapter, which exists only after loading, so
			// headings that arrive earlier are ignored.
			boolean filtered = loaded && currentLocation != null && AppUtils.hasLocationPermission(getContext());
			if (filtered) {
				super.onHeadingChanged(f);
			}
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
		}

	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		TrackingHelper.sendScreenView("Around", true, false, getContext());
	}

	@Override
	final PoiListFragment createPageFragment(SubjectItem subjectItem) {
		// loadSubjects in this class does not set priority, so pages get whatever value
		// SubjectItem holds by default.
		return NearbyPoiListFragment.newInstance(subjectItem.subjectId, subjectItem.symbol, subjectItem.priority);
	}

}
