/*
 * Base Google Maps screen that shows points of interest as markers, with a slide-up detail balloon
 * and an optional cluster layer, while subclasses supply data loading and marker bitmaps. Once the
 * view exists, onViewCreated requests the map. When the map is ready, onGoogleMapReady loads the
 * current bounds off the UI thread and then, on the UI thread, runs onMapLoaded, shows the bounds
 * and positions the camera in prepareLocationTracking. onMarkerClick and the info window adapter
 * parse the comma-separated snippet written by createMarkerOptions. Selecting a POI through
 * onDataRefresh or shouldHandleRequest loads it in background, replaces selectedMarker and opens
 * the balloon. Subclasses load their own data through startDataTask and the loadData, onLoadStart
 * and onDataLoaded hooks.
 */
package com.velbevik.view.fragment.map.markers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velbevik.dao.MapPoiHelper;
import com.velbevik.dao.TripDao;
import com.velbevik.map.MapControl;
import com.velbevik.map.google.GoogleMtripMap;
import com.velbevik.model.GeoPoint;
import com.velbevik.model.MapAnnotation;
import com.velbevik.model.Trip;
import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.osm.views.balloon.BalloonMarkerFactory;
import com.velbevik.tools.AppHelper;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.FontManager;
import com.velbevik.tools.GeoUtils;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.RatingTextView;
import com.velbevik.view.fragment.map.BaseMapFragment;
import com.velbevik.view.fragment.map.cluster.ClusterMarker;
import com.velbevik.view.map.BaseTripMapActivity;
import com.velbevik.view.map.MapViewActivity;
import com.zentatec.ngx.map.SKAnnotation;

/** An abstract {@link BaseMapFragment} to display markers */
public abstract class MarkerMapFragment extends BaseMapFragment implements GoogleMap.OnMarkerClickListener {

	// Cache data
	private SparseArray<BitmapDescriptor> iconCache = new SparseArray<>();

	// Data to be cached
	protected BoundingBox cachedMapData;

	/**
	 * Marker added for the POI chosen through shouldHandleRequest; removeSelectedMarker removes it
	 * before the next one is added, so at most one exists at a time.
	 */
	protected Marker selectedMarker = null;
	/**
	 * Set by initLayout during onCreateView; prepareLocationTracking reads it without a null
	 * check, so it must run after the view is created.
	 */
	private AppPreferences prefs;
	/**
	 * Detail panel found in the layout by initViews; it is null when the layout has none, which
	 * makes onItemTap return true and showPlaceBalloon do nothing.
	 */
	protected View balloon;

	/** Clusters the markers on the Google map */
	protected net.sharewire.googlemapsclustering.c<ClusterMarker> clusterManager;

	/**
	 * @param drawable The drawable to convert
	 * @return The Bitmap of the drawable
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		// A BitmapDrawable yields its own bitmap directly, with no drawing; any other drawable is
		// rendered into a new ARGB_8888 bitmap of its intrinsic size.
		if(drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}

		// createBitmap throws IllegalArgumentException for non-positive sizes, so a drawable with
		// no intrinsic size, such as a ColorDrawable reporting -1, cannot be converted here.
		final Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	@Override
	public final MapControl createMapView(View rootView) {
		return findMapFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View ret = inflater.inflate(getLayoutId(), container, false);

		// initLayout must run before anything reads prefs; initViews then finds the balloon and
		// hides it until a point is selected.
		initLayout();
		initViews(ret);

		/* Get a handle to the Map Fragment */
		mapView = findMapFragment();
		return ret;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Requesting the map here, after the view exists, leads through MapReadyCallback to
		// onGoogleMapReady.
		setupMapCallback();
	}

	/**
	 * mapView must already hold the GoogleMtripMap found in onCreateView, or the cast and the call
	 * fail.
	 */
	protected void setupMapCallback() {
		((GoogleMtripMap) mapView).requestMap(new MapReadyCallback(this));
	}

	/**
	 * Sets up the ready Google map, then loads the map data in background
	 * and refreshes the view with it.
	 */
	static void onGoogleMapReady(final MarkerMapFragment mapFragment, GoogleMap map) {
		// Taps on empty map only hide the balloon; marker tap handling is set up later, in
		// onMapLoaded.
		map.setOnMapClickListener(new MapClickListener(mapFragment));

		// The bounds load runs off the UI thread, and the map setup runs in onPostExecute on the
		// UI thread, where GoogleMap calls are allowed.
		new AsyncTask() {
			@Override
			protected final void onPreExecute() {
			}

			@Override
			protected final Object doInBackground(Object[] params) {
				return loadMapData();
			}

			@Override
			protected final void onPostExecute(Object result) {
				// Null when loadMapData caught an exception; it is still passed on to showMapDef
				// below.
				final BoundingBox data = (BoundingBox) result;

				// The fragment may be gone by the time loading ends: then all setup is skipped,
				// and a null mapView (cleared in onDestroy or never found) leads to
				// onMapUnavailable instead.
				if(!mapFragment.isActivityGone()) {
					if(mapFragment.mapView != null) {
						// Runs in this order: padding, location layer and tap handling in
						// onMapLoaded, then the bounds, then camera placement and location
						// tracking.
						mapFragment.onMapLoaded();
						((GoogleMtripMap) mapFragment.mapView).showMapDef(data, false, false);
						mapFragment.prepareLocationTracking();
						mapFragment.startLocationTracking();
						((GoogleMtripMap) mapFragment.mapView).setEnableMyLocation(true);
						((GoogleMtripMap) mapFragment.mapView).resume();
					} else if(mapFragment.mapView == null) {
						mapFragment.onMapUnavailable();
					}
				}
			}

			private BoundingBox loadMapData() {
				try {
					// The onMapReady hook runs on this background thread, before the current
					// bounds are read from the trip database.
					mapFragment.isReady();
					mapFragment.onMapReady();
					return BoundingBox.getCurrent(
							TripDao.getInstance(mapFragment.getContext()));
				} catch(Exception t) {
					// Any failure is logged and becomes a null result instead of ending the task.
					AppUtils.logThrowable(t, false);
				}
				return null;
			}
		}.execute();
	}

	/** Hide the balloon view */
	protected final void hideBalloon() {
		((GoogleMtripMap) mapView).getMap().setPadding(0, 0, 0, 0);
		// Padding goes to zero on all sides, which also drops the bottom padding onMapLoaded set
		// for BaseTripMapActivity hosts, until showPlaceBalloon sets padding again.
		AppHelper.hideWithSlideDown(balloon);
	}

	/**
	 * Called when a marker is tapped in the cluster manager
	 *
	 * @param clusterItem the Marker that has been tapped
	 * @return boolean True if the listener has consumed the event (i.e., the
	 *         default behavior should not occur); false otherwise (i.e., the
	 *         default behavior should occur). The default behavior is for the
	 *         camera to move to the marker and an info window to appear.
	 */
	protected final boolean onItemTap(ClusterMarker clusterItem) {
		// All three must hold: a non-null item, non-blank d() text and an existing balloon;
		// otherwise the tap is reported as consumed and nothing is shown.
		if(clusterItem != null && !CommonUtils.isBlank(clusterItem.d()) && balloon != null) {
			// The first comma-separated field of d() goes through Integer.valueOf, which throws
			// NumberFormatException on non-numeric text, and the detail lookup runs on the calling
			// thread; for "15,abc" the key is 15.
			showPlaceBalloon(MapPoiHelper.loadPoiDetail(
					Integer.valueOf(clusterItem.d().split(",")[0]),
					false,
					TripDao.getInstance(getContext())));
			return false;
		}

		return true;
	}

	/**
	 * Show the {@link GeoPoint} details in balloon view
	 *
	 * @param point The currently selected {@link GeoPoint}
	 */
	protected final void showPlaceBalloon(final GeoPoint point) {
		// With no balloon, the listeners and map padding stay as they were.
		if(balloon == null) return;

		// Reset the content of the balloon
		BalloonMarkerFactory.bindPhotoBalloon(point, FontManager.getMtripSubjectsFont(getContext()), balloon);

		// Load the photo of the point
		if(point != null) {
			ImageLoader.load((ImageView) balloon.findViewById(R.id.photoIV), point.label, point.count);
		}

		// New listeners are attached on every call so that taps act on the latest point: the
		// balloon opens the POI dialog and the directions view opens a route.
		balloon.setOnClickListener(new BalloonClickListener(this, point));
		balloon.findViewById(R.id.directionTV).setOnClickListener(new DirectionsClickListener(this, point));
		// The bottom padding set next keeps the map's controls and camera target clear of the
		// balloon; hideBalloon puts it back to zero.
		AppHelper.showWithSlideUp(balloon);

		((GoogleMtripMap) mapView).getMap().setPadding(0, 0, 0, computeBottomPadding());
	}

	private int computeBottomPadding() {
		// BaseTripMapActivity hosts set the padding through their row minimum height, whatever the
		// balloon's size.
		if(getActivity() instanceof BaseTripMapActivity) {
			return ((BaseTripMapActivity) getActivity()).getRowMinHeight();
		}

		// Otherwise the padding is 80 scaled to screen density plus 30, raised to the balloon's
		// measured height plus 30 when that is larger; if scaling gives 160 and the balloon
		// measures 200, the result is max(190, 230) = 230.
		int extra = AppUtils.scaleToDensity(80, getResources().getDisplayMetrics()) + 30;
		if(balloon != null) {
			extra = Math.max(extra, balloon.getMeasuredHeight() + 30);
		}
		return extra;
	}

	@Override
	protected final void initLayout() {
		prefs = AppPreferences.getInstance(getContext());
	}

	@Override
	protected void initViews(View ret) {
		balloon = ret.findViewById(R.id.balloon_main_layout);
		if(balloon != null) balloon.setVisibility(View.GONE);
	}

	@Override
	protected final void loadMap() {
		// do nothing, google map auto start
	}

	/** @return The Google map fragment of this layout */
	private GoogleMtripMap findMapFragment() {
		// Null when no fragment with mapViewId is attached; a fragment of another type fails the
		// cast.
		return (GoogleMtripMap) getChildFragmentManager().findFragmentById(R.id.mapViewId);
	}

	@Override
	protected final boolean shouldShowOfflineMap() {
		return false;
	}

	@Override
	@SuppressLint("MissingPermission")
	protected void onMapLoaded() {
		// Both guards make this a no-op until the map fragment and its GoogleMap exist.
		if(mapView == null) return;

		GoogleMap map = ((GoogleMtripMap) mapView).getMap();
		if(map == null) return;

		// Google map padding to match the desired design
		if(getActivity() instanceof BaseTripMapActivity) {
			map.setPadding(0, 0, 0, ((BaseTripMapActivity) getActivity()).getRowMinHeight());
		}

		final int permissionState = ((BaseMtripActivity) getActivity())
				.requestLocationPermission(false, 51);

		// Location is enabled only when the permission check returns STATE_PERMISSION_ACCEPTED. The
		// MissingPermission lint warning is silenced on this method for that reason.
		if (permissionState == STATE_PERMISSION_ACCEPTED) {
			map.setMyLocationEnabled(true);
		}

		// Clustering and onMarkerClick exclude each other: with clustering on, marker taps go
		// through the cluster manager to onItemTap; otherwise they go straight to onMarkerClick.
		if(isClusteringEnabled()) {
			Context c = getContext();

			// Declare a variable for the cluster manager.
			clusterManager = new net.sharewire.googlemapsclustering.c<>(c, map);
			clusterManager.a();

			// Each marker takes the icon of its cluster item.
			net.sharewire.googlemapsclustering.e<ClusterMarker> renderer = new net.sharewire.googlemapsclustering.e(c) {
				@Override
				public final BitmapDescriptor a(net.sharewire.googlemapsclustering.ClusterItem clusterItem) {
					return ((ClusterMarker) clusterItem).getIcon();
				}
			};

			renderer.a(new net.sharewire.googlemapsclustering.g.a_2(c)
					.a(AppUtils.getColorValue(c, R.color.topBarBkgColor))
					.b(AppUtils.getColorValue(c, R.color.topBarTextIconColor)).a());

			clusterManager.a(renderer);

			// Callback that notifies you when the camera becomes idle on the map.
			map.setOnCameraIdleListener(clusterManager);

			// Callback that notifies you when a marker has been tapped.
			clusterManager.a(new net.sharewire.googlemapsclustering.c.a_2() {
				@Override
				public final boolean a(net.sharewire.googlemapsclustering.ClusterItem clusterItem) {
					final ClusterMarker item = (ClusterMarker) clusterItem;
					return onItemTap(item);
				}
			});
		} else {
			map.setOnMarkerClickListener(this);
		}
	}

	/** Not ready, it means google play not installed or failed to resolve */
	@Override
	protected final void onMapUnavailable() {
		// The base handling always runs; the toast and the back press happen only when Play
		// services are missing or unusable, not when just the map view is absent.
		super.onMapUnavailable();
		if(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
				getContext()) != ConnectionResult.SUCCESS) {
			TravelGuideUtils.showNoticeToastResource((BaseMtripActivity) getActivity(),
					R.string.can_t_find_google_api);
			((BaseMtripActivity) getActivity()).onBackPressed();
		}
	}

	@Override
	protected void prepareLocationTracking() {
		// Skipped before the map exists or after the host activity is gone.
		if(mapView == null || isActivityGone()) return;

		final Context c = getContext();
		final AppPreferences pref = prefs;
		AppSettings.getInstance(c);
		// For a first run or a reset, either the install flag or the reset-map preference centers
		// the camera on the selected city instead of the saved position.
		if(pref.isKeyFlagSet(AppSettings.getInstallKey())
				|| AppPreferences.isResetGmap(c)) {

			BoundingBox mapData = BoundingBox.loadSelectedWithCity(TripDao.getInstance(getContext()));
			// Both flags are cleared only after the camera moves; when no city bounds or center is
			// found they stay set, so the next call tries again.
			if(mapData != null) {
				org.mapsforge.core.model.GeoPoint centerPoint = mapData.getCenter();
				if(centerPoint != null) {
					((GoogleMtripMap) mapView).
							animateCamera(
									CameraUpdateFactory.
											newLatLngZoom(centerPoint.h(), mapData.minZoom));

					AppSettings.getInstance(c);
					pref.putBooleanEncrypted(AppSettings.getInstallKey(), false);
					AppPreferences.setResetGmap(c, false);
				}
			}
		} else {
			// Without a saved position the camera is left unchanged.
			if(!hasSavedPosition()) return;

			// Restore last position
			AppSettings.getInstance(getContext());
			// The saved latitude, longitude and zoom are stored under keys derived from the app
			// name.
			final String appName = AppSettings.getAppName();
			// The map's current position supplies defaults for any key that was never saved; with
			// no current position, nothing moves.
			org.mapsforge.a.a.b lastPos = ((GoogleMtripMap) mapView).getMapPosition();
			if(lastPos != null) {
				// Cast to float to match the float preference defaults, which keeps about seven
				// significant digits of each coordinate.
				final float defaultLat = (float) lastPos.a.getLatitude();
				final float defaultLon = (float) lastPos.a.getLongitude();
				final int defaultZoom = lastPos.b;

				((GoogleMtripMap) mapView).animateCamera(
						CameraUpdateFactory.newLatLngZoom(
								// center
								new LatLng(
										pref.getFloatPref(latitudeKey(appName), defaultLat),
										pref.getFloatPref(longitudeKey(appName), defaultLon)),
								// zoom level
								pref.getIntPref(zoomLevelKey(appName), defaultZoom)));
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// getMarkerIcon, hideBalloon and the camera methods read these fields without null checks,
		// so they may only run before this point.
		if(iconCache != null) {
			iconCache.clear();
			iconCache = null;
		}

		balloon = null;

		// The subclass data task goes through AppUtils.cancelTask; the other background tasks in
		// this class check isActivityGone when they finish.
		AppUtils.cancelTask(dataTask);
		dataTask = null;

		mapView = null;
		cachedMapData = null;
		selectedMarker = null;
	}

	// ========================================================================================================
	// NOTIFICATIONS
	// ========================================================================================================

	@Override
	public final Class getFragmentClass() {
		return MapViewActivity.class;
	}

	/** Loads the current POI id and selects that POI on the map. */
	@Override
	public final void onDataRefresh() {
		// Two background steps: this task reads the current POI id, then shouldHandleRequest
		// starts a second task that loads and selects that POI.
		new AsyncTask() {
			@Override
			protected final Object doInBackground(Object[] params) {
				return fetchCurrentPoiId();
			}

			@Override
			protected final void onPostExecute(Object result) {
				final Integer poiId = (Integer) result;
				super.onPostExecute(poiId);
				// A null id from a failed lookup and any id of zero or below are ignored, as is
				// any result that arrives after the activity is gone.
				if(isActivityGone() || poiId == null || poiId <= 0) {
					return;
				}

				shouldHandleRequest(poiId);
			}

			/** @return the current POI id, or null on error */
			private Integer fetchCurrentPoiId() {
				try {
					return Trip.currentPoiId(TripDao.getInstance(getContext()));
				} catch(Exception t) {
					AppUtils.logThrowable(t, false);
				}
				return null;
			}
		}.execute();
	}

	@Override
	public boolean shouldHandleRequest(int key) {
		// Loading is asynchronous, so the true returned below only means the request was accepted,
		// not that a POI was found or shown.
		new AsyncTask() {
			@Override
			protected final Object doInBackground(Object[] params) {
				return loadPoi();
			}

			@Override
			protected final void onPostExecute(Object result) {
				final GeoPoint geoPoint = (GeoPoint) result;
				super.onPostExecute(geoPoint);
				// A failed load, which gives null, leaves the current selection untouched.
				if(isActivityGone() || geoPoint == null) return;

				// The old marker is removed before validation, so a loaded but invalid point
				// clears the selection without adding a marker or opening the balloon.
				removeSelectedMarker();
				if(GeoUtils.isValidPoint(geoPoint)) {
					// The marker carries the snippet from createMarkerOptions, which onMarkerClick
					// and the info window adapter parse.
					selectedMarker = ((GoogleMtripMap) mapView).addMarker(createMarkerOptions(geoPoint));
					selectedMarker.showInfoWindow();
					showPlaceBalloon(geoPoint);
					// The camera animates to zoom level 17 on the point.
					if(true) {
						((GoogleMtripMap) mapView).
								animateCamera(
										CameraUpdateFactory.
												newLatLngZoom(geoPoint.h(), 17));
					}
				}
			}

			private GeoPoint loadPoi() {
				try {
					// The key goes to MapPoiHelper.loadPoiDetail, the same call onItemTap makes;
					// exceptions are logged and give null.
					return MapPoiHelper.loadPoiDetail(key, false, TripDao.getInstance(getContext()));
				} catch(Exception t) {
					AppUtils.logThrowable(t, false);
				}
				return null;
			}
		}.execute();

		return true;
	}

	@Override
	public void onGpsModeChanged(int mode) {
		super.onGpsModeChanged(mode);

		// A null box leaves the camera alone; otherwise the box becomes LatLngBounds with zero
		// padding, which throws IllegalArgumentException if minLatitude exceeds maxLatitude.
		final BoundingBox city = ((GoogleMtripMap) mapView).getBoundingBox();
		if(city == null) return;

		(((GoogleMtripMap) mapView)).
				moveCamera(
						CameraUpdateFactory.
								newLatLngBounds(new LatLngBounds(
										new LatLng(
												city.minLatitude,
												city.minLongitude),
										new LatLng(
												city.maxLatitude,
												city.maxLongitude)),
										0));
	}

	// ========================================================================================================
	// GOOGLE MAP API - GOOGLE PARTICULAR
	// ========================================================================================================

	@Override
	public boolean onMarkerClick(Marker marker) {
		// The snippet's first field, the mtripId written by createMarkerOptions, becomes the
		// annotation ID; a marker without a snippet, or with non-numeric text there, throws. For
		// "42,4.0,3,7,A" the key is 42.
		final SKAnnotation mapMarker = new MapAnnotation(marker,
				Integer.valueOf(marker.getSnippet().split(",")[0]));

		// When both implement MapFragmentListener, the host activity takes precedence over the
		// parent fragment, and its handleKey result decides whether the default marker behavior is
		// suppressed.
		if(getActivity() instanceof MapFragmentListener) {
			return ((MapFragmentListener) getActivity()).handleKey(mapMarker.getUniqueID());
		} else if(getParentFragment() instanceof MapFragmentListener) {
			return ((MapFragmentListener) getParentFragment()).handleKey(mapMarker.getUniqueID());
		}

		// Will attempt to swallow the default behavior
		return true;
	}

	/**
	 * Nothing in this class registers the returned adapter on the map.
	 */
	protected GoogleMap.InfoWindowAdapter createInfoWindowAdapter() {
		return new GoogleMap.InfoWindowAdapter() {
			// One view is inflated lazily and reused for every marker, so each call overwrites the
			// contents shown for the previous marker.
			View infoView;

			@Override
			public final View getInfoWindow(Marker marker) {
				try {
					// The snippet layout of createMarkerOptions is assumed: field 1 is the rating,
					// field 3 a color int and field 4 the icon text; "42,4.0,3,7,A" gives rating
					// 4.0, color 7 and text "A", and text containing commas keeps only its first
					// piece.
					String[] info = marker.getSnippet().split(",");
					String imgBkgColorIcon = info[3];
					String iTVText = info[4];

					if(infoView == null) {
						infoView = getActivity().getLayoutInflater().
								inflate(R.layout.custom_balloon_overlay_osm, null);
					}

					infoView.findViewById(R.id.iconSubject1BkgLL).setBackgroundColor(Integer.valueOf(imgBkgColorIcon));

					TextView iconSubject1ITV = ((TextView) infoView.findViewById(R.id.iconSubject1ITV));
					Typeface tf = FontManager.getMtripSubjectsFont(getContext());
					iconSubject1ITV.setTypeface(tf);
					iconSubject1ITV.setText(iTVText);
					((TextView) infoView.findViewById(R.id.balloon_item_title)).setText(marker.getTitle());

					RatingTextView rating = ((RatingTextView) infoView.findViewById(R.id.poiRatingBarRB));
					rating.setRating(Float.valueOf(info[1]));
					return infoView;
				} catch(Exception e) {
					// On any parse or lookup failure Google Maps falls back to getInfoContents,
					// whose null result leaves the default info window.
					return null;
				}
			}

			@Override
			public final View getInfoContents(Marker marker) {
				return null;
			}
		};
	}

	@Override
	public final org.mapsforge.core.model.GeoPoint getCenterPoint() {
		return new org.mapsforge.core.model.GeoPoint(
				((GoogleMtripMap) mapView).getMap().getCameraPosition().target);
	}

	@Override
	public final int getCurrentZoomLevel() {
		// The fractional zoom is truncated toward zero, so 15.8 becomes 15.
		return (int) ((GoogleMtripMap) mapView).getMap().getCameraPosition().zoom;
	}

	/** Remove the selected marker */
	protected final void removeSelectedMarker() {
		// Clearing the field makes repeated calls no-ops.
		if(selectedMarker != null) {
			selectedMarker.remove();
			selectedMarker = null;
		}
	}

	protected final MarkerOptions createMarkerOptions(GeoPoint geoPoint) {
		// The snippet fields, in order, are mtripId, rating, category, subCategory and
		// description, and the rating is always "4.0".
		final String id = String.valueOf(geoPoint.mtripId);
		final String rating = "4.0";
		final Location loc = geoPoint.g();
		final int category = geoPoint.category;
		final int subCategory = geoPoint.subcategory;
		String icon_text = geoPoint.description;

		// The title is empty, and the info window is anchored at the bottom center of the icon, in
		// the icon's own 0 to 1 coordinates.
		return new MarkerOptions()
				.position(new LatLng(loc.getLatitude(), loc.getLongitude()))
				.icon(getMarkerIcon(category, subCategory, icon_text))
				.snippet(new StringBuilder().append(id)
						.append(",").append(rating)
						.append(",").append(category)
						.append(",").append(subCategory)
						.append(",").append(icon_text).toString())
				.title("")
				.infoWindowAnchor(0.5f, 1.0f);
	}

	protected final BitmapDescriptor getMarkerIcon(int category, int subCategory, String icon_text) {
		BitmapDescriptor cachedIcon;
		// The cache key is the category alone: the first icon built for a category is returned for
		// every later call with that category, whatever subCategory or text is given.
		if(iconCache.indexOfKey(category) < 0) {
			cachedIcon = BitmapDescriptorFactory.fromBitmap(createMarkerBitmap(
					category, subCategory, icon_text));
			iconCache.put(category, cachedIcon);
		} else {
			cachedIcon = iconCache.get(category);
		}
		return cachedIcon;
	}

	// ========================================================================================================
	// HOOKS
	// ========================================================================================================

	/** Called when the data task will begin */
	protected abstract void onLoadStart();

	/** Called when there is loaded data to be handled */
	protected abstract void onDataLoaded(Object[] loadedData);

	/** Creates the icon bitmap of a marker category */
	protected Bitmap createMarkerBitmap(int category, int subcategory, String text) {
		// By default there is no bitmap; subclasses provide marker art by overriding this.
		return null;
	}

	/** True when this map should use the native cluster manager */
	protected boolean isClusteringEnabled() {
		// onMapLoaded reads this to choose between the cluster manager and plain marker taps.
		return true;
	}

	/** Called asynchronously when there is data to load */
	protected abstract Object[] loadData();

	// ========================================================================================================
	// ASYNCS
	// ========================================================================================================

	/** GENERIC ASYNC - Load data async. */
	DataLoadTask dataTask;

	/** Generic async task implementation, to load data form database */
	public final class DataLoadTask extends AsyncTask<Integer, Integer, Object[]> {

		@Override
		protected final void onPreExecute() {
			super.onPreExecute();
			// onLoadStart runs on the UI thread before the background load begins.
			onLoadStart();
		}

		@Override
		public final Object[] doInBackground(Integer... params) {
			return fetchData();
		}

		@Override
		public final void onPostExecute(Object[] data) {
			// Results that arrive after the activity is gone, and null results from failures,
			// never reach onDataLoaded.
			if(!isActivityGone() && data != null) {
				onDataLoaded(data);
				super.onPostExecute(data);
			}
		}

		private Object[] fetchData() {
			// Checked again on the worker thread, so no load starts for a host that is already
			// gone.
			if(isActivityGone()) return null;
			try {
				// begin
				return loadData();
			} catch(Exception t) {
				AppUtils.logThrowable(t, false);
			}
			// error
			return null;
		}
	}

	/** Initiate the loading task and cancel the previous one */
	protected final void startDataTask() {
		// Only one task is tracked at a time: the previous one goes to AppUtils.cancelTask and a
		// new DataLoadTask replaces it, since an AsyncTask instance can execute only once.
		if(dataTask != null) {
			AppUtils.cancelTask(dataTask);
		}

		dataTask = new DataLoadTask();
		dataTask.execute();
	}

	/** @return the bounds of map data, loads if needed */
	protected final BoundingBox getMapData() {
		// Null results are not cached, so a failed or empty lookup is retried on the next call;
		// onDestroy clears the cache.
		if(cachedMapData == null) {
			cachedMapData = BoundingBox.loadSelectedWithCity(
					TripDao.getInstance(getContext()));
		}
		return cachedMapData;
	}
}
