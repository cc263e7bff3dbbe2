/*
 * Map that opens at a centre and zoom given in the fragment's arguments or, failing that, in the
 * activity intent's extras, backed by a RouteOverlay. isReady reads those values, and
 * startLocationTracking applies whichever of them were supplied. Balloon taps add the item to the
 * overlay, and long presses clear all overlays. A search result loads the street paths in the
 * background and draws them once loaded.
 */
package com.velbevik.view.fragment.map.impl;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.TripDao;
import com.velbevik.map.MapControl;
import com.velbevik.model.StreetNames;
import com.velbevik.osm.bounds.AirportPoi;
import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.osm.views.map.BaseMapView;
import com.velbevik.osm.views.map.BaseMapView.BalloonListener;
import com.velbevik.osm.views.map.RouteOverlay;
import com.velbevik.osm.views.overlay.ItemOverlayBase;
import com.velbevik.tools.AppHelper;
import com.velbevik.tools.AppUtils;
import com.velbevik.view.fragment.map.BaseMapFragment;
import com.zentatec.ngx.search.SKSearchResult;

import org.mapsforge.core.model.GeoPoint;

import java.util.ArrayList;

/**
 * Map centered on the coordinates and zoom level passed in the activity intent.
 */
public final class MapLocateFragment extends BaseMapFragment implements BalloonListener {

	/**
	 * Sentinel for a coordinate that was not supplied; -500 lies outside every valid latitude and
	 * longitude.
	 */
	final double unsetCoordinate = -500;

	private double centerLatitude;

	private double centerLongitude;

	/**
	 * Zoom read in isReady; the default -100 means no zoom was supplied.
	 */
	private int zoomLevel;

	@Override
	public void onItemTap(AirportPoi bean) {

	}

	@Override
	public void onBalloonTap(org.mapsforge.android.maps.c.g tapEvent, AirportPoi bean, ItemOverlayBase balloonItem) {
		// Without a map view the tapped balloon item is ignored.
		if (mapView == null) {
			return;
		}
		((RouteOverlay) mapView).addOverlayItem(balloonItem);
	}

	@Override
	public void onItemLongPress(AirportPoi bean) {
		if (mapView == null) {
			return;
		}
		((RouteOverlay) mapView).clearOverlays();

	}

	@Override
	public void onHeadingChanged(final float heading) {
		if (mapView == null) {
			return;
		}
		((RouteOverlay) mapView).setNorthOrientation(Math.round(heading));
	}

	@Override
	public boolean isAttached() {
		// True when there is no map view or the overlay has no last location yet.
		return mapView == null || ((RouteOverlay) mapView).getLastLocation() == null;
	}

	@Override
	public void onZoomChanged(final float newZoomLevel) {
		if (mapView == null) {
			return;
		}
		((RouteOverlay) mapView).setNorthOrientation(Math.round(newZoomLevel));
	}

	@Override
	protected String getScreenName() {
		return "Map-Locate";
	}

	@Override
	protected void initLayout() {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.map_view;
	}

	@Override
	public MapControl createMapView(final View view) {
		return new RouteOverlay(getContext(), TripDao.getInstance(getContext()));
	}

	@Override
	protected void initViews(final View v) {
		v.findViewById(R.id.balloon_main_layout).setVisibility(View.GONE);
		v.findViewById(R.id.zoomPlusIB).setVisibility(View.GONE);
		v.findViewById(R.id.zoomMinusIB).setVisibility(View.GONE);
	}

	@Override
	protected boolean isReady() {
		// The dialogs hand the centre in the fragment's arguments, LocateOnMapActivity in its intent.
		final Bundle extraBundle = getArguments() != null ? getArguments() : getActivity().getIntent().getExtras();
		// Keys that are missing yield the unsetCoordinate sentinel.
		centerLatitude = extraBundle.getDouble("center_latitude_key", unsetCoordinate);
		centerLongitude = extraBundle.getDouble("center_longitude_key", unsetCoordinate);
		zoomLevel = extraBundle.getInt("com.velbevik.osm.views.zoom", -100);
		return true;
	}

	@Override
	protected void onMapReady() {
		super.onMapReady();
		if (mapView == null) {
			return;
		}

		try {
			((RouteOverlay) mapView).clearOverlays();
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
		}

	}

	@Override
	protected void onMapLoaded() {
		((LinearLayout) getView().findViewById(R.id.mapContentView)).addView((View) mapView);
		((RouteOverlay) mapView).setZoomButtons(getView().findViewById(R.id.zoomPlusIB),
				getView().findViewById(R.id.zoomMinusIB));
		((RouteOverlay) mapView).setBaloonEvenHandler(this);
	}

	@Override
	protected void prepareLocationTracking() {
		AppHelper.restoreMapPosition((BaseMapView)mapView, getClass(), hasSavedPosition(), activityData);
	}

	@Override
	protected void startLocationTracking() {
		try {
			// Negative values, including the -100 default, keep the restored zoom.
			if (zoomLevel >= 0) {
				((RouteOverlay) mapView).getMapViewPosition().a((byte) zoomLevel);
			}
			// The map is centred only when both coordinates were supplied; a missing longitude
			// alone keeps the restored centre.
			if (centerLatitude != unsetCoordinate && centerLongitude != unsetCoordinate) {
				((RouteOverlay) mapView).getMapViewPosition()
						.a(new GeoPoint(centerLatitude, centerLongitude));
			}
		} catch (Exception e) {
			// Failures are logged so that a bad position does not end the lifecycle callback.
			AppUtils.logThrowable(e, false);
		}
	}

	@Override
	protected MapLoadTask createLoadTask(final BoundingBox bounds, final boolean loadPois,
                                                final boolean loadLandmarks, final boolean redraw) {
		return new MapLoadTask(bounds, false, loadPois) {

			@Override
			protected ArrayList doInBackground(final Object... params) {
				return null;
			}
		};
	}

	@Override
	public void onLocationResult(final Location location, final String address, final int streetId,
                                        final int startHouseNumber, final String houseNumber, final boolean fullMatch,
                                        final int resultsCount, final boolean isAddressResult) {
	}

	@Override
	public void onSearchResult(final SKSearchResult result) {

		// The street id is narrowed to int and passed as the task parameter; loading runs in the
		// background and drawing happens in onPostExecute.
		new AsyncTask<Integer, Void, ArrayList<ArrayList<GeoPoint>>>() {

			@Override
			protected ArrayList<ArrayList<GeoPoint>> doInBackground(final Integer... params) {
				try {
					// Any loading failure returns null, and that null is handed to
					// drawStreetViewPath unchanged.
					return StreetNames.loadStreetPaths(params[0], TripDao.getInstance(getContext()));
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(final ArrayList<ArrayList<GeoPoint>> result) {
				super.onPostExecute(result);
				((RouteOverlay) mapView).drawStreetViewPath(result,true);
			}
		}.execute((int)result.getId());
	}
}
