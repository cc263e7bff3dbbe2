/*
 * Lets the user choose a starting point in one of three ways: the current location, the
 * accommodation (the featured POI) or a spot picked on the map. Each choice is reported to a
 * StartingPointListener, the parent fragment first and then the activity, and the dialog then
 * dismisses. The location field is filled from the location cache when the view is created and
 * after that by onLocationResult. It is shared with ButtonEnableListener, which reads both
 * location and currentLocationButton when the disabled button is tapped. A background task decides
 * whether the accommodation row is shown. onPositive handles follow-up dialog results and opens
 * the end location, a route or directions, using the location ids taken from the arguments.
 */
package com.velbevik.view.fragment.dialog;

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
import com.velbevik.model.Poi;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.GeoUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.component.OnClickWhenDisableButton;
import com.velbevik.view.fragment.WaitingGpsGreenFragment;

/**
 * Dialog to choose between current location, accommodation or selecting location from Map.
 */
public class StartingPointDialog extends LocationPermissionFragment implements View.OnClickListener, BaseDialog.DialogListener {
    /**
     * Show dialog in parent activity.
     *
     * @param fManager FragmentManager from parent activity
     */
    public static void open(FragmentManager fManager) {
        final StartingPointDialog jobPopup = new StartingPointDialog();
        final Bundle arguments = new Bundle();
        // The bundle is empty, so onCreate reads -1 for both location ids when the dialog is
        // opened this way.
        jobPopup.setArguments(arguments);
        jobPopup.show(fManager, StartingPointDialog.class.toString());
    }

    /**
     * Accessed only through the synchronized accessors below, so reads and writes lock on the
     * dialog instance.
     */
    private boolean locationReceived = false;
    /**
     * Package-private so ButtonEnableListener can enable and disable it.
     */
    OnClickWhenDisableButton currentLocationButton;
    /**
     * Null until a fix arrives; ButtonEnableListener reads it directly.
     */
    protected Location location;
    private View yourAccommodationButton;
    private View yourAccommodationRow;
    private View locateOnMapRow;
    /**
     * Id of the end location
     */
    private int endLocationId;
    /**
     * Id of the previous location
     */
    private int previousLocationId;

    private synchronized boolean isLocationReceived() {
        return locationReceived;
    }

    private synchronized void markLocationReceived() {
        locationReceived = true;
    }

    @Override
    public final boolean canRegisterReceiver() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        if (args != null) {
            // -1 is used when the caller supplied no id.
            endLocationId = args.getInt("end_location_id", -1);
            previousLocationId = args.getInt("previous_location_id", -1);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LocationService.ensureLocationEnabled((BaseMtripActivity) getActivity(), true, R.id.currentLocationBtn);
        new AsyncTask<Void, Void, Object[]>() {
            @Override
            protected final Object[] doInBackground(final Void... params) {
                // When featureE is off, the accommodation is treated as absent without a database
                // query.
                if (AppState.getState(getContext()).featureE) {
                    final TripDao dao = TripDao.getInstance(getContext());
                    final Poi featuredPoi = Poi.loadFeaturedPoi(dao);
                    final boolean hasAccommodation = featuredPoi != null && featuredPoi.i();
                    // Wrapped in a one-element array; onPostExecute accepts only that exact
                    // length.
                    return new Object[]{hasAccommodation};
                } else {
                    return new Object[]{Boolean.FALSE};
                }
            }

            @Override
            protected final void onPostExecute(final Object[] values) {
                super.onPostExecute(values);
                // The activity may be gone by the time the task finishes; in that case the result
                // is dropped.
                if (!isActivityUnavailable() && values != null && values.length == 1) {
                    final View view = getView();
                    if (view != null) {
                        // The value is always a Boolean here, so the string round trip gives the
                        // same value back.
                        final Boolean hasAccommodation = Boolean.valueOf(values[0].toString());
                        view.findViewById(R.id.yourAccoBtn)
                                .setEnabled(hasAccommodation);
                        // onViewCreated hides this row first, so it appears only once this task
                        // reports an accommodation.
                        view.findViewById(R.id.yourAccommodationTR)
                                .setVisibility(!hasAccommodation ? View.GONE : View.VISIBLE);
                    }
                }
            }
        }.execute();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.genius_stating_point_dialog_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final FragmentManager fManager = getChildFragmentManager();
        // The tag lookup prevents a second waiting fragment when the view is recreated while the
        // child fragment still exists.
        if (fManager.findFragmentByTag("gps_container") == null) {
            final WaitingGpsGreenFragment gpsFragment = new WaitingGpsGreenFragment();
            fManager.beginTransaction()
                    .add(R.id.gpsContainer, gpsFragment, "gps_container")
                    .commit();
        }
        currentLocationButton = (OnClickWhenDisableButton) view.findViewById(R.id.currentLocationBtn);

        // Seeds the dialog from the cache with -1 codes; once a real result has arrived, this is
        // skipped.
        if (!isLocationReceived()) {
            onLocationResult(-1, -1, LocationCache.getInstance().getFreshLocation());
        }

        currentLocationButton.setOnClickListener(this);
        // This overrides the state set by onLocationResult above: the button needs both the
        // permission and a known location.
        if ((!AppUtils.hasLocationPermission(getContext()) || location == null)) {
            currentLocationButton.setEnabled(false);
        } else {
            currentLocationButton.setEnabled(true);
        }
        // Taps on the disabled button go to ButtonEnableListener, which disables the button, asks
        // isLocationAvailable with the current location, and re-enables it only when that returns
        // false.
        currentLocationButton.setOnClickWhenEnabledListener(new ButtonEnableListener(this));

        locateOnMapRow = view.findViewById(R.id.locateOnMapTR);
        locateOnMapRow.setOnClickListener(this);

        yourAccommodationButton = view.findViewById(R.id.yourAccoBtn);
        yourAccommodationButton.setOnClickListener(this);

        yourAccommodationRow = view.findViewById(R.id.yourAccommodationTR);
        // Hidden until the background task in onActivityCreated finds an accommodation.
        yourAccommodationRow.setVisibility(View.GONE);
    }

    @Override
    public final void onDismissed(final int requestCode) {
        // nothing to do
    }

    @Override
    public final void onNegative(final int requestCode, final String tag, final Object object) {
        // nothing to do
    }

    @Override
    public final void onPositive(final int requestCode, final String tag, final Object object) {
        // The request code is a string resource id; a positive answer dismisses and opens the end
        // location alone.
        if (requestCode == R.string.At_least_one_of_the_locations_is_outside_the_map_boundaries) {
            dismiss();
            MapPoiHelper.openLocationInBackground(endLocationId, (BaseMtripActivity) getActivity());
            return;
        }
        // Dismisses first, then opens the route from the previous to the end location only when
        // the network check passes.
        if (requestCode == 1001) {
            dismiss();
            if (!((BaseMtripActivity) getActivity()).checkNetworkOrShowError(R.string.You_are_not_connected_to_the_Internet)) {
                return;
            }
            MapPoiHelper.openRouteInBackground(previousLocationId, endLocationId, (BaseMtripActivity) getActivity());
        }
        // Shows directions from the featured POI to the end POI, skipped when the end POI is not
        // found; any exception is logged.
        if (requestCode == 100) {
            dismiss();
            try {
                final Poi endPoi = Poi.loadById(endLocationId, TripDao.getInstance(getContext()));
                final Poi accommodation = Poi.loadFeaturedPoi(TripDao.getInstance(getContext()));
                if (endPoi != null) {
                    AppNavigator.showDirections(MapPoiHelper.buildTravelUrl(accommodation, endPoi, getContext()),
                            (BaseMtripActivity) getActivity());
                }
                return;
            } catch (Exception e) {
                AppUtils.logThrowable(e, false);
                return;
            }
        }
    }

    @Override
    public final void onLocationResult(final int resultRequest, final int resultCode, final Location freshLocation) {
        // Results can arrive after the activity is gone, when currentLocationButton may already be
        // null.
        if (isActivityUnavailable()) {
            return;
        }
        // A result that sameLocation considers equal to the current one changes nothing; a new one
        // also stops onViewCreated from seeding from the cache again.
        if (!GeoUtils.sameLocation(location, freshLocation)) {
            location = freshLocation;
            markLocationReceived();

            currentLocationButton.setEnabled(location != null);
            final BaseMtripActivity activity = (BaseMtripActivity) getActivity();
            // Passes false here, where onClick passes true; the text turns light grey when the
            // location does not match the trip and dark grey when it does.
            final boolean locMatchTrip = activity.checkArrival(location, TripDao.getInstance(getContext()), false);
            currentLocationButton.setTextColor(
                    !locMatchTrip ? AppUtils.getColorValue(getContext(), R.color.lightGreyColor) : AppUtils.getColorValue(getContext(), R.color.darkGreyColor));
        }
    }

    @Override
    public final void onClick(final View pView) {
        try {
            final int vId = pView.getId();
            switch (vId) {
                case R.id.currentLocationBtn:
                    // Falls back to the cache when no result has arrived yet.
                    if (null == location) {
                        location = LocationCache.getInstance().getFreshLocation();
                    }
                    // The pick goes ahead only when isLocationAvailable returns false and
                    // checkArrival, called with true, returns true.
                    if (((BaseMtripActivity) getActivity()).isLocationAvailable(location)) {
                        return;
                    }
                    if (!((BaseMtripActivity) getActivity()).checkArrival(location, TripDao.getInstance(getContext()), true)) {
                        return;
                    }
                    // The parent fragment takes priority over the activity; the dialog dismisses
                    // even when neither implements the listener.
                    if (getParentFragment() instanceof StartingPointListener) {
                        ((StartingPointListener) getParentFragment()).onLocationPicked(location);
                    } else if (getActivity() instanceof StartingPointListener) {
                        ((StartingPointListener) getActivity()).onLocationPicked(location);
                    }
                    dismiss();
                    break;
                case R.id.locateOnMapTR:
                    if (getParentFragment() instanceof StartingPointListener) {
                        final StartingPointDialog.StartingPointListener parent = (StartingPointDialog.StartingPointListener) getParentFragment();
                        parent.onLocateOnMapRequested();
                    } else if (getActivity() instanceof StartingPointListener) {
                        ((StartingPointListener) getActivity()).onLocateOnMapRequested();
                    }
                    dismiss();
                    break;
                case R.id.yourAccoBtn:
                    // The three other choices are disabled while the featured POI loads, so they
                    // cannot start a second action.
                    final AsyncTask<Void, Void, Location> task =
                            new AsyncTask<Void, Void, Location>() {
                                private Location loadCurrentAccommodationLocation() {
                                    try {
                                        final TripDao dao = TripDao.getInstance(getContext());
                                        final Poi featuredPoi = Poi.loadFeaturedPoi(dao);
                                        // A missing featured POI throws here; the exception is
                                        // caught and the task yields null.
                                        return featuredPoi.g();
                                    } catch (Exception e) {
                                        AppUtils.logThrowable(e, false);
                                        return null;
                                    }
                                }

                                @Override
                                protected void onPreExecute() {
                                    super.onPreExecute();
                                    if (locateOnMapRow != null) {
                                        locateOnMapRow.setEnabled(false);
                                    }
                                    if (yourAccommodationRow != null) {
                                        yourAccommodationRow.setEnabled(false);
                                    }
                                    if (yourAccommodationButton != null) {
                                        yourAccommodationButton.setEnabled(false);
                                    }
                                }

                                @Override
                                protected Location doInBackground(final Void... params) {
                                    return loadCurrentAccommodationLocation();
                                }

                                @Override
                                protected void onPostExecute(final Location location) {
                                    super.onPostExecute(location);
                                    try {
                                        // Listener errors are caught so the finally block below
                                        // still runs.
                                        if (getParentFragment() instanceof StartingPointDialog.StartingPointListener) {
                                            ((StartingPointDialog.StartingPointListener) getParentFragment()).onAccommodationSelected();
                                        } else if (getActivity() instanceof StartingPointDialog.StartingPointListener) {
                                            ((StartingPointDialog.StartingPointListener) getActivity()).onAccommodationSelected();
                                        }
                                    } catch (Exception e) {
                                        AppUtils.logThrowable(e, false);
                                    } finally {
                                        // The controls stay disabled and the dialog dismisses
                                        // whether or not the listener threw.
                                        if (locateOnMapRow != null) {
                                            locateOnMapRow.setEnabled(false);
                                        }
                                        if (yourAccommodationRow != null) {
                                            yourAccommodationRow.setEnabled(false);
                                        }
                                        if (yourAccommodationButton != null) {
                                            yourAccommodationButton.setEnabled(false);
                                        }
                                        dismiss();
                                    }
                                }
                            };
                    task.execute();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Any exception during click handling is logged and swallowed, so a failed action
            // leaves the dialog open.
            AppUtils.logThrowable(e, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting the views to null lets the null checks in the accommodation task skip views that
        // no longer exist.
        currentLocationButton = null;
        location = null;
        yourAccommodationButton = null;
        yourAccommodationRow = null;
        locateOnMapRow = null;
    }

    /**
     * Interface to be implemented by location picker
     */
    public interface StartingPointListener {
        /**
         * Called when the accommodation is chosen
         */
        void onAccommodationSelected();

        /**
         * Called when location is chosen
         *
         * @param location chosen location
         */
        void onLocationPicked(Location location);

        /**
         * Called when location must be picked from map
         */
        void onLocateOnMapRequested();
    }
}
