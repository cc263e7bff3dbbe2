/*
 * Base map screen that ties an SK map surface view to the fragment lifecycle. onActivityCreated
 * finds the glSurface view, onMapLoaded registers this fragment for its events, and the
 * surface-created callback starts the readiness sequence: it applies day settings, loads the
 * current map definition box on a worker thread, then positions the map, starts location tracking
 * and sets mapReady. Each finished region change starts a load task whose worker pass decides
 * which annotations to drop and which to add, and whose main-thread pass applies that list. The
 * protected selection and tap fields are shared by the tap handlers, the load task and the
 * location callbacks, and are cleared by clearTapAnnotations and onDestroy.
 */
package com.velbevik.view.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.MapPoiHelper;
import com.velbevik.dao.TripDao;
import com.velbevik.map.MapControl;
import com.velbevik.map.SKMapSurfaceViewIMap;
import com.velbevik.model.GeoPoint;
import com.velbevik.model.MapAnnotation;
import com.velbevik.model.Poi;
import com.velbevik.model.SubjectItem;
import com.velbevik.model.Trip;
import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.osm.views.balloon.BalloonMarkerFactory;
import com.velbevik.tools.AppHelper;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.tools.GeoUtils;
import com.velbevik.tools.MapSettingsHelper;
import com.velbevik.view.fragment.map.BaseMapFragment;
import com.velbevik.view.fragment.map.cruise.JournalMapFragment;
import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.SKMaps;
import com.zentatec.ngx.SKMapsInitializationListener;
import com.zentatec.ngx.map.SKAnimationSettings;
import com.zentatec.ngx.map.SKAnnotation;
import com.zentatec.ngx.map.SKBoundingBox;
import com.zentatec.ngx.map.SKCalloutView;
import com.zentatec.ngx.map.SKCoordinateRegion;
import com.zentatec.ngx.map.SKMapSurfaceView;
import com.zentatec.ngx.map.SKMapViewHolder;
import com.zentatec.ngx.map.SKScreenPoint;
import com.zentatec.ngx.map.maplistener.SKAnnotationListener;
import com.zentatec.ngx.map.maplistener.SKCompassListener;
import com.zentatec.ngx.map.maplistener.SKCurrentPositionSelectedListener;
import com.zentatec.ngx.map.maplistener.SKMapActionListener;
import com.zentatec.ngx.map.maplistener.SKMapInternationalisationListener;
import com.zentatec.ngx.map.maplistener.SKMapRegionChangedListener;
import com.zentatec.ngx.map.maplistener.SKMapSurfaceCreatedListener;
import com.zentatec.ngx.map.maplistener.SKMapTapListener;
import com.zentatec.ngx.map.maplistener.SKObjectSelectedListener;
import com.zentatec.ngx.map.maplistener.SKPanListener;
import com.zentatec.ngx.map.maplistener.SKZoomListener;
import com.zentatec.ngx.search.SKSearchResult;
import com.zentatec.ngx.versioning.SKMapVersioningListener;
import com.zentatec.ngx.versioning.SKVersioningManager;

import java.util.ArrayList;
import java.util.List;

/**
 * T is the concrete map view type handed out by createMapView; inside this class the inherited
 * mapView field is always reached by casting it to SKMapSurfaceViewIMap.
 */
@SuppressLint("StaticFieldLeak")
public abstract class SkMapFragment<T extends SKMapSurfaceViewIMap> extends BaseMapFragment
        implements SKMapsInitializationListener,
                   SKAnnotationListener,
                   SKCompassListener,
                   SKCurrentPositionSelectedListener,
                   SKMapActionListener,
                   SKMapInternationalisationListener,
                   SKMapRegionChangedListener,
                   SKMapSurfaceCreatedListener,
                   SKMapTapListener,
                   SKObjectSelectedListener,
                   SKPanListener,
                   SKZoomListener,
                   SKMapVersioningListener,
                   MapScreen
{
    /**
     * Implemented by a parent fragment or by the hosting activity to learn that the map is ready;
     * notifyMapReady checks the parent fragment first and calls at most one of the two.
     */
    public interface MapReadyCallback {
        void onReady();
    }

    /**
     * Taken from the map view in onMapLoaded and hidden again on every single tap and on
     * clearTapAnnotations.
     */
    protected SKCalloutView calloutView;
    /**
     * Looked up in initViews and may stay null when the layout has no balloon, so callers go
     * through null-tolerant helpers or checks.
     */
    protected View balloonView;
	/**
	 * Removed from the map by clearTapAnnotations; the load task also reads it so the POI with
	 * this id gets the big marker view instead of the normal one.
	 */
	protected SKAnnotation selectedAnnotation;
	protected View infoView;
	/**
	 * When keepPosition is set, these POIs are skipped by the existing-annotation pass and the
	 * subject query, then added back with big marker views.
	 */
	protected Poi firstMarker, secondMarker;
	protected GeoPoint tappedPoint = null;
	
	/**
	 * Each holds the normal-size version of an annotation whose big version is on the map;
	 * clearTapAnnotations removes the big one by id and re-adds the stored one.
	 */
	protected SKAnnotation tapAnnotation = null, markerAnnotation = null;
	protected boolean autoCenter = true;
	/**
	 * Private and only set to true, in notifyMapReady; it gates onLocationResult and feeds
	 * isAttached.
	 */
	private boolean mapReady = false;

    /**
     * The cast to T is unchecked, so a glSurface view of another SKMapSurfaceViewIMap type is not
     * rejected here.
     */
    @Override
    public final T createMapView(View containerView) {
        return (T) findMapView(containerView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        Bundle arguments = getArguments();
        if (arguments != null) {
            boolean isOM = arguments.getBoolean("KY_IS_O_M", AppSettings.isOM(context));
        } else {
            boolean isOM = AppSettings.isOM(context);
        }
    }

	/**
	 * Empty hook that onActivityCreated calls before the map view lookup; subclasses override it
	 * to build their own layout.
	 */
	@Override
	protected void initLayout() {
	}

	@Override
	public void onActionPan() {
		new StringBuilder().append(getClass().toString()).append(".onActionPan");
		AppUtils.logAction();
	}

	@Override
	public void onActionZoom() {
		new StringBuilder().append(getClass().toString()).append(".onActionZoom");
		AppUtils.logAction();
	}

	/**
	 * Reached through the surface-created listener set in registerMapListeners, so it only runs
	 * after onMapLoaded.
	 */
	@Override
    public void onSurfaceCreated(SKMapViewHolder viewHolder) {
		getClass().getName();
		EmptyHolder holder = new EmptyHolder();
		if (isActivityGone()) {
			return;
		}
        // Needs mapView to be set, because applyMapSettings passes it on and, without arguments,
        // reads its context.
        applyMapSettings();

        View root = getView();
        if (root == null) {
            return;
        }
		// The placeholder background is removed as soon as the GL surface exists, before the map
		// definition has loaded.
		AppHelper.dismissView(root.findViewById(R.id.hack_fake_bkg));
		// The map definition comes from the database, so it is read on a worker thread; if
		// loadMapDef throws, null is logged and returned.
		new AsyncTask() {
		    @Override
		    protected final Object doInBackground(Object[] args) {
				BoundingBox result = null;
				try {
					result = loadMapDef();
				} catch (Exception fault) {
					AppUtils.logThrowable(fault, false);
				}
				return result;
		    }

		    @Override
		    protected final void onPostExecute(Object boundsBox) {
				super.onPostExecute((BoundingBox)boundsBox);
				// The activity may finish or the view may go while the query runs, so both are
				// checked again on the main thread.
				if (isActivityGone() || mapView == null) {
					return;
				}
				((SKMapSurfaceViewIMap)mapView).setMapDef((BoundingBox)boundsBox);
                // Must follow setMapDef because prepareLocationTracking reads getMapDef; with a
                // null box it returns early, yet tracking still starts and readiness is still
                // announced.
                prepareLocationTracking();
                startLocationTracking();
                ((SKMapSurfaceViewIMap)mapView).setEnableMyLocation(true);
				// Comes last so that location results keep being dropped until the map has its
				// definition and position.
				notifyMapReady();
		    }
		}.execute();   
    }

	/**
	 * The flag comes from the KY_IS_O_M argument, falling back to AppSettings.isOM; both branches
	 * end in the same applyDayMapSettings call.
	 */
	protected void applyMapSettings() {
		Bundle bundle = getArguments();
		if (bundle != null) {
		    boolean isO_M_1 = bundle.getBoolean("KY_IS_O_M", AppSettings.isOM(getContext()));
			MapSettingsHelper.applyDayMapSettings((SKMapSurfaceViewIMap) mapView, isO_M_1);
		} else {
		    boolean isO_M_2 = AppSettings.isOM(((SKMapSurfaceViewIMap) mapView).getContext());
			MapSettingsHelper.applyDayMapSettings((SKMapSurfaceViewIMap) mapView, isO_M_2);
		}
	}
	
	/**
	 * Runs on the worker thread started in onSurfaceCreated, so an override must not touch views.
	 */
	public BoundingBox loadMapDef() {
		return BoundingBox.getCurrent(TripDao.getInstance(getContext()));
    }
	
	/**
	 * The flag is set before the callback, so location results delivered while onReady runs are
	 * already accepted.
	 */
	protected final void notifyMapReady() {
		mapReady = true;
		if (getParentFragment() instanceof MapReadyCallback) {
			((MapReadyCallback) getParentFragment()).onReady();
		} else {
		    if (getActivity() instanceof MapReadyCallback) {
                ((MapReadyCallback) getActivity()).onReady();
            }
        }
	}

	/**
	 * Fits the map to the specified bounding box.
	 * @param object the bounding box to be shown on the map
	 * @param finalPaddingX left/right padding
	 * @param finalPaddingY top/bottom padding
	 */
	public final void fitBoundingBox(SKBoundingBox object, int finalPaddingX, int finalPaddingY) {
		if (mapView == null) {
			return;
		}
		((SKMapSurfaceViewIMap)mapView).getMapSurfaceView().fitBoundingBox(object, finalPaddingX, finalPaddingY, finalPaddingX, finalPaddingY);
	}
	
	@Override
	public void onMapRegionChanged(SKCoordinateRegion mapRegion) {
		new StringBuilder().append(getClass().toString()).append(".onMapRegionChanged");
        AppUtils.logAction();
	}
	
	/**
	 * A load task still running for the old region is cancelled as soon as the map starts moving;
	 * onMapRegionChangeEnded starts a new one.
	 */
	@Override
	public void onMapRegionChangeStarted(SKCoordinateRegion mapRegion) {
		cancelLoadTask();
	}
	
	/**
	 * Each finished pan or zoom converts the final region to a bounding box and starts one
	 * annotation reload for it.
	 */
	@Override
	public void onMapRegionChangeEnded(SKCoordinateRegion mapRegion) {
        if (mapView == null || isActivityGone()) {
            return;
        }
        SKMapSurfaceView mapSurfaceView = ((SKMapSurfaceViewIMap)mapView).getMapSurfaceView();
        if (mapSurfaceView == null) {
            return;
        }
		startLoadTask(new BoundingBox(mapSurfaceView.getBoundingBoxForRegion(mapRegion)), false, null, false);
	}

	@Override
	public void onMapActionDown(SKScreenPoint screenPoint) {
		if (activityData.getIntValue("GPS_MODE") == 2) {
			activityData.putInt("GPS_MODE", 43411);
		}
		new StringBuilder().append(getClass().toString()).append(".onMapActionDown");
		AppUtils.logAction();
	}
	
	@Override
	public void onMapActionUp(SKScreenPoint screenPoint) {
		new StringBuilder().append(getClass().toString()).append(".onMapActionUp");
		AppUtils.logAction();
	}

	@Override
	public void onDoubleTap(SKScreenPoint screenPoint) {
		new StringBuilder().append(getClass().toString()).append(".onDoubleTap");
		AppUtils.logAction();
		SKMapSurfaceView mapSurfaceView = ((SKMapSurfaceViewIMap)mapView).getMapSurfaceView();
		if (mapSurfaceView != null) {
		    mapSurfaceView.zoomInAt(screenPoint);
		}
	}

	/**
	 * A tap on the map dismisses the callout and balloon and puts tapped or selected annotations
	 * back to their normal state.
	 */
	@Override
	public void onSingleTap(SKScreenPoint screenPoint) {
		new StringBuilder().append(getClass().toString()).append(".onSingleTap");
		AppUtils.logAction();
		if (calloutView != null) {
			calloutView.setVisibility(View.GONE);
		}
		AppHelper.hideView(balloonView);
		clearTapAnnotations();
	}
	
	/**
	 * Example: after onLocationResult for item 12 the map shows a big marker with id 12 while
	 * tapAnnotation holds the normal one; this removes id 12 and re-adds the normal marker.
	 * tappedPoint is only removed, never re-added.
	 */
	protected final void clearTapAnnotations() {
		if (mapView == null) {
			return;
		}
		if (calloutView != null) {
			calloutView.setVisibility(View.GONE);
		}
		
		if (selectedAnnotation != null) {
			((SKMapSurfaceViewIMap)mapView).removeAnnotation(selectedAnnotation.getUniqueID());
			// A JournalMapFragment keeps its selected annotation on the map: the same object is
			// added back right after its removal.
			if (this instanceof JournalMapFragment) {
				((SKMapSurfaceViewIMap) mapView).addAnnotation(selectedAnnotation);
			}
			selectedAnnotation = null;
		}
		if (tappedPoint != null) {
			((SKMapSurfaceViewIMap)mapView).removeAnnotation(tappedPoint.mtripId);
			tappedPoint = null;
		}
		if (tapAnnotation != null) {
			((SKMapSurfaceViewIMap)mapView).removeAnnotation(tapAnnotation.getUniqueID());
			((SKMapSurfaceViewIMap)mapView).addAnnotation(tapAnnotation);
			tapAnnotation = null;
		}
		if (markerAnnotation != null) {
			((SKMapSurfaceViewIMap)mapView).removeAnnotation(markerAnnotation.getUniqueID());
			((SKMapSurfaceViewIMap) mapView).addAnnotation(markerAnnotation);
			markerAnnotation = null;
		}
	}

	/**
	 * True when the map view or its surface is absent, the activity is gone, or notifyMapReady has
	 * not run yet; false only once all of them are in place.
	 */
	@Override
	public boolean isAttached() {
		return mapView == null
			   || ((SKMapSurfaceViewIMap)mapView).getMapSurfaceView() == null
			   || isActivityGone() || !mapReady;
	}

	@Override
	public void onObjectSelected(int id) {
	}

	@Override
	public void onCompassSelected() {
	}

	@Override
	public void onCurrentPositionSelected() {
	}

	@Override
	public void onRotateMap() {
	}

	@Override
	public void onInternationalisationCalled(int c) {
	}

	@Override
	public void onLibraryInitialized(boolean initialized) {
	}

	@Override
	public void onLongPress(SKScreenPoint screenPoint) {
	}

	/**
	 * Without an initialized map library no layout is inflated, and onActivityCreated returns
	 * early on the same check.
	 */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!SKMaps.getInstance().isSKMapsInitialized()) {
            return null;
        }
		return inflater.inflate(getLayoutId(), container, false);
	}
	
	// A click on the balloon closes it.
	@Override
	public void onActionClicked() {
		AppHelper.hideView(balloonView);
	}

	/**
	 * The balloon starts hidden; its clicks go to a MapClickListener built with this fragment.
	 */
	@Override
	protected void initViews(View rootView) {
		balloonView = rootView.findViewById(R.id.balloon_main_layout);
	    if (balloonView != null) { balloonView.setVisibility(View.GONE); }
		if (balloonView != null) { balloonView.setOnClickListener(new MapClickListener(this)); }
	}
	
	/**
	 * When the map library is not initialized the fragment stays empty: no lookup, no listeners,
	 * no onMapUnavailable.
	 */
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (!SKMaps.getInstance().isSKMapsInitialized()) {
			return;
		}
		getClass().getName();
		EmptyHolder mh = new EmptyHolder();
		initLayout();
		// findMapView dereferences the root view, so a null view throws here; the fault is logged
		// and mapView stays null, which leads to onMapUnavailable.
		try {
			mapView = findMapView(getView());
		} catch (Exception fault) {
			AppUtils.logThrowable(fault, false);
		}
		if (mapView != null && !isActivityGone()) {
			onMapLoaded();
		} else if (mapView == null && !isActivityGone()) {
			onMapUnavailable();
		}
    }
	
	/**
	 * Ten listener kinds point at this fragment; the surface-created one drives onSurfaceCreated
	 * and so the whole readiness sequence.
	 */
	private void registerMapListeners() {
		((SKMapSurfaceViewIMap)mapView).setMapSurfaceCreatedListener(this);
		((SKMapSurfaceViewIMap)mapView).setMapAnnotationListener(this);
		((SKMapSurfaceViewIMap)mapView).setMapTapListener(this);
		((SKMapSurfaceViewIMap)mapView).setCompassListener(this);
		((SKMapSurfaceViewIMap)mapView).setPanListener(this);
		((SKMapSurfaceViewIMap)mapView).setZoomListener(this);
		((SKMapSurfaceViewIMap)mapView).setMapRegionChangedListener(this);
		((SKMapSurfaceViewIMap)mapView).setCurrentPositionSelectedListener(this);
		((SKMapSurfaceViewIMap)mapView).setObjectSelectedListener(this);
		((SKMapSurfaceViewIMap)mapView).setInternationalisationListener(this);
	}
	
	private static SKMapSurfaceViewIMap findMapView(View clientView) {
		return (SKMapSurfaceViewIMap)clientView.findViewById(R.id.glSurface);
	}
	
	/**
	 * The versioning manager is reached through its singleton, so this fragment becomes its map
	 * update listener.
	 */
	@Override
	protected final void onMapLoaded() {
		SKVersioningManager.getInstance().setMapUpdateListener(this);
		registerMapListeners();

		calloutView = ((SKMapSurfaceViewIMap)mapView).getCalloutView();
	}

	/**
	 * Either restores a saved center and zoom or, failing that, fits the whole map definition with
	 * 4 px padding on every side.
	 */
	@Override
	protected void prepareLocationTracking() {
		getClass().getName();
		EmptyHolder mh = new EmptyHolder();
		try {
			if (isActivityGone() || mapView == null) {
				return;
			}
			BoundingBox mapDef = ((SKMapSurfaceViewIMap) mapView).getMapDef();
			if (mapDef == null) {
				return;
			}
			if (hasSavedPosition()) {
				AppSettings.init(getContext());
				// The three keys share the suffix from AppSettings, so AppSettings.init must run
				// first.
				String postfix = AppSettings.getKeySuffix();
				// A missing key yields -500, which is not a real latitude or longitude.
				float latitude = activityData.getFloat(latitudeKey(postfix), -500.0f);
				float longitude = activityData.getFloat(longitudeKey(postfix), -500.0f);
				// The stored int is narrowed to a byte, and a missing zoom gives -1.
				byte zoomLevel = (byte) activityData.getInt(zoomLevelKey(postfix), -1);
				// Example: a saved 10.5 and 20.25 inside mapDef recenters there at the saved zoom
				// and returns; a point outside the box falls through to fitting the whole box.
				if (GeoUtils.isValidCoordinate(latitude, longitude) && mapDef.containsCoordinates(latitude, longitude)) {
					((SKMapSurfaceViewIMap) mapView).setCenter(org.mapsforge.core.model.GeoPoint.b(latitude, longitude), zoomLevel);
					return;
				}
			}
			// AppSettings work and reads ran since the first check, so the activity is checked
			// again before the map is moved.
			if (isActivityGone()) {
				return;
			}
			SKBoundingBox boundingBox = mapDef.toSkBoundingBox();
			fitBoundingBox(boundingBox, 4, 4);
		} catch (Exception fault) {
			AppUtils.logThrowable(fault, false);
		}
	}

    /**
     * Location updates are ignored until the map is ready.
     */
    @Override
    public final void onLocationResult(int status, int precision, Location location) {
		if (!mapReady) {
			return;
		}
		super.onLocationResult(status, precision, location);
    }

	/**
	 * The cursor itself is not read; loading it only triggers onVisibilityChanged(false).
	 */
	@Override
	public final void onCursorLoaded(Cursor cursor) {
		onVisibilityChanged(false);
	}

	/**
	 * Shows a marker for the search result and centers the map on it.
	 * @param searchResult the search result to be shown
	 */
	@Override
	public final void onSearchResult(SKSearchResult searchResult) {
		if (mapView == null) {
			return;
		}
		((SKMapSurfaceViewIMap) mapView).removeAnnotation(-400);
		SKCoordinate coords = searchResult.getLocation();
		
		((SKMapSurfaceViewIMap) mapView).addAnnotation(AppHelper.createLocationMarker(
				coords.getLatitude(), coords.getLongitude(), getContext()));
		((SKMapSurfaceViewIMap) mapView).centerOnCoordinate(coords);
	}

	/**
	 * Fits the whole map definition with the same padding on all four sides and reloads
	 * annotations for that box at once, without waiting for a region change.
	 */
	public void applyPadding(int padding) {
		BoundingBox mapDef = ((SKMapSurfaceViewIMap) mapView).getMapDef();
		if (mapDef == null) {
			return;
		}
		SKBoundingBox boundingBox = mapDef.toSkBoundingBox();
		fitBoundingBox(boundingBox, padding, padding);
		startLoadTask(new BoundingBox(boundingBox), false, null, false);
	}

	/**
	 * Only boundingBox and isMap reach the MapLoadTask, and its second argument is always false
	 * here.
	 */
	@Override
	protected MapLoadTask createLoadTask(final BoundingBox boundingBox, boolean isMap, boolean reset, boolean isForced) {
		return new MapLoadTask(boundingBox, false, isMap) {
		    @Override
		    protected final Object doInBackground(Object[] args) {
		    	return collectMapItems();
		    }

		    // Applies the worker's list on the main thread: flagged (highlighted) items are
		    // removed by id, others are added without animation. Example: [A flagged, B] removes
		    // A's id and adds B.
		    @Override
		    protected final void onPostExecute(Object mapItems) {
		    	super.onPostExecute((ArrayList<MapAnnotation>)mapItems);
		        AppUtils.logTrace();
                if (mapItems == null) {
                    AppUtils.logTrace();
                    return;
                }
                AppUtils.logTrace();
                int count = 0;
                for (MapAnnotation item : ((ArrayList<MapAnnotation>)mapItems)) {
                    new StringBuilder("onPostExecute.not.null:").append(count).append(" cancelled: ").append(cancelled);
                    AppUtils.logTrace();
					++count;
                    // The count is raised before this check, and cancellation stops the loop
                    // midway, leaving part of the list unapplied.
                    if (cancelled) {
                    	break;
                    }
                    if (item.highlighted) {
                    	((SKMapSurfaceViewIMap)mapView).removeAnnotation(item.getUniqueID());
                    	AppUtils.logTrace();
                    } else {
					    ((SKMapSurfaceViewIMap)mapView).addAnnotationAnimated(item, SKAnimationSettings.ANIMATION_NONE);
						AppUtils.logTrace();
					}
				}
		    }

			// Builds the change list in stages: a pass over annotations already on the map flags
			// those to remove, then city areas, favorites or subject POIs are added depending on
			// zoom and settings, then the keepPosition markers and finally the active
			// accommodation marker. Any cancellation point returns null.
			private ArrayList<MapAnnotation> collectMapItems() {
				getClass().getName();
				EmptyHolder such = new EmptyHolder();
				ArrayList<MapAnnotation> list = new ArrayList<>(200);
				try {
					activityData.refresh();
					AppUtils.logTrace();
					new StringBuilder("SKBoundingBox 1 ").append(offlineMap != null ? offlineMap.toString() : "empty");
					AppUtils.logTrace();
					TripDao dao = TripDao.getInstance(getContext());
					Poi activePoi = Poi.findCurrentAccommodation(dao);
					List<SKAnnotation> shownAnnotations = ((SKMapSurfaceViewIMap) mapView).getAllAnnotations();
					byte mapZoom = ((SKMapSurfaceViewIMap) mapView).getZoomLevel();
					AppState appState = AppState.getInstance(getContext());
					// Example: with city areas enabled, zoom 8 makes isCityZoom and isDetailsZoom
					// true; at zoom 12 with keepPosition set only isDetailsZoom is true; at zoom
					// 16 without keepPosition both are false.
					boolean isCityZoom = appState.cityAreasEnabled && mapZoom < 9; // show cities annotations
					boolean isDetailsZoom = (keepPosition && mapZoom < 16) || isCityZoom;
					String dataIds = "";
					for (SKAnnotation annotation : shownAnnotations) {
						if (cancelled) {
							return null;
						}
						// The active accommodation is flagged if visible but not put in the list,
						// and its id goes into dataIds after the loop; a fresh marker for it is
						// added at the end.
						if (activePoi != null && activePoi.dbId == annotation.getUniqueID()) {
							if (annotation instanceof MapAnnotation) {
								MapAnnotation item = (MapAnnotation) annotation;
								if (item.visible) {
									item.highlighted = true;
								}
							}
						} else {
							SKCoordinate mapCoords = annotation.getLocation();
							double latitude= mapCoords.getLatitude();
							double longitude = mapCoords.getLongitude();
							// Latitude counts as inside from the minimum up to, but not including,
							// the maximum, while longitude excludes the minimum and includes the
							// maximum.
							boolean isInMap = latitude < offlineMap.maxLatitude && latitude >= offlineMap.minLatitude
											  && longitude > offlineMap.minLongitude && longitude <= offlineMap.maxLongitude;
							// Items marked dirty (city areas, see below) are removed at any zoom
							// where city areas are not shown, for example after zooming from 8 to
							// 10.
							if (!isCityZoom && annotation instanceof MapAnnotation && ((MapAnnotation) annotation).dirty) {
								((MapAnnotation) annotation).highlighted = true;
								list.add((MapAnnotation) annotation);
							} else if (!keepPosition
									|| (firstMarker == null || firstMarker.dbId != annotation.getUniqueID())
									&& (secondMarker == null || secondMarker.dbId != annotation.getUniqueID())) {
								// Outside the map box, or at details zoom, the annotation is
								// flagged for removal; either way its id is excluded from the
								// favorites query.
								if ((!isInMap || isDetailsZoom) && annotation instanceof MapAnnotation) {
								    ((MapAnnotation)annotation).highlighted = true;
									list.add((MapAnnotation)annotation);
								}
								// Ids build up as a comma list such as "12,40,"; the trailing
								// comma is trimmed before the query.
								dataIds += annotation.getUniqueID() + ",";
							}
						}
					}
					if (activePoi != null) {
						dataIds += activePoi.dbId + ",";
					}
					if (cancelled) {
						return null;
					}
					// city areas shown at low zoom
					if (isCityZoom) {
						Cursor cursor = null;
						try {
							if (isActivityGone()) {
								return null;
							}
							cursor = MapPoiHelper.queryBoundingBoxesOrNull(dao);
							while (cursor != null && cursor.moveToNext() && !cancelled) {
								int mid = cursor.getInt(cursor.getColumnIndex("ZBOUNDINGBOX_ZMODELID"));
								// City area annotations use the negated model id, e.g. model 7
								// becomes annotation -7, and store the model id in zoomLevel.
								MapAnnotation item = AppHelper.createViewAnnotation(-mid,
										cursor.getDouble(cursor.getColumnIndex("ZBOUNDINGBOX_ZCENTERLATITUDE")),
										cursor.getDouble(cursor.getColumnIndex("ZBOUNDINGBOX_ZCENTERLONGITUDE")),
										false,
										((SKMapSurfaceViewIMap) mapView).getAnnotationView(mid, cursor.getString(cursor.getColumnIndex("ZBOUNDINGBOX_TILE"))),
										null);
								item.zoomLevel = mid;
								String modelType = cursor.getString(cursor.getColumnIndex("ZBOUNDINGBOX_ZMODELTYPE"));
								// Marks city areas as dirty so that the first pass of a later load
								// at a higher zoom removes them.
								item.dirty = "city_area".equalsIgnoreCase(modelType);
								list.add(item);
							}
						} catch (Exception fault) {
							AppUtils.logThrowable(fault, false);
						} finally {
							AppUtils.closeCursor(cursor);
						}
					}
					// Favorites are shown instead of subject POIs when SHOW_FAVORITE is on,
					// excluding every id collected above; columns are read by position.
					if ((activityData.getBoolean("SHOW_FAVORITE", false) || false) && !isCityZoom) {
						Cursor cursor = null;
						try {
							if (isActivityGone()) {
								return null;
							}
							dataIds = CommonUtils.trimTrailing(",", dataIds);
							cursor = MapPoiHelper.queryFavoritePoisExcluding(dataIds, offlineMap, dao);
							while (cursor != null && cursor.moveToNext() && !cancelled) {
								int recId = cursor.getInt(0);
								MapAnnotation item = AppHelper.createViewAnnotation(recId,
										cursor.getDouble(1),
										cursor.getDouble(2),
										false,
										((SKMapSurfaceViewIMap) mapView).getMarkerView(
												cursor.getInt(3),
												AppUtils.parseColor(cursor.getString(6)),
												cursor.getString(7)),
										null);
								list.add(item);
							}
						} catch (Exception fault) {
							AppUtils.logThrowable(fault, false);
						} finally {
							AppUtils.closeCursor(cursor);
						}
					} else {
						// Subject POIs load only outside both city and details zoom: first the
						// subject ids, then POIs inside offlineMap for those subjects.
						if (!isCityZoom && !isActivityGone() && !cancelled && !isDetailsZoom) {
							Cursor cursor = null;
							try {
								cursor = SubjectItem.getMapSubjects(dao);
								ArrayList<Integer> subjectIds = new ArrayList<>();
								while (cursor != null && cursor.moveToNext()) {
									subjectIds.add(cursor.getInt(cursor.getColumnIndex("ZSUBJECT_ZIDMTRIP")));
								}
								AppUtils.closeCursor(cursor);
								BoundingBox bounds = offlineMap;
								if (selectedAnnotation != null) {
									selectedAnnotation.getUniqueID();
								}
								cursor = MapPoiHelper.queryPoisForSubjects(bounds, subjectIds, dao);
								while (cursor != null && cursor.moveToNext()) {
									final int poiId = cursor.getInt(0);
									// The keepPosition markers are left out here because they are
									// added with big views further down.
									if ((keepPosition && firstMarker != null && firstMarker.dbId == poiId)
											|| (keepPosition && secondMarker != null && secondMarker.dbId == poiId)) {
										continue;
									}
									MapAnnotation item = null;
									// The POI matching the selected annotation gets the big marker
									// view so selection survives a reload.
									if (selectedAnnotation == null || poiId != selectedAnnotation.getUniqueID()) {
										item = AppHelper.createViewAnnotation(poiId,
												cursor.getDouble(1),
												cursor.getDouble(2),
												keepPosition,
												((SKMapSurfaceViewIMap) mapView).getMarkerView(
														cursor.getInt(3),
														AppUtils.parseColor(cursor.getString(5)),
														cursor.getString(6)),
												null);
									} else {
										item = AppHelper.createViewAnnotation(poiId,
												cursor.getDouble(1),
												cursor.getDouble(2),
												keepPosition,
												((SKMapSurfaceViewIMap) mapView).getBigMarkerView(
														cursor.getInt(3),
														AppUtils.parseColor(cursor.getString(5)),
														cursor.getString(6)),
												null);
									}
									list.add(item);
								}
								new StringBuilder("redrawPois 5 ").append(cancelled);
								AppUtils.logTrace();
							} catch (Exception fault) {
								AppUtils.logThrowable(fault, false);
							} finally {
								AppUtils.closeCursor(cursor);
							}
						}

						if (cancelled) {
							return null;
						}
					}

					// Re-adds the first and second markers and the tapped point with big views;
					// list.contains skips any already present.
					if (!isCityZoom && !isActivityGone() && !cancelled && keepPosition) { // add first/second markers if needed
						if (firstMarker != null) {
							MapAnnotation item = AppHelper.createViewAnnotation(firstMarker.dbId,
									firstMarker.getLatitude(),
									firstMarker.getLongitude(),
									false,
									((SKMapSurfaceViewIMap) mapView).getBigMarkerView(firstMarker.subjectId,
											firstMarker.mainColor,
											firstMarker.symbol), null);
							if (!list.contains(item)) {
								list.add(item);
							}
						}
						if (secondMarker != null) {
							MapAnnotation item = AppHelper.createViewAnnotation(secondMarker.dbId,
									secondMarker.getLatitude(),
									secondMarker.getLongitude(),
									false,
									((SKMapSurfaceViewIMap) mapView).getBigMarkerView(secondMarker.subjectId,
											secondMarker.mainColor,
											secondMarker.symbol), null);
							if (!list.contains(item)) {
								list.add(item);
							}
						}
						if (tappedPoint != null) {
							MapAnnotation item = AppHelper.createViewAnnotation(tappedPoint.mtripId,
									tappedPoint.getLatitude(),
									tappedPoint.getLongitude(),
									false,
									((SKMapSurfaceViewIMap) mapView).getBigMarkerView(tappedPoint.category,
											tappedPoint.subcategory,
											tappedPoint.description), null);
							if (!list.contains(item)) {
								list.add(item);
							}
						}
					}

					if (cancelled) {
						return null;
					}

					// The active accommodation is added last with a scaled vector marker built
					// from its subject's color and symbol; nothing is added when the subject is
					// missing.
					if (activePoi != null) {
						SubjectItem subject = SubjectItem.loadSubject(activePoi.subjectId, dao);
						if (subject != null) {
							View markerView = BalloonMarkerFactory.createScaledVectorMarkerView(subject.color, subject.symbol,
									getContext(), null, R.layout.marker_layout);
							list.add(AppHelper.createViewAnnotation(activePoi.dbId, activePoi.getLatitude(),
									activePoi.getLongitude(), false, markerView, null));
						}
					}
				} catch (Exception fault) {
					// An exception stops collection and returns what was gathered so far, so a
					// partial list can reach onPostExecute.
					AppUtils.logThrowable(fault, false);
				}
				return list;
			}
		};
	}

	/**
	 * Drops the view and annotation references held by the fragment; mapReady is left as it was.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
        calloutView = null;
        balloonView = null;
		infoView = null;
		tapAnnotation = null;
		markerAnnotation = null;
		selectedAnnotation = null;
		firstMarker = null;
		secondMarker = null;
		tappedPoint = null;
	}

    @Override
    public final int getCurrentZoomLevel() {
        if (mapView == null) {
            // 17 is returned as the zoom level when there is no map view yet.
            return 17;
        }
        return ((SKMapSurfaceViewIMap)mapView).getZoomLevel();
    }

    /**
	 * Marks the given location on the map and moves the map to it.
	 * @param locationResult the new location to be displayed on map
	 */
	@Override
	public final void onLocationResult(Location locationResult, String description, int category, int subcategory,
                                       String additionalInfo, boolean addMarker, int itemId, boolean noPoiDescription) {
		if (mapView == null) {
			return;
		}
		if (!noPoiDescription) {
			GeoPoint matchedPoi = new GeoPoint();
			matchedPoi.mtripId = itemId;
			matchedPoi.a(locationResult);
			matchedPoi.subcategory = subcategory;
			matchedPoi.description = additionalInfo;
			matchedPoi.category = category;
			if (mapView != null) {
				clearTapAnnotations();
				((SKMapSurfaceViewIMap) mapView).removeAnnotation(matchedPoi.mtripId);
				tapAnnotation = AppHelper.createViewAnnotation(matchedPoi.mtripId,
						matchedPoi.getLatitude(), matchedPoi.getLongitude(), false,
						((SKMapSurfaceViewIMap) mapView).getMarkerView(matchedPoi.category,
								matchedPoi.subcategory, matchedPoi.description),
						null);
				((SKMapSurfaceViewIMap) mapView).addAnnotation(AppHelper.createViewAnnotation(matchedPoi.mtripId,
						matchedPoi.getLatitude(), matchedPoi.getLongitude(), false,
						((SKMapSurfaceViewIMap) mapView).getBigMarkerView(matchedPoi.category,
								matchedPoi.subcategory, matchedPoi.description),
						null));
			}
		}
		((SKMapSurfaceViewIMap)mapView).onLocationFound(locationResult, addMarker);
	}

	@Override
	public final void onHeadingChanged(float newHeading) {
	}

	@Override
	public final void onZoomChanged(float zoomLevel) {

	}

	/**
	 * Fits the given box with 4 px padding whatever onlyUpdate says.
	 */
	@Override
	public final void showMapData(BoundingBox mapDef, boolean onlyUpdate) {
		if (mapView == null || mapDef == null) {
			return;
		}
		fitBoundingBox(mapDef.toSkBoundingBox(), 4, 4);
	}

	@Override
	public void onNewVersionDetected(int localVersion) {
	}

	@Override
	public void onNoNewVersionDetected() {
	}

	@Override
	public void onMapVersionSet(int mapVersion) {
	}

	@Override
	public void onVersionFileDownloadTimeout() {
	}

	/**
	 * The pending POI id is read on a worker thread; only a positive id reaches
	 * shouldHandleRequest, so null from a failed read or 0 does nothing.
	 */
	@Override
	public final void onDataRefresh() {
		new AsyncTask() {
			@Override
			protected final Object doInBackground(Object[] params) {
				return loadCurrentPoiId();
			}

			@Override
			protected final void onPostExecute(Object result) {
				Integer poiId = (Integer)result;
				super.onPostExecute(poiId);
				if (!isActivityGone()) {
					if (poiId != null && poiId > 0) {
						shouldHandleRequest(poiId);
					}
				}
			}

			private Integer loadCurrentPoiId() {
				try {
					return Trip.getPendingPoiId(TripDao.getInstance(getContext()));
				} catch (Exception fault) {
					AppUtils.logThrowable(fault, false);
				}
				return null;
			}
		}.execute();
	}

}
