/*
 * Base class for map screens that each own one MapControl of type T. After the activity is created
 * it builds that control on a background thread and applies the current trip's bounding box. Back
 * on the UI thread it calls the subclass hooks in a fixed order: onMapLoaded, then
 * prepareLocationTracking and startLocationTracking, then it enables my-location and resumes the
 * map. Location results pass through handleLocation and reach the map with a follow flag chosen
 * from the return code and the stored GPS_MODE preference. Data loads go through MapLoadTask
 * subclasses from createLoadTask, throttled to one per second unless forced.
 */
package com.velbevik.view.fragment.map;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.MapPoiHelper;
import com.velbevik.dao.TripDao;
import com.velbevik.model.Poi;
import com.velbevik.model.Trip;
import com.velbevik.dao.services.LocationService;
import com.velbevik.map.MapControl;
import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.AppHelper;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CurrentMap;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.datepicker.NameTextBinder;
import com.velbevik.view.fragment.LocationTrackingFragment;
import com.velbevik.view.fragment.WaitingGPSFragment;
import com.zentatec.ngx.search.SKSearchResult;

import org.mapsforge.core.model.GeoPoint;

import java.util.ArrayList;

public abstract class BaseMapFragment<T extends MapControl> extends LocationTrackingFragment implements NameTextBinder.NameEditListener, WaitingGPSFragment.GpsModeListener {

	public static interface MapFragmentListener {
		public boolean handleKey(int keyCode);
		public void onGpsFixed();
	}

	/**
	 * -1 means no load request yet; startLoadTask treats any value below 1 as permission to start,
	 * and onDestroy resets it to -1.
	 */
	private long lastRequestTime = -1;
	/**
	 * Most recent task started by startLoadTask; cancelLoadTask cancels it and clears the
	 * reference.
	 */
	private MapLoadTask loadTask;
	private TextView locationDebugView;

	protected final double noLocationValue = -500;

	/**
	 * Null until createMapView succeeds on the load thread, and null again after a successful
	 * destroy in onDestroy; every method here that uses it, except centerOn and centerOnWithZoom,
	 * checks it for null first.
	 */
	public T mapView;

	public final T getMapView() {
		return mapView;
	}

	public BaseMapFragment() {
	}

	public abstract void onZoomChanged(float zoomLevel);

	public boolean shouldHandleRequest(int requestCode) {
		return false;
	}

	protected abstract void initViews(View parentView);

	protected abstract boolean isReady();

	@Override
	public void onHeadingChanged(float heading) {
		onZoomChanged(heading);
	}

	/**
	 * Background load of map items of type J; the fields record the target bounding box and how
	 * results are to be shown.
	 */
	public abstract static class MapLoadTask<J> extends AsyncTask<Object, Void, ArrayList<J>> {
		protected BoundingBox offlineMap;
		protected boolean showOnMap;
		protected boolean keepPosition;
		protected volatile boolean cancelled;

		public MapLoadTask(BoundingBox offlineMap, boolean showOnMap, boolean keepPosition) {
			this.offlineMap = offlineMap;
			this.showOnMap = showOnMap;
			this.keepPosition = keepPosition;
		}

		/**
		 * The volatile flag is set before cancel(true), so worker code can see the request through
		 * cancelled as well as through isCancelled.
		 */
		public final void cancelTask() {
			AppUtils.onTaskCancel();
			cancelled = true;
			cancel(true);
		}
	}

	@Override
	public boolean isAttached() {
		return mapView == null || isActivityGone();
	}

	protected abstract String getScreenName();

	public void onStateSaved() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		return inflater.inflate(getLayoutId(), container, false);
	}

	protected abstract int getLayoutId();
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
		// Subclass hooks run in this order; the debug view lookup returns null when the layout has
		// no locationDebugId, and onLocationResult checks for that.
		initLayout();
		initViews(view);
		locationDebugView = (TextView) view.findViewById(R.id.locationDebugId);
	}

	protected abstract void initLayout();

	@Override
	public final boolean isDismissable() {
		return true;
	}

	@Override
	public final boolean isEditable() {
		return false;
	}

	/**
	 * Runs on the UI thread after a successful build, before the bounding box is applied when
	 * shouldShowOfflineMap is false.
	 */
	protected abstract void onMapLoaded();
	/**
	 * Called on the background thread during the build, and never for SkMapFragment subclasses.
	 */
	protected void onMapReady() {

	}

	/**
	 * Called on the UI thread when the build finished but no map could be created.
	 */
	protected void onMapUnavailable() {

	}

	/**
	 * Called from onPostExecute before startLocationTracking, and only while the activity is still
	 * present.
	 */
	protected abstract void prepareLocationTracking();
	protected abstract void startLocationTracking();
	public void onVisibilityChanged(boolean visible) {
	}
	/**
	 * True applies the current bounding box on the worker thread during the build; false applies
	 * it on the UI thread after onMapLoaded.
	 */
	protected boolean shouldShowOfflineMap() {
		return true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// loadMap reads getView(), which exists by now because onViewCreated has already run.
		AnalyticsLogger.logActivityView(getScreenName());
		loadMap();
	}

	/**
	 * A failing createMapView is only logged, so the task still returns TRUE with mapView null;
	 * onPostExecute tells those cases apart by mapView. FALSE comes only from an exception thrown
	 * outside createMapView, such as in showMapDef or onMapReady.
	 */
	protected void loadMap() {

		final AsyncTask<Void, Void, Boolean> mapLoadTask = new AsyncTask<Void, Void, Boolean>() {

				@Override protected void onPreExecute() {

				}

				@Override protected Boolean doInBackground(Void... params) {
					return loadInBackground();
				}

				private Boolean loadInBackground() {
					try {
						isReady();

						try {
							mapView = createMapView(getView());
						} catch (Exception e) {
							AppUtils.logThrowable(e, false);
						}
						// SkMapFragment subclasses skip the early bounding box and
						// onMapReady here.
						if (mapView != null && !(BaseMapFragment.this instanceof com.velbevik.view.map.SkMapFragment)) {
							// For maps other than SkMapFragment, exactly one of this block and the
							// one in onPostExecute applies the bounding box, depending on
							// shouldShowOfflineMap.
							if (shouldShowOfflineMap()) {
								BoundingBox bb = BoundingBox.getCurrent(TripDao.getInstance(getContext()));
								mapView.showMapDef(bb, false, false);
							}

							onMapReady();
						}
						return Boolean.TRUE;
					} catch (Exception e) {
						AppUtils.logThrowable(e, false);
					}
					return Boolean.FALSE;
				}

				@Override protected final void onPostExecute(Boolean loaded) {
					// isActivityGone is rechecked before each tracking step below, so later steps
					// are skipped once the activity goes away mid-sequence; mapView.resume still
					// runs whenever this branch is entered.
					if (isActivityGone() || !loaded) {

					} else if (mapView != null && !isActivityGone()) {
						onMapLoaded();

						if (!shouldShowOfflineMap()) {
							BoundingBox bb = BoundingBox.getCurrent(TripDao.getInstance(getContext()));
							mapView.showMapDef(bb, false, false);
						}
						if (!isActivityGone()) {
							prepareLocationTracking();
							if (!isActivityGone()) {
								startLocationTracking();
								if (!isActivityGone()) {
									mapView.setEnableMyLocation(true);
								}
							}
						}
						mapView.resume();
					} else if (mapView == null && !isActivityGone()) {
						onMapUnavailable();
					}
				}
			};
		// This task is not stored in loadTask, so cancelLoadTask does not stop it.
		mapLoadTask.execute();
	}

	public void onDataRefresh() {

	}

	@Override
	public void onLocationResult(int gpsMode, int returnType, Location location) {

		super.onLocationResult(gpsMode, returnType, location);

		try {
			if (this.mapView == null || isActivityGone()) {
				return;
			}

			// Return code 121120 clears the map's location without consulting handleLocation.
			if (returnType == 121120) {

				this.mapView.onLocationFound(null, false);
				return;
			}

			// When handleLocation rejects the fix, the map is left unchanged.
			boolean fix = handleLocation(location, TripDao.getInstance(getContext()));
			if (!fix) {
				return;
			}

			// 434121 marks and centres; 43411 marks only; 3992 follows only when GPS_MODE is 2;
			// code 2, or GPS_MODE 2 with any other code, follows. GPS_MODE defaults to 121120 when
			// unset, so it does not count as 2. Example: returnType 5 with GPS_MODE 2 calls
			// onLocationFound(location, true).
			if (returnType == 434121) {
				this.mapView.onLocationFound(location, false);
				centerOn(location);
			} else if (returnType == 43411) {
				this.mapView.onLocationFound(location, false);
			} else if (returnType == 3992) {

				this.mapView.onLocationFound(location, activityData.getIntPref("GPS_MODE", 121120) == 2);
			} else if (returnType == 2 || activityData.getIntPref("GPS_MODE", 121120) == 2) {
				this.mapView.onLocationFound(location, true);
			} else {
				this.mapView.onLocationFound(location, false);
			}

			if (locationDebugView != null) {
				getContext();
				WaitingGPSFragment.isLocationAvailable();
			}

		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
		}
	}

	public abstract void onLocationResult(Location loc, String cityId, int cambridgeState, int simplyState, String domainId, boolean free, int lastPicId, boolean focus);

	@Override
	public void onResume() {
		super.onResume();
		// Before the background build finishes mapView is null, so a new map's first resume
		// happens in onPostExecute.
		if (this.mapView != null) {
			this.mapView.resume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		if (this.mapView == null) {
			return;
		}

		// Only reached once a map exists; a fragment paused before its build completes saves no
		// position.
		this.mapView.pause();
		AppHelper.saveMapPosition(this.mapView, getFragmentClass(), activityData, getContext());
	}

	@Override
	public void onDestroy() {
		getClass().getName();
		new EmptyHolder();

		super.onDestroy();

		// The stop request goes out whether or not a map was ever created.
		LocationService.sendStopRequest(getContext());

		// If destroy throws, the error is logged and mapView keeps its value; the load task is
		// cancelled either way.
		try {
			if (this.mapView != null) {
				this.mapView.destroy();
			}
			this.mapView = null;
		} catch (Exception e) {
			AppUtils.logThrowable(e, false);
		}
		cancelLoadTask();

		lastRequestTime = -1;

		locationDebugView = null;
	}

	/**
	 * A second call does nothing because the reference is cleared.
	 */
	protected final void cancelLoadTask() {
		if (loadTask != null) {
			loadTask.cancelTask();
			loadTask = null;
		}
	}

	/**
	 * Called on the background thread with getView(); a thrown exception or a null result leads to
	 * onMapUnavailable.
	 */
	public abstract T createMapView(View view);
	public void onCursorLoaded(Cursor c) {

	}

	public void onSearchResult(SKSearchResult primarySearchResult) {
	}

	public void onItemTap(final GeoPoint tapPoint) {
	}

	/**
	 * The result is part of the saved-position key names, so overriding it changes which stored
	 * position a fragment sees.
	 */
	public Class getFragmentClass() {
		return getClass();
	}

	/**
	 * Keeps the current zoom; throws if mapView is still null.
	 */
	// Centres the map on the trip's accommodation, when it has one with coordinates.
	public void focusOnAccommodation() {
		if (mapView == null) {
			return;
		}
		final TripDao dao = TripDao.getInstance(getContext());
		final int poiId = Trip.currentPoiIdWithCoords(dao);
		// A poiId of 0 or below, or a POI that fails to load, leaves the map where it is.
		if (poiId > 0) {
			final Poi accommodation = Poi.loadBasicById(poiId, dao);
			if (accommodation != null) {
				mapView.zoomToLocation(accommodation.g(), mapView.getZoomLevel());
			}
		}
	}

	/**
	 * Reads the zoom from mapView directly, so mapView must already be set.
	 */
	public final void centerOn(Location location) {
		centerOnWithZoom(location, mapView.getZoomLevel());
	}

	public final void centerOnWithZoom(Location location, byte zoomLevel) {
		mapView.zoomToLocation(location, zoomLevel);
	}

	public GeoPoint getCenterPoint() {
		if (mapView == null) {
			return null;
		}
		return mapView.getCenterPoint();
	}

	/**
	 * -1 signals that no map exists yet.
	 */
	public int getCurrentZoomLevel() {
		if (mapView == null) {
			return -1;
		}
		return mapView.getZoomLevel();
	}

	@Override
	public final void onNameEdited() {

		// A missing or non-guide selection is replaced by the selected guide box when the
		// free-guide preference is on; if that is null too, nothing is shown.
		BoundingBox targetBoundingBox = BoundingBox.loadSelectedWithCity(TripDao.getInstance(getContext()));

		if ((targetBoundingBox == null || !targetBoundingBox.guide) && AppPreferences.isFreeGuideV4(getContext())) {
			targetBoundingBox = BoundingBox.loadSelectedGuide(TripDao.getInstance(getContext()));
		}

		if (targetBoundingBox != null) {
			showMapData(targetBoundingBox, true);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only successful results with request code 645 or 923 start a route, with the stored end
		// POI as origin; the activity must be a BaseMtripActivity or the cast throws.
		if (resultCode == Activity.RESULT_OK) {

			if (requestCode == 645 || requestCode == 923) {
				int poiOriginId = AppPreferences.getEndPoiId(getContext());
				MapPoiHelper.startRouteFromIntent(data, poiOriginId, (BaseMtripActivity) getActivity());
			}
		}
	}

	@Override
	public void onGpsModeChanged(int gpsMode) {
		// implement this to be notified of gps mode change
	}

	/**
	 * True only when latitude, longitude and zoom keys all exist for the current map name.
	 */
	protected final boolean hasSavedPosition() {
		CurrentMap.init(getContext());
		String bbName = CurrentMap.getName();
		return activityData.hasKey(latitudeKey(bbName)) && activityData.hasKey(longitudeKey(bbName)) && activityData.hasKey(zoomLevelKey(bbName));
	}

	/**
	 * Example: for a subclass com.x.MapA and map name paris the key is latitude_com.x.MapA_paris.
	 */
	protected final String latitudeKey(final String bbName) {
		return "latitude_" + getFragmentClass().getName() + "_" + bbName;
	}

	protected final String longitudeKey(final String bbName) {
		return "longitude_" + getFragmentClass().getName() + "_" + bbName;
	}

	protected final String zoomLevelKey(final String bbName) {
		return "zoomLevel_" + getFragmentClass().getName() + "_" + bbName;
	}

	/**
	 * Uses the flags true, true, where loadMap uses false, false for the initial box.
	 */
	public void showMapData(BoundingBox boundingBox, boolean autofocus) {
		if (autofocus && mapView != null) {

			mapView.showMapDef(boundingBox, true, true);
		}
	}

	protected abstract MapLoadTask createLoadTask(BoundingBox bb, boolean onMap, boolean position, boolean option);

	/**
	 * Example: requests at 0 ms and 600 ms drop the second unless it is forced, while one at 1200
	 * ms runs. A forced request cancels the running task first; an unforced one just replaces the
	 * loadTask reference. keepPosition and option are always false.
	 */
	public final void startLoadTask(BoundingBox boundingBox, boolean showOnMap, Object[] parameters, boolean forceTask) {
		// requests closer than one second apart are ignored unless forced
		boolean startTask = lastRequestTime < 1 || System.currentTimeMillis() - lastRequestTime > 1000;

		if (startTask || forceTask) {
			lastRequestTime = System.currentTimeMillis();

			if (forceTask) {
				cancelLoadTask();
			}

			loadTask = createLoadTask(boundingBox, showOnMap, false, false);
			loadTask.execute(parameters);
		}
	}

}
