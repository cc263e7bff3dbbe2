/*
 * isReady parses the ship and start points from the arguments, and onMapLoaded adds the
 * RouteOverlay map to mapContentView and wires its zoom buttons. startLocationTracking then either
 * draws the route at once or waits for a location result to supply the start. showRoute computes
 * the route on a background task with its own Router and RouteDao and draws it through the
 * overlay. Back on the main thread it applies the returned zoom and centre, or shows an error
 * message. No load task is created, and address results and zoom changes are ignored.
 */
package com.velbevik.view.fragment.map.impl;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.RouteDao;
import com.velbevik.dao.TripDao;
import com.velbevik.guidance.Router;
import com.velbevik.map.MapControl;
import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.osm.views.map.RouteOverlay;
import com.velbevik.tools.AppUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.fragment.map.BaseMapFragment;

import org.mapsforge.core.model.GeoPoint;

/**
 * The ship routing screen's map: the route over the guide's streets from the start ("KGS", or the
 * user's position when there is none) to the ship ("KGE"), both given as "latitude;longitude" in
 * the arguments that MapShipRoutingFragment hands on.
 */
public final class ShipRouteMapFragment extends BaseMapFragment {

	private GeoPoint ship;

	private GeoPoint start;

	@Override
	protected String getScreenName() {
		return "Map-Ship-Route";
	}

	@Override
	protected int getLayoutId() {
		return R.layout.map_view;
	}

	@Override
	protected void initLayout() {
	}

	@Override
	protected void initViews(final View v) {
		v.findViewById(R.id.balloon_main_layout).setVisibility(View.GONE);
	}

	@Override
	protected boolean isReady() {
		// Both points are parsed again on every isReady call, so a start taken from a location
		// result is replaced by the argument value each time.
		ship = new GeoPoint(getArguments().getString("KGE"));
		start = new GeoPoint(getArguments().getString("KGS"));
		return true;
	}

	@Override
	public MapControl createMapView(final View view) {
		return new RouteOverlay(getContext(), TripDao.getInstance(getContext()));
	}

	@Override
	protected void onMapLoaded() {
		((LinearLayout) getView().findViewById(R.id.mapContentView)).addView((View) mapView);
		((RouteOverlay) mapView).setZoomButtons(getView().findViewById(R.id.zoomPlusIB),
				getView().findViewById(R.id.zoomMinusIB));
	}

	@Override
	protected void prepareLocationTracking() {
	}

	@Override
	protected void startLocationTracking() {
		// When start.i() is false, the route waits for onLocationResult.
		if (start.i()) {
			showRoute();
		} else {
			// the route starts where the user is: the first fix starts it
			ensureLocationEnabled(true);
		}
	}

	@Override
	public void onLocationResult(final int key, final int requestCode, final Location location) {
		super.onLocationResult(key, requestCode, location);
		// A result that arrives before the map view exists, or without a location, is ignored.
		// Once start.i() holds, later locations no longer move the start.
		if (mapView != null && location != null && !start.i()) {
			start = new GeoPoint(location);
			showRoute();
		}
	}

	private void showRoute() {
		new AsyncTask<Void, Void, double[]>() {
			// Set in doInBackground and read in onPostExecute, which AsyncTask runs after it.
			private boolean found;

			@Override
			protected double[] doInBackground(final Void... params) {
				final Context ctx = getContext();
				// A new Router and RouteDao for every call. The finally block destroys and closes
				// them whether the route was found, missing, or threw.
				final Router router = new Router(ctx, TripDao.getInstance(ctx));
				final RouteDao routes = new RouteDao(ctx);
				try {
					// calculate gets the ship before the start. Drawing happens only when both
					// points pass i(), calculate returns true, and the router reports hasRoute.
					// The route points are then read from routes by the router's requestId.
					if (ship.i() && start.i() && router.calculate(ctx, ship, start, routes, false) && router.hasRoute) {
						found = true;
						return ((RouteOverlay) mapView).drawRoute(routes.findRoutePoints(router.requestId), true);
					}
				} catch (Exception e) {
					// If drawRoute itself throws, found is already true: no message is shown and
					// the view is not moved.
					AppUtils.logThrowable(e, false);
				} finally {
					router.destroy();
					routes.close();
				}
				return null;
			}

			@Override
			protected void onPostExecute(final double[] view) {
				if (isActivityGone()) {
					return;
				}
				// A missing route shows the message, while a found route returning fewer than
				// three values keeps the current view. For example, {15.0, 48.1, 11.5} gives zoom
				// 15 and centre 48.1, 11.5, and a fractional zoom is truncated by the byte cast.
				// The overlay controller call at the end runs in every case that passes the
				// activity check.
				if (!found) {
					((BaseMtripActivity) getActivity()).showMessage(R.string.We_cannot_calculate_the_routing_between_the_specified_locations);
				} else if (view != null && view.length > 2) {
					// zoom, then the centre, as the directions' map takes them
					((RouteOverlay) mapView).getMapViewPosition().a((byte) view[0]);
					((RouteOverlay) mapView).getMapViewPosition().a(new GeoPoint(view[1], view[2]));
				}
				((RouteOverlay) mapView).getOverlayController().l();
			}
		}.execute();
	}

	@Override
	public void onZoomChanged(final float zoomLevel) {
	}

	@Override
	public void onLocationResult(final Location location, final String address, final int streetId,
			final int startHouseNumber, final String houseNumber, final boolean fullMatch,
			final int resultsCount, final boolean isAddressResult) {
	}

	@Override
	protected MapLoadTask createLoadTask(final BoundingBox bounds, final boolean loadPois,
			final boolean loadLandmarks, final boolean redraw) {
		// null, so no POI or landmark loading is started for this map, whatever the flags ask.
		return null;
	}
}
