/*
 * Map showing a single POI or picture location, backed by a LocationOverlay. isReady reads the
 * mode, the picture flag and the ids from the arguments, or from the intent when there are no
 * arguments, and builds the Poi to show. startLocationTracking then shows that Poi. In
 * TRIP_JOURNAL mode it uses a scaled bitmap looked up by the Poi's name; otherwise it shows the
 * plain item. Balloon taps add the item to the overlay, and long presses clear all overlays.
 */
package com.velbevik.view.fragment.map.impl;

import java.util.ArrayList;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.JournalBitmapStore;
import com.velbevik.dao.TripDao;
import com.velbevik.map.MapControl;
import com.velbevik.mode.RoutageMode;
import com.velbevik.model.Picture;
import com.velbevik.model.Poi;
import com.velbevik.osm.bounds.AirportPoi;
import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.osm.views.map.BaseMapView;
import com.velbevik.osm.views.map.BaseMapView.BalloonListener;
import com.velbevik.osm.views.map.LocationOverlay;
import com.velbevik.osm.views.overlay.ItemOverlayBase;
import com.velbevik.tools.AppHelper;
import com.velbevik.tools.AppUtils;
import com.velbevik.view.fragment.map.BaseMapFragment;

/**
 * Map implementation used to show a POI location.
 * 
 */
public final class MapLocatePoiFragment extends BaseMapFragment implements BalloonListener {

	/**
	 * Mode from the arguments or intent, defaulting to LOCATE_POI; only a TRIP_JOURNAL value
	 * changes how the item is shown.
	 */
	private RoutageMode mode;

	/**
	 * Item built in isReady and shown in startLocationTracking; cleared in onDestroy.
	 */
	private Poi poi;

	/**
	 * Balloon view, hidden in initViews and released in onDestroy.
	 */
	private View balloonLayout;

	@Override
	public void onItemTap(AirportPoi bean) {
	}

	@Override
	public void onBalloonTap(final org.mapsforge.android.maps.c.g tapEvent, final AirportPoi bean,
			final ItemOverlayBase balloonItem) {
		if (mapView == null) {
			return;
		}
		((LocationOverlay) mapView).addOverlayItem(balloonItem);
	}

	@Override
	public void onHeadingChanged(final float heading) {
		((LocationOverlay) mapView).setNorthOrientation(Math.round(heading));
	}

	@Override
	public boolean isAttached() {
		// True when there is no map view or the overlay has no last location yet.
		return mapView == null || ((LocationOverlay) mapView).getLastLocation() == null;
	}

	@Override
	public void onItemLongPress(AirportPoi bean) {
		if (mapView == null) {
			// Without a map view a long press does nothing; otherwise every overlay is cleared.
			return;
		}
		((LocationOverlay) mapView).clearOverlays();
	}

	@Override
	public void onZoomChanged(final float newZoomLevel) {
		((LocationOverlay) mapView).setNorthOrientation(Math.round(newZoomLevel));
	}

	@Override
	protected String getScreenName() {
		return "Map-Locate-Poi";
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
		return new LocationOverlay(getContext(), TripDao.getInstance(getContext()));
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
		// Arguments take precedence, and each value is read from one source only, never mixed
		// between arguments and intent.
		final Bundle extraBundle = getArguments();
		final boolean isPicture;
		final int idPoi;
		if (extraBundle != null) {
			isPicture = extraBundle.getBoolean("is_picture", false);
			mode = RoutageMode.fromValue(extraBundle.getInt("com.velbevik.map.mode", RoutageMode.LOCATE_POI.value));
			// -10 marks an id that was not supplied.
			idPoi = extraBundle.getInt("ID_POI_KEY", -10);
		} else {
			Intent it = getActivity().getIntent();
			isPicture = it.getBooleanExtra("is_picture", false);
			mode = RoutageMode.fromValue(it.getIntExtra("com.velbevik.map.mode", RoutageMode.LOCATE_POI.value));
			idPoi = it.getIntExtra("ID_POI_KEY", -10);
		}
        // For pictures, LOCATE_POI still loads a POI by idPoi, and LOCATE_POI_PICTURE builds one
        // from the picture row named by ID_PICTURE. In other modes idPoi is read as a picture row
        // id when isPicture is set, and as a POI id otherwise.
        if ((mode == RoutageMode.LOCATE_POI) && isPicture) {
			poi = Poi.loadPoi(idPoi, TripDao.getInstance(getContext()));
		} else if ((mode == RoutageMode.LOCATE_POI_PICTURE) && isPicture) {
			// Read from the same source as the other values, with -10 when it is absent.
			final int idPicture = extraBundle != null ? extraBundle.getInt("ID_PICTURE", -10)
					: getActivity().getIntent().getIntExtra("ID_PICTURE", -10);
			poi = new Poi(Picture.findByRowId(TripDao.getInstance(getContext()), idPicture),
					TripDao.getInstance(getContext()));
		} else {
			if (isPicture) {
				poi = new Poi(Picture.findByRowId(TripDao.getInstance(getContext()), idPoi), TripDao.getInstance(getContext()));
			} else {
				poi = Poi.loadPoi(idPoi, TripDao.getInstance(getContext()));
			}
		}
		return true;
	}

	@Override
	protected void onMapReady() {
		super.onMapReady();
		if (mapView == null) {
			return;
		}
		try {
			((LocationOverlay) mapView).clearOverlays();
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
		}

	}

	@Override
	protected void onMapLoaded() {
		((LinearLayout) getView().findViewById(R.id.mapContentView)).addView((View) mapView);
		((LocationOverlay) mapView).setZoomButtons(getView().findViewById(R.id.zoomPlusIB),
				getView().findViewById(R.id.zoomMinusIB));
		((LocationOverlay) mapView).setBaloonEvenHandler(this);
	}

	@Override
	protected void prepareLocationTracking() {
		AppHelper.restoreMapPosition((BaseMapView)mapView, getClass(), hasSavedPosition(), activityData);
	}

	@Override
	protected void startLocationTracking() {
		try {
			// A null mode counts as not TRIP_JOURNAL, so the plain single-item display is used.
			final boolean fromTripJournal = ((mode != null) ? (mode == RoutageMode.TRIP_JOURNAL) : false);
			if (fromTripJournal) {
				((LocationOverlay) mapView).showItemWithBitmap(poi,
						JournalBitmapStore.loadScaledBitmap(poi.name, getContext()));
			} else {
				((LocationOverlay) mapView).showSingleItem(poi);
			}
			// redraw map
			if (mapView != null) {
				((LocationOverlay) mapView).getOverlayController().l();
			}
		} catch (Exception e) {
			// Display failures, for example a null poi, are logged rather than thrown.
			AppUtils.logThrowable(e, false);
		}
	}

	@Override
    public void onDestroy() {
        super.onDestroy();
        // References are dropped so that the Poi and the view are not held after destruction.
        poi = null;
        mode = null;
        balloonLayout = null;
	}

	@Override
	protected MapLoadTask createLoadTask(final BoundingBox bounds, final boolean loadPois,
                                                final boolean loadLandmarks, final boolean redraw) {
		// Built with false and the caller's loadPois flag, the returned task's background step
		// yields null, and no result list is produced.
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

}
