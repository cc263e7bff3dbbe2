/*
 * Shows one point of interest on a map screen, picked from the launching activity's intent extras.
 * isReady builds the item from a stored point or from a picture. createMapView makes the
 * LocationOverlay, and onMapLoaded attaches it to the layout. onMapReady then draws the item, with
 * a journal bitmap in trip-journal mode. The load task returns nothing, so no batch of items is
 * fetched, and balloon callbacks add an explanation overlay on tap and clear overlays on long
 * press.
 */
package com.velbevik.view.fragment.map.impl;

import java.util.ArrayList;
import android.content.Intent;
import android.location.Location;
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
import com.velbevik.osm.views.map.LocationOverlay;
import com.velbevik.osm.views.overlay.ItemOverlayBase;
import com.velbevik.tools.AppHelper;
import com.velbevik.tools.AppUtils;
import com.velbevik.view.fragment.map.BaseMapFragment;

public final class MapPositionFragment extends BaseMapFragment implements BaseMapView.BalloonListener
{
	// view displayed in the balloon
	private View balloonLayout;

	// Type of display to be used on the map
	private RoutageMode mapMode;

	// Item to be displayed on the map
	private Poi mapItem;

	@Override
	public boolean isAttached()
	{
		// True while there is no map view or the overlay has no last location fix; once a fix
		// exists it returns false.
		return mapView == null || ((LocationOverlay) mapView).getLastLocation() == null;
	}

	@Override
	public void onLocationResult(Location location, String s, int accuracy, int geoAccuracy, String provider, boolean singleUpdate,
			int status, boolean hasInterruption)
	{

	}

	/**
	 * Rounds to whole degrees before passing the value on, e.g. 12.5 becomes 13 and -0.4 becomes
	 * 0.
	 */
	@Override
	public void onZoomChanged(float fMagneticDeclination)
	{
		// set the correction for magnetic declination
		((LocationOverlay) mapView).setNorthOrientation(Math.round(fMagneticDeclination));
	}

	/**
	 * Same rounding as onZoomChanged, applied to the heading.
	 */
	@Override
	public void onHeadingChanged(float fNorthOrientation)
	{
		((LocationOverlay) mapView).setNorthOrientation(Math.round(fNorthOrientation));

	}

	@Override
	protected void initLayout()
	{
	}

	@Override
	protected int getLayoutId()
	{
		return R.layout.map_view;
	}

	@Override
	public MapControl createMapView(View aParent)
	{
		// Every later cast of mapView to LocationOverlay relies on this being the view returned
		// here.
		LocationOverlay mapView = new LocationOverlay(getContext(), TripDao.getInstance(getContext()));

		return mapView;
	}

	@Override
	protected void initViews(View aParent)
	{
		// The balloon and both zoom buttons start hidden; onMapLoaded later hands these same zoom
		// buttons to the overlay.
		balloonLayout = aParent.findViewById(R.id.balloon_main_layout);
		// Hide initially the balloon
		balloonLayout.setVisibility(View.GONE);

		// Hide zoom + / zoom -
		aParent.findViewById(R.id.zoomPlusIB).setVisibility(View.GONE);
		aParent.findViewById(R.id.zoomMinusIB).setVisibility(View.GONE);
	}

	@Override
	protected boolean isReady()
	{
		Intent iIntent = getActivity().getIntent();

		boolean fromPicturePathMode = iIntent.getBooleanExtra("is_picture", false);

		// A missing mode extra falls back to LOCATE_POI, and missing ids fall back to -10.
		mapMode = RoutageMode.fromValue(iIntent.getIntExtra("com.velbevik.map.mode", RoutageMode.LOCATE_POI.value));

		int idItem = iIntent.getIntExtra("ID_POI_KEY", -10);

		// The item has three sources. With is_picture set and mode LOCATE_POI_PICTURE, it is the
		// picture under ID_PICTURE. With is_picture set and any other mode except LOCATE_POI, it
		// is the picture whose row id is ID_POI_KEY. Otherwise, including LOCATE_POI with
		// is_picture, it is the stored point with id ID_POI_KEY.
		if (!(mapMode == RoutageMode.LOCATE_POI && fromPicturePathMode))
		{
			if (mapMode == RoutageMode.LOCATE_POI_PICTURE && fromPicturePathMode)
			{
				int idPicture = iIntent.getIntExtra("ID_PICTURE", -10);
				Picture p = Picture.findByRowId(TripDao.getInstance(getContext()), idPicture);
				mapItem = new Poi(p, TripDao.getInstance(getContext()));
				return true;
			}
			if (fromPicturePathMode)
			{
				// the item id is looked up as a picture id here
				Picture p = Picture.findByRowId(TripDao.getInstance(getContext()), idItem);
				mapItem = new Poi(p, TripDao.getInstance(getContext()));
				return true;
			}
		}
		// retrieves the element to display on the map
		mapItem = Poi.loadPoi(idItem, TripDao.getInstance(getContext()));

		// Reports ready whichever branch ran.
		return true;
	}

	protected void onClearMap()
	{
		if (mapView == null)
		{
			return;
		}

		// Failures while clearing go to handleException with false instead of propagating.
		try
		{
			((LocationOverlay) mapView).clearOverlays();
		}
		catch (Exception excp)
		{
			AppUtils.handleException(excp, false);
		}
	}

	@Override
	protected void prepareLocationTracking()
	{
		// Restores the position keyed by this class and activityData; saveMapState passes the same
		// class and activityData when saving.
		AppHelper.restoreMapPosition((BaseMapView) mapView, getClass(), hasSavedPosition(), activityData);
	}

	@Override
	protected void startLocationTracking()
	{

	}

	@Override
	protected MapLoadTask createLoadTask(BoundingBox aBounds, boolean changedFmin, boolean changedObjects, boolean fromStartup)
	{
		// The task loads nothing in the background; the single item is drawn by onMapReady instead.
		MapLoadTask t = new MapLoadTask(aBounds, false, changedFmin)
		{
			@Override
			protected ArrayList doInBackground(Object[] objParams)
			{
				return null;
			}
		};

		return t;
	}

	/**
	 * Needs mapView from createMapView. Registering this fragment as balloon handler is what
	 * routes the tap and long-press callbacks below.
	 */
	@Override
	protected void onMapLoaded()
	{
		// initialisation of the mapView
		((LinearLayout) getView().findViewById(R.id.mapContentView)).addView((View) mapView);

		// retrieves the buttons responsible for zoom, and associates them with the
		// mapView
		((LocationOverlay) mapView).setZoomButtons(getView().findViewById(R.id.zoomPlusIB), getView().findViewById(R.id.zoomMinusIB));
		((LocationOverlay) mapView).setBaloonEvenHandler(this);
	}

	protected void saveMapState()
	{
		AppHelper.saveMapPosition((BaseMapView) mapView, getClass(), activityData, getContext());
	}

	@Override
	protected void onMapReady()
	{
		try
		{
			// Only TRIP_JOURNAL draws the item with a bitmap loaded by its name; every other mode,
			// including a null one, shows the plain item.
			boolean bDisplayPathway = mapMode != null && mapMode == RoutageMode.TRIP_JOURNAL;
			if (bDisplayPathway)
			{
				((LocationOverlay) mapView).showItemWithBitmap(mapItem, JournalBitmapStore.loadScaledBitmap(mapItem.name, getContext()));
			}
			else
			{
				((LocationOverlay) mapView).showSingleItem(mapItem);
			}

			if (mapView != null)
			{
				((LocationOverlay) mapView).getOverlayController().l();
			}
		}
		catch (Exception excp)
		{
			// Exceptions from drawing, such as a null mapItem in trip-journal mode, are handled
			// here instead of propagating.
			AppUtils.handleException(excp, false);
		}
	}

	/**
	 * Plain item taps are ignored; only balloon taps and long presses act.
	 */
	@Override
	public void onItemTap(AirportPoi anOverlayItem)
	{
	}

	/**
	 * Adds the overlay passed with the tap; does nothing before the map view exists.
	 */
	@Override
	public void onBalloonTap(org.mapsforge.android.maps.c.g point, AirportPoi aCurrentTappedItem, ItemOverlayBase explainItemOverlay)
	{
		if (mapView == null)
			return;

		((LocationOverlay) mapView).addOverlayItem(explainItemOverlay);
	}

	/**
	 * Makes the same clearOverlays call as onClearMap, whichever item was pressed.
	 */
	@Override
	public void onItemLongPress(AirportPoi anItem)
	{
		if (mapView == null)
			return;

		((LocationOverlay) mapView).clearOverlays();
	}

	@Override
	public void onDestroy()
	{
		// Drops the item, mode and balloon view after the base teardown; mapItem stays null until
		// isReady runs again.
		super.onDestroy();
		mapItem = null;
		mapMode = null;
		balloonLayout = null;

	}

	@Override
	protected String getScreenName()
	{
		// Fixed name for this screen, returned to the base class.
		return "Map-Position";
	}

}
