/*
 * Dialog that lets the user choose where a route to a destination POI starts: the current GPS
 * position, a previous POI, a featured accommodation, or a point located on the map. onCreate
 * reads ids and flags from the arguments, and onViewCreated adds the transport-mode and GPS child
 * fragments and wires the buttons. onActivityCreated then loads the POIs and the map bounding box
 * on a background task. Fixes arrive in onLocationResult, which stores lastLocation and routes
 * from it when tagged with the button id. When a point lies outside the bounds, a MessageDialog is
 * shown, and onNegative turns its result code into an external maps URL.
 */
package com.velbevik.view.fragment.dialog;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.dao.MapPoiHelper;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.services.LocationService;
import com.velbevik.location.LocationCache;
import com.velbevik.mode.ContextType;
import com.velbevik.mode.LocationSource;
import com.velbevik.mode.RoutageMode;
import com.velbevik.model.Poi;
import com.velbevik.model.SubjectItem;
import com.velbevik.osm.bounds.BoundingBox;
import com.velbevik.ride.UberRideLauncher;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.FontManager;
import com.velbevik.tools.GeoUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.component.IconTextView;
import com.velbevik.view.component.OnClickWhenDisableButton;
import com.velbevik.view.fragment.WaitingGPSFragment;
import com.velbevik.view.fragment.WaitingGpsGreenFragment;
import com.velbevik.view.fragment.transport.TransportModeOptionsFragment;

import static com.velbevik.tools.AppPreferences.getInstance;
import static com.velbevik.tools.AppUtils.getColorValue;
import static com.velbevik.tools.AppUtils.logThrowable;

@SuppressLint("StaticFieldLeak")
public class RouteUserDialog extends LocationPermissionFragment implements View.OnClickListener, BaseDialog.DialogListener, TransportModeOptionsFragment.TransportModeListener {

	/**
	 * Enabled only when hasPrevious is true.
	 */
	protected View previousPoiButton;
	/**
	 * Map bounds, null until the background load completes; routing branches test containsPoint on
	 * it to choose between in-app routing and the outside-bounds message.
	 */
	protected BoundingBox routeHelper;
	/**
	 * Latest distinct fix received in onLocationResult; GpsButtonClickListener also reads it.
	 */
	protected Location lastLocation;
	/**
	 * Package-private so GpsButtonClickListener can enable and disable it.
	 */
	OnClickWhenDisableButton currentLocationButton;
	WaitingGPSFragment gpsFragment;
	boolean routeReady = false;
	private ContextType mode;
	private Poi previousPoi, endPoi, accommodation;
	/**
	 * Each id is -1 when its argument is missing.
	 */
	private int endLocationId, previousLocationId, currentSubject;
	/**
	 * While true, routeFromLocation and the current-location click both do nothing.
	 */
	private boolean showPreviousButton, showAccoButton, hasPrevious, locationPending = false;

	public RouteUserDialog() {
		// Required empty public constructor
	}

	/**
	 * Any dialog already shown under this class's name tag is dismissed first, and the new one
	 * reuses that tag.
	 */
	public static void show(FragmentManager fragmentManager, Bundle args) {
		BaseDialog.dismissTag(fragmentManager, RouteUserDialog.class.getName());
		final RouteUserDialog dialog = new RouteUserDialog();
		dialog.setArguments(args);
		dialog.show(fragmentManager, RouteUserDialog.class.getName());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_route_user_activity, container, false);
	}

	@Override
	public void onViewCreated(View rootView, Bundle savedInstanceState) {
		super.onViewCreated(rootView, savedInstanceState);
		final FragmentManager fragmentManager = getChildFragmentManager();
		// The tag lookup stops a second mode fragment from being added when the child fragment
		// manager already holds one, such as after re-creation.
		if (fragmentManager.findFragmentByTag("route_mode_container") == null) {
			TransportModeOptionsFragment modesFragment = new TransportModeOptionsFragment();
			fragmentManager.beginTransaction().add(R.id.routeModeContainer, modesFragment, "route_mode_container").commit();
		}
		// An existing GPS child is reused by tag before a new WaitingGpsGreenFragment is added.
		if (gpsFragment == null) {
			gpsFragment = (WaitingGPSFragment) fragmentManager.findFragmentByTag("gps_container");
			if (gpsFragment == null) {
				gpsFragment = new WaitingGpsGreenFragment();
				fragmentManager.beginTransaction().add(R.id.gpsContainer, gpsFragment, "gps_container").commit();
			}
		}
		currentLocationButton = rootView.findViewById(R.id.currentLocationBtn);
		// Code 3992 is not the button id, so its result only refreshes lastLocation and the
		// arrival colour, without routing.
		requestCurrentLocation(3992, false);

		if (!AppState.getState(getContext()).featureC) {
			rootView.findViewById(R.id.transPortInfoRow).setVisibility(View.GONE);
		}
		currentLocationButton.setOnClickListener(this);
		AppState.isTestMode();
		// Enabled only with permission and a fix already held; otherwise clicks go through
		// GpsButtonClickListener, attached below as the enable checker.
		if (AppUtils.hasLocationPermission(getContext()) && (lastLocation != null)) {
			currentLocationButton.setEnabled(true);
		} else {
			currentLocationButton.setEnabled(false);
		}
		currentLocationButton.setOnClickWhenEnabledListener(new GpsButtonClickListener(this));
		rootView.findViewById(R.id.locateOnMapTR).setOnClickListener(this);
		previousPoiButton = rootView.findViewById(R.id.previousPoiBtn);
		previousPoiButton.setEnabled(hasPrevious);
		rootView.findViewById(R.id.previousTR).setVisibility(showPreviousButton ? View.VISIBLE : View.GONE);
		rootView.findViewById(R.id.tableRow5Sep).setVisibility(showPreviousButton ? View.VISIBLE : View.GONE);
		previousPoiButton.setOnClickListener(this);
		rootView.findViewById(R.id.yourAccoBtn).setOnClickListener(this);
		// Hidden until the background result reports a valid accommodation.
		rootView.findViewById(R.id.yourAccommodationTR).setVisibility(View.GONE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle arguments = getArguments();
		if (arguments != null) {
			previousLocationId = arguments.getInt("previous_location_id", -1);
			showPreviousButton = arguments.getBoolean("show_previous_btn", false);
			// For example, show_previous_btn true with previous_location_id 12 gives true; with
			// the default -1 it gives false.
			hasPrevious = showPreviousButton && previousLocationId > 0;
			currentSubject = arguments.getInt("KY_CURRENT_SUBJECT", -1);
			endLocationId = arguments.getInt("end_location_id", -1);
			showAccoButton = arguments.getBoolean("show_acco_btn", false);
			// A missing or blank key leaves mode null, and the locate-on-map row then does
			// nothing; a non-blank name must match a ContextType constant or valueOf throws.
			String modeKey = arguments.getString("MODE_KEY");
			if (!CommonUtils.isBlank(modeKey)) {
				this.mode = ContextType.valueOf(modeKey);
			}
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		new AsyncTask<Void, Void, Object[]>() {

			@Override
			protected Object[] doInBackground(Void... params) {
				return computeState();
			}

			@Override
			protected void onPostExecute(Object[] result) {
				super.onPostExecute(result);
				// The result is applied only while the activity is available and the view exists,
				// because the task can finish after the dialog is gone.
				if (RouteUserDialog.this.isActivityUnavailable() || result == null || result.length != 2)
					return;
				final View dialogView = getView();
				if (dialogView == null) return;
				boolean hasAvailableAcco = Boolean.parseBoolean(result[0].toString());
				dialogView.findViewById(R.id.yourAccoBtn).setEnabled(hasAvailableAcco);
				dialogView.findViewById(R.id.yourAccommodationTR).setVisibility(hasAvailableAcco ? View.VISIBLE : View.GONE);
				final IconTextView previousICV = dialogView.findViewById(R.id.previousITV);
				// The subject string is shown as text, rendered in the subject icon font.
				previousICV.setText(result[1].toString());
				previousICV.setTypeface(FontManager.getMtripSubjectsFont(getContext()));
			}

			// Runs off the main thread and also fills previousPoi, endPoi, routeHelper and
			// accommodation as side effects. It returns {accommodation valid, subject string}, and
			// falls back to FALSE when the feature or flag is off or an exception occurs. For
			// example, with the feature on, an accommodation with dbId 7 and endLocationId 9 gives
			// true; with dbId 9 it gives false, so the destination is not offered as its own
			// start.
			private Object[] computeState() {
				String recentSubj = "";
				try {
					// The subject is looked up only when a previous POI applies; otherwise the
					// string stays empty.
					if (hasPrevious) {
						recentSubj = SubjectItem.getSubjectDetails(TripDao.getInstance(getContext()), currentSubject).url;
					}
					previousPoi = Poi.loadById(previousLocationId, TripDao.getInstance(getContext()));
					endPoi = Poi.loadById(endLocationId, TripDao.getInstance(getContext()));
					routeHelper = BoundingBox.getCurrent(TripDao.getInstance(getContext()));
					if (AppState.getState(getContext()).featureE && showAccoButton) {
						accommodation = Poi.loadFeaturedPoi(TripDao.getInstance(getContext()));
					}
					if (!isActivityUnavailable() && AppState.getState(getContext()).featureE && showAccoButton) {
						boolean isAccoValid = accommodation != null && accommodation.i() && accommodation.dbId != endLocationId;
						return new Object[]{isAccoValid, recentSubj};
					}
				} catch (Exception e) { logThrowable(e, false); }
				return new Object[]{Boolean.FALSE, recentSubj};
			}
		}.execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		routeHelper = null;
		currentLocationButton = null;
		lastLocation = null;
		previousPoiButton = null;
		gpsFragment = null;
		mode = null;
		previousPoi = null;
		endPoi = null;
		accommodation = null;
	}

	@Override
	public final boolean canRegisterReceiver() {
		return true;
	}

	@Override
	public final void onLocationResult(int requestCode, int resultCode, Location location) {
		if (isActivityUnavailable()) return;
		// A fix equal to the stored one is ignored entirely, including a button-tagged one.
		if (GeoUtils.sameLocation(this.lastLocation, location)) {
			return;
		}
		this.lastLocation = location;
		markReady();
		// Enabled exactly when a fix is now held.
		this.currentLocationButton.setEnabled(lastLocation != null);
		// For untagged results, checkArrival runs in the background; true sets dark grey text,
		// false sets light grey, and null (after an exception) leaves the colour unchanged.
		if (resultCode != R.id.currentLocationBtn) {
			new AsyncTask<Object, Object, Boolean>() {
				@Override
				protected Boolean doInBackground(Object[] params) {
					return checkInBackground();
				}

				@Override
				protected void onPostExecute(Boolean aBoolean) {
					super.onPostExecute(aBoolean);
					if (aBoolean != null && !isActivityUnavailable()) {
						currentLocationButton.setTextColor(aBoolean ? getColorValue(getContext(), R.color.darkGreyColor) : getColorValue(getContext(), R.color.lightGreyColor));
					}
				}

				private Boolean checkInBackground() {
					try {
						final BaseMtripActivity mActivity = (BaseMtripActivity) getActivity();
						return mActivity.checkArrival(lastLocation, TripDao.getInstance(getContext()), false);
					} catch (Exception e) {
						logThrowable(e, false);
					}
					return null;
				}
			}.execute();
		}
		if (resultCode == R.id.currentLocationBtn) routeFromLocation(location);
	}

	private synchronized void markReady() {
		routeReady = true;
	}

	/**
	 * Checks run in order: the pending flag; then whether the activity reports the location
	 * available; then checkArrival. Either of the last two checks stores GPS_MODE 121120 and
	 * stops. Only after they pass is the destination tested against the bounds.
	 */
	private void routeFromLocation(Location location) {
		if (locationPending)
			return;
		if (((BaseMtripActivity) getActivity()).isLocationAvailable(location)) {
			final AppPreferences appPreferences = getInstance(getContext());
			appPreferences.putInt("GPS_MODE", 121120);
			return;
		}
		final BaseMtripActivity mActivity = (BaseMtripActivity) getActivity();
		if (!mActivity.checkArrival(location, TripDao.getInstance(getContext()), true)) {
			final AppPreferences appPreferences = getInstance(getContext());
			appPreferences.putInt("GPS_MODE", 121120);
			return;
		}
		locationPending = false;
		// Only the destination is tested against the bounds here; in bounds, the dialog closes and
		// an in-app route from the given location opens, otherwise the outside-bounds message is
		// shown with its own string id as result code.
		if (routeHelper != null && routeHelper.containsPoint(endPoi)) {
			dismiss();
			AppNavigator.openRouteToLocation(endLocationId, new org.mapsforge.core.model.GeoPoint(location), RoutageMode.ROUTAGE, getActivity(), true);
		} else {
			MessageDialog.showMessage(getChildFragmentManager(), getString(R.string.Cancel), getString(R.string.OK),
					getString(R.string.At_least_one_of_the_locations_is_outside_the_map_boundaries), getString(R.string.Do_you_want_to_show_this_location_in_the_Maps_application__), R.string.At_least_one_of_the_locations_is_outside_the_map_boundaries);
		}

	}

	@Override
	public final void onPositive(int resultCode, String tag, Object attachment) {

	}

	@Override
	public final void onNegative(final int which, String tag, Object attachment) {
		// The three codes come from this dialog's messages: the string id from the
		// current-location and map flows, 1001 from the previous-POI button, and 100 from the
		// accommodation button. With no connection, nothing is loaded.
		if (which == R.string.At_least_one_of_the_locations_is_outside_the_map_boundaries || which == 1001 || which == 100) {
			if (!((BaseMtripActivity) getActivity()).checkNetworkOrShowError(R.string.You_are_not_connected_to_the_Internet)) {
				return;
			}
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void[] params) {
					return loadInBackground();
				}

				@Override
				protected void onPostExecute(String url) {
					super.onPostExecute(url);
					// A null or blank URL keeps the dialog open.
					if (!isActivityUnavailable() && !CommonUtils.isBlank(url)) {
						dismiss();
						AppNavigator.openBrowserUrl(url, (BaseMtripActivity) getActivity());
					}
				}

				private String loadInBackground() {
					try {
						if (which == R.string.At_least_one_of_the_locations_is_outside_the_map_boundaries) {
							String urlStr;
							// This URL starts from LocationCache's fresh location, not from
							// lastLocation.
							Location loc = LocationCache.getInstance().getFreshLocation();
							urlStr = MapPoiHelper.buildRouteUrl(loc, endPoi);
							return urlStr;
						}
						if (which == 1001) {
							String travelUrl = MapPoiHelper.buildTravelUrl(previousPoi, endPoi, getContext());
							return travelUrl;
						}
						if (which == 100) {
							String travelUrl = MapPoiHelper.buildTravelUrl(accommodation, endPoi, getContext());
							return travelUrl;
						}
					} catch (Exception e) {
						logThrowable(e, false);
					}
					return null;
				}
			}.execute();
		}
	}

	@Override
	public final void onDismissed(int resultCode) {

	}

	@Override
	public final void onTransportModeSelected(int mode) {
		// Modes 1 to 3 take no action here; mode 4 requests a ride to endPoi only when the API key
		// string is non-blank and endPoi has loaded.
		if (mode == 1 || mode == 2 || mode == 3) {
		} else if (mode == 4) {
			final String uberKey = getString(R.string.uber_api_key);
			if (!CommonUtils.isBlank(uberKey)) {
				if (endPoi != null) {
					UberRideLauncher.requestRide(endPoi.g(), "", uberKey, CommonUtils.orEmpty(endPoi.name), getContext());
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Any exception in a button handler is logged rather than thrown.
		try {
			switch (v.getId()) {
				case R.id.previousPoiBtn: {
					if (previousLocationId > 0) {
						AppState.isTestMode();
						// Both the previous POI and the destination must lie inside the bounds;
						// otherwise the message uses result code 1001.
						if (routeHelper != null && routeHelper.containsPoint(previousPoi) && routeHelper.containsPoint(endPoi)) {
							AppNavigator.openRouteToPoi(endLocationId, previousLocationId, RoutageMode.ROUTAGE, getActivity());
							dismiss();
						} else {
							MessageDialog.showMessage(getChildFragmentManager(), getString(R.string.Cancel), getString(R.string.OK),
									getString(R.string.At_least_one_of_the_locations_is_outside_the_map_boundaries), getString(R.string.Do_you_want_to_show_this_location_in_the_Maps_application__), 1001);
						}
					}
					break;
				}
				case R.id.currentLocationBtn: {
					AppState.isTestMode();
					// Without a fix, the location service is started with the button id, so its
					// result routes through onLocationResult; with a fix, GPS_MODE is set to 2 and
					// routing runs at once.
					if (!locationPending) {
						final AppPreferences appPreferences = getInstance(getContext());
						appPreferences.putBoolean("TEHTHRT", true);
						if (lastLocation == null) {
							LocationService.startLocationService((BaseMtripActivity) getActivity(), true, R.id.currentLocationBtn);
						} else {
							appPreferences.putInt("GPS_MODE", 2);
							routeFromLocation(lastLocation);
						}
					}
					break;
				}
				case R.id.locateOnMapTR: {
					// With mode null, the click does nothing.
					if (mode != null)
						switch (mode) {
							case POI_DETAIL:
								if (endPoi != null) {
									// Without bounds, zoom and city are passed as -1; with bounds
									// the zoom is one level above maxZoom, for example 15 becomes
									// 16. The dialog closes even if endPoi is null.
									AppNavigator.openRouteOnMap(getParentFragment(), getActivity(),
											endPoi.getLatitude(), endPoi.getLongitude(), routeHelper != null ? routeHelper.maxZoom + 1 : -1, endLocationId, routeHelper != null ? routeHelper.cityId : -1, LocationSource.FOR_ROUTAGE_POI_DETAIL);
								}
								dismiss();
								break;
							case TRIP:
								// TRIP mode opens the map only when the destination is inside the
								// bounds, and otherwise shows the outside-bounds message.
								if (routeHelper != null && routeHelper.containsPoint(endPoi)) {
									AppNavigator.openRouteOnMap(getParentFragment(), getActivity(),
											endPoi.getLatitude(), endPoi.getLongitude(), routeHelper.maxZoom + 1, endPoi.dbId, routeHelper.cityId,
											LocationSource.FOR_ROUTAGE_TRIP);
									dismiss();
								}
								else {
									MessageDialog.showMessage(getChildFragmentManager(), getString(R.string.Cancel), getString(R.string.OK),
											getString(R.string.At_least_one_of_the_locations_is_outside_the_map_boundaries), getString(R.string.Do_you_want_to_show_this_location_in_the_Maps_application__), R.string.At_least_one_of_the_locations_is_outside_the_map_boundaries);
								}
								break;
						}
					break;
				}
				case R.id.yourAccoBtn: {
					AppState.isTestMode();
					// The accommodation button is enabled only after computeState has found a
					// valid accommodation; outside the bounds, the message uses result code 100.
					if (routeHelper.containsPoint(accommodation) && routeHelper.containsPoint(endPoi)) {
						dismiss();
						AppNavigator.openRouteToPoi(endLocationId, accommodation.dbId, RoutageMode.ROUTAGE, getActivity());
					} else {
						MessageDialog.showMessage(getChildFragmentManager(), getString(R.string.Cancel), getString(R.string.OK),
								getString(R.string.At_least_one_of_the_locations_is_outside_the_map_boundaries), getString(R.string.Do_you_want_to_show_this_location_in_the_Maps_application__), 100);

					}
					break;
				}
			}
		} catch (Exception e) { logThrowable(e, false); }
	}

}
