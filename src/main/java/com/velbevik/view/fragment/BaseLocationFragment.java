/*
 * Listens, while the fragment is resumed, for local broadcasts on one fixed action and turns each
 * one into a call to the abstract onLocationResult with a key, a request code and an optional
 * location. Broadcasts that need a resolution carry a Play services ConnectionResult or Status, or
 * have fbMode set to RESULT_RESOLUTION. Only WaitingGPSFragment and BaseMapFragment subclasses act
 * on them: they start the resolution with request code 55 or send an error email, then report -1
 * with no location. Other subclasses drop them. The receiver is registered in onResume and
 * unregistered in onPause, so broadcasts reach onLocationResult only between those two calls.
 */
package com.velbevik.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.velbevik.AppNavigator;
import com.velbevik.dao.services.LocationService;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.fragment.map.BaseMapFragment;

/**
 * Base fragment that receives location broadcasts and forwards them to {@link #onLocationResult}
 */
public abstract class BaseLocationFragment extends MtripBaseFragment {



    /**
     * key is the fbMode extra, or -1 after a resolution. requestCode is the
     * LOCATION_SERVICE_REQUEST_CODE extra, or -1. loc is null unless the payload was a Location,
     * and a null intent reports (-1, -1, null).
     */
    public abstract void onLocationResult(int key, int requestCode, Location loc);


    /**
     * The single action matched by locationReceiver. It is nulled in onDestroy, after the last
     * onPause has unregistered the receiver.
     */
    private IntentFilter intentFilter = new IntentFilter("ba4.ar.gob.buenosaires.baturismo");

    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent == null) {
                    onLocationResult(-1, -1, null);
                } else {
                    new StringBuilder("BaseLocationFragment: starting dealing with BroadcastReceiver in BaseLocationFragment ").append(intent.getIntExtra("fbMode", -1));
                    AppUtils.logDebug();
                    // Returns before reading extras once the host activity is gone, because the
                    // resolution branches cast and use getActivity().
                    if (isActivityGone()) {
                        return;
                    }
                    Location location = null;
                    int requestCode = -1;
                    // The payload under BRODCAST_INFO_INTENT picks the branch: a Location, a
                    // ConnectionResult, a Status, or nothing.
                    Parcelable parcelable = intent.getParcelableExtra("BRODCAST_INFO_INTENT");
                    int resultCode;
                    // RESULT_RESOLUTION marks a location-monitoring broadcast. Like a
                    // ConnectionResult or Status payload, it needs the user to resolve something.
                    boolean isLocationMonitored = intent.getIntExtra("fbMode", -1) == LocationService.RESULT_RESOLUTION;
                    boolean needsResolution = isLocationMonitored || parcelable instanceof ConnectionResult || parcelable instanceof Status;
                    // Only WaitingGPSFragment and BaseMapFragment handle resolutions, so a
                    // resolution is started or reported once rather than by every listening
                    // fragment.
                    if (needsResolution && (BaseLocationFragment.this instanceof WaitingGPSFragment || BaseLocationFragment.this instanceof BaseMapFragment)) {
                        // A RESULT_RESOLUTION broadcast with no payload has nothing to resolve, so
                        // it reports nothing at all.
                        if (parcelable == null) {
                            return;
                        }
                        if (parcelable instanceof ConnectionResult) {
                            ConnectionResult result = ((ConnectionResult) parcelable);
                            if (result.hasResolution()) {
                                // The activity gets 55 back as the request code in
                                // onActivityResult once the user finishes the resolution.
                                result.startResolutionForResult(getActivity(), 55);
                            } else if (!CommonUtils.isBlank(result.getErrorMessage())) {
                                AppNavigator.sendErrorEmail((BaseMtripActivity)getActivity(), result.getErrorMessage());
                            } else {
                                AppNavigator.sendErrorEmail((BaseMtripActivity)getActivity(), parcelable.toString());
                            }
                        } else if (parcelable instanceof Status) {
                            Status result = ((Status) parcelable);
                            if (result.hasResolution()) {
                                ((Status) parcelable).startResolutionForResult(getActivity(), 55);
                            } else if (!CommonUtils.isBlank(result.getStatusMessage())) {
                                AppNavigator.sendErrorEmail((BaseMtripActivity)getActivity(), result.getStatusMessage());
                            } else {
                                AppNavigator.sendErrorEmail((BaseMtripActivity)getActivity(), parcelable.toString());
                            }
                        }
                        // After any resolution attempt the subclass gets key -1, requestCode -1
                        // and a null location.
                        resultCode = -1;
                    } else if (needsResolution) {
                        // Fragments other than the two above ignore resolution broadcasts without
                        // calling onLocationResult.
                        return;
                    } else {
                        // Plain results pass fbMode through as the key, for example
                        // RESULT_LOCATION together with its Location payload.
                        resultCode = intent.getIntExtra("fbMode", -1);
                        requestCode = intent.getIntExtra("LOCATION_SERVICE_REQUEST_CODE", -1);
                        if (parcelable instanceof Location) {
                            location = (Location) parcelable;
                        }
                    }
                    onLocationResult(resultCode, requestCode, location);
                }
            } catch (Exception e) {
                // An exception from a subclass's onLocationResult or from a resolution call is
                // logged here instead of escaping onReceive.
                AppUtils.logThrowable(e, false);
            }
        }
    };

    @Override
    public void onResume() {
        // Registering here, paired with the unregister in onPause, keeps a paused fragment from
        // handling location broadcasts.
        super.onResume();
        // Register to receive intent broadcasts for this fragment

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(locationReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(locationReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        intentFilter = null;
        locationReceiver = null;
    }

    /**
     *
     * @param failNotifications shows alert messages on location fail notifications
     */
    public final void ensureLocationEnabled(boolean failNotifications){
        LocationService.ensureLocationEnabled((BaseMtripActivity)getActivity(), failNotifications, 3992);
    }



}
