/*
 * Exploration-mode map backed by a PoiOverlay. isReady reads the routing mode and the selected
 * street id from preferences. onMapReady then places the featured POI and, in STREETS mode, that
 * street's paths. startLocationTracking picks the starting view from a fresh location, an intent
 * POI id or the saved state. Item taps centre on the item or open a coupon or POI dialog. Balloon
 * taps fill the shared balloon layout, whose listeners call back into onItemTap or open POI
 * details. Search results persist the chosen street id and draw its paths in the background.
 */
package com.velbevik.view.fragment.map.impl;

import java.util.ArrayList;
import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.MapPoiHelper;
import com.velbevik.dao.TripDao;
import com.velbevik.location.LocationCache;
import com.velbevik.map.MapControl;
import com.velbevik.mode.RoutageMode;
import com.velbevik.model.Poi;
import com.velbevik.model.GeoPoint;
import com.velbevik.model.StreetNames;
import com.velbevik.osm.bounds.AirportPoi;
import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.osm.views.balloon.BalloonMarkerFactory;
import com.velbevik.osm.views.map.BaseMapView;
import com.velbevik.osm.views.map.BaseMapView.BalloonListener;
import com.velbevik.osm.views.map.PoiOverlay;
import com.velbevik.osm.views.overlay.ItemOverlayBase;
import com.velbevik.tools.AppHelper;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.FontManager;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.fragment.itinerary.PoiDialogFragment;
import com.velbevik.view.fragment.map.BaseMapFragment;
import com.zentatec.ngx.search.SKSearchResult;

import org.mapsforge.android.maps.b_2;

/**
 * Map implementation used in exploration mode.
 */
public final class MapFragment2 extends BaseMapFragment implements BalloonListener {

	/**
	 * Routing mode read from preferences in isReady, defaulting to EXPLORATION; it decides the
	 * street drawing and the start-up branch, and is cleared in onDestroy.
	 */
	private RoutageMode mode;

	/**
	 * Street id taken from preferences or the last search result; -1 means none is selected, and
	 * no street paths are drawn then.
	 */
	private int selectedPoiId;

	/**
	 * Balloon view found in initViews and hidden until onBalloonTap fills it; onMapLoaded also
	 * hands it to the overlay.
	 */
	private View balloonLayout;

	@Override
	public void onHeadingChanged(final float heading) {
		((PoiOverlay) mapView).setNorthOrientation(Math.round(heading));
	}

	@Override
	public boolean isAttached() {
		// True when there is no map view or the overlay has no last location yet; it becomes false
		// only once a location is known.
		return mapView == null || ((PoiOverlay) mapView).getLastLocation() == null;
	}

	@Override
	public void onZoomChanged(final float newZoomLevel) {
		((PoiOverlay) mapView).setNorthOrientation(Math.round(newZoomLevel));
	}

	@Override
	protected String getScreenName() {
		return "Map";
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
		return new PoiOverlay(getContext(), TripDao.getInstance(getContext()));
	}

	@Override
	protected void initViews(final View v) {
		balloonLayout = v.findViewById(R.id.balloon_main_layout);
		balloonLayout.setVisibility(View.GONE);
		v.findViewById(R.id.zoomPlusIB).setVisibility(View.GONE);
		v.findViewById(R.id.zoomMinusIB).setVisibility(View.GONE);
	}

	@Override
	protected boolean isReady() {
		final Context ctx = getContext();
		// Runs before the map is ready, so onMapReady and startLocationTracking see the stored
		// mode rather than null.
		mode = RoutageMode.fromValue(AppPreferences.getRoutageMode(ctx, RoutageMode.EXPLORATION.value));
		selectedPoiId = AppPreferences.getStreetUserEntry(ctx);
        return true;
    }

	@Override
	protected void onMapReady() {
        super.onMapReady();
		if (mapView == null) {
			return;
		}
		try {
			((PoiOverlay) mapView).clearOverlays();
			((PoiOverlay) mapView).setAccomodation(Poi.loadFeaturedPoi(TripDao.getInstance(getContext())));
			// Paths are drawn only in STREETS mode with a real selection; for example, a stored id
			// of -1 skips this step even in STREETS mode.
			if (mode == RoutageMode.STREETS && selectedPoiId != -1) {
				((PoiOverlay) mapView).setStreeViewPath(
						StreetNames.loadStreetPaths(selectedPoiId, TripDao.getInstance(getContext())));
			}
		} catch (Exception e) {
			// A failure while populating overlays is logged without rethrowing, so the fragment's
			// lifecycle carries on.
			AppUtils.logThrowable(e, false);
		}
	}

	@Override
	protected void onMapLoaded() {
		((LinearLayout) getView().findViewById(R.id.mapContentView)).addView((View) mapView);
		((PoiOverlay) mapView).setBaloonEvenHandler(this);
		((PoiOverlay) mapView).setNewViewBalon(balloonLayout);
	}

	@Override
	protected void prepareLocationTracking() {
		AppHelper.restoreMapPosition((BaseMapView)mapView, getClass(), hasSavedPosition(), activityData);
	}

	@Override
	protected void startLocationTracking() {
		try {
			// In this mode a fresh cached location takes priority over everything else, and the
			// method returns before the state is saved.
			if (mode == RoutageMode.LOCATE_POI_FROM_POI_DETAIL_NEAR_BY_AROUND_ME) {
				final Location currentLocation = LocationCache.getInstance().getFreshLocation();
				if (currentLocation != null) {
					final b_2 mapPosition = ((PoiOverlay) mapView).getMapViewPosition();
					// The argument is two below the overlay's getZoomLevelMax(), narrowed to byte;
					// a maximum of 20 gives 18.
					mapPosition.a((byte) (((PoiOverlay) mapView).getZoomLevelMax() - 2));
					mapPosition.a(currentLocation.getLatitude(), currentLocation.getLongitude());
					return;
				}
			}
			if (getActivity().getIntent() != null) {
				// A positive POI id passed by the launching activity is the next choice; -1 or 0
				// falls through.
				final int idPoiTocenter = getActivity().getIntent().getIntExtra("ID_POI_KEY_TO_CENTER", -1);
                if (idPoiTocenter > 0) {
					// The method returns only if the overlay reports that it showed the item;
					// otherwise the mode-based handling below still runs.
					if (((PoiOverlay) mapView).showSingleItem(Poi.loadById(idPoiTocenter, TripDao.getInstance(getContext())))) {
						return;
					}
				}
			}
			// ROUTAGE and STREETS leave the saved preferences untouched; any other mode, or no
			// mode, records exploration through onStateSaved.
			if (mode != null) {
				switch (mode) {
				case ROUTAGE:
				case STREETS:
					break;
				default:
					onStateSaved();
					break;
				}
			} else {
				onStateSaved();
			}
			// redraw map
			if (mapView != null) {
				((PoiOverlay) mapView).getOverlayController().l();
			}
		} catch (Exception ignored) {
			// Any exception in the steps above also ends in onStateSaved, so exploration is still
			// recorded.
			onStateSaved();
		}
	}

	@Override
    public void onDestroy() {
        super.onDestroy();
        mode = null;
        balloonLayout = null;
	}

	@Override
	public boolean shouldHandleRequest(int idPoi) {
		if (mapView != null) {
			// Zoom is changed only when the overlay shows the item, and the return value tells the
			// caller whether the request was handled.
			if (((PoiOverlay)mapView).showSingleItem(Poi.loadById(idPoi, TripDao.getInstance(getContext())))) {
				((PoiOverlay)mapView).getMapViewPosition()
						.a((byte) (((PoiOverlay) mapView).getZoomLevelMax() - 2));
				return true;
			}
		}
		return false;
	}

	@Override
	public void onLocationResult(final Location location, final String address, final int streetId,
                                        final int startHouseNumber, final String houseNumber, final boolean fullMatch,
                                        final int resultsCount, final boolean isAddressResult) {
	}

	@Override
	public void onSearchResult(final SKSearchResult result) {
		// getId() is narrowed to int and stored, so a later isReady call restores the same street.
		AppPreferences.setStreetUserEntry((int) result.getId(), getContext());
		selectedPoiId = (int) result.getId();
		// load the streetName for search
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showError(95);
			}

			@Override
			protected Void doInBackground(final Void... params) {
				try {
					// Runs off the UI thread; with id -1 nothing is drawn, and exceptions are
					// caught and dropped, so onPostExecute always follows.
					if (selectedPoiId != -1) {
						((PoiOverlay) mapView).drawStreetViewPath(StreetNames.loadStreetPaths(selectedPoiId, TripDao.getInstance(getContext())),
										true);
					}
				} catch (Exception e) {
				}
				return null;
			}

			@Override
			protected void onPostExecute(final Void result) {
				super.onPostExecute(result);
				// The closing message is skipped when the activity has gone.
				if (!isActivityGone()) {
					showMessageId(95);
				}
			}

		}.execute();
	}

	@Override
	public void onItemTap(AirportPoi point) {
		// Checked points only centre the map; unchecked ones open a dialog chosen by subjectType.
		if (point.checked) {
			((PoiOverlay)mapView).centerOnItem(point);
		} else {
			// Points whose subjectType is coupon, in any case, open the coupon dialog instead of the POI
			// detail.
			if ("coupon".equalsIgnoreCase(point.subjectType)) {
				PoiDialogFragment.showWithMtripPoi(getChildFragmentManager(),
						15200405,
						point.mtripId, point.category, 0, -1, -1);
			} else {
				PoiDialogFragment.showPoi(getChildFragmentManager(), 11000,
						point.mtripId, point.category, false, 0);
			}
		}
	}

	@Override
	public void onItemLongPress(AirportPoi point) {
	}

	@Override
	public void onBalloonTap(final org.mapsforge.android.maps.c.g tapEvent, final AirportPoi point,
			final ItemOverlayBase item) {
		if (mapView == null) {
			return;
		}
		// A missing detail record returns before the balloon is touched, so it keeps whatever it
		// showed before.
		GeoPoint mPoi = MapPoiHelper.loadPoiDetail(point.mtripId, false, TripDao.getInstance(getContext()));
		if (mPoi == null) {
			return;
		}
		BalloonMarkerFactory.bindPhotoBalloon(mPoi, FontManager.getMtripSubjectsFont(getContext()), balloonLayout);
		ImageView photoIV = (ImageView) balloonLayout.findViewById(R.id.photoIV);
		ImageLoader.load(photoIV, mPoi.label, mPoi.count);
		// Fresh listeners are set on each tap, so the balloon and direction clicks act on the most
		// recently tapped point.
		balloonLayout.setOnClickListener(new BalloonClickListener(this, tapEvent, point));

		balloonLayout.findViewById(R.id.directionTV).setOnClickListener(new DirectionClickListener(this, point));
		AppHelper.showWithSlideUp(balloonLayout);
	}

	@Override
	public void onStateSaved() {
		super.onStateSaved();
		// Stores exploration as the last map mode and resets the current direction to -1.
		AppPreferences.setLastMapMode(2, RoutageMode.EXPLORATION.value, getContext());
		AppPreferences.setCurrentDirection(-1, getContext());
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
	public void onVisibilityChanged(boolean show) {
		// Overlays are reloaded only while the map exists and the activity is alive.
		if (mapView != null && !isActivityGone()) {
            ((PoiOverlay) mapView).reloadOverlays(show, true);
            ((PoiOverlay) mapView).getOverlayController().l();
		}
	}
}
