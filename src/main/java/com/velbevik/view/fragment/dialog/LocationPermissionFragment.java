/*
 * Base dialog fragment that turns runtime permission checks into integer state codes and, for
 * subclasses that opt in, relays location broadcasts from the local broadcast manager to
 * onLocationResult. The receiver is registered in onResume and unregistered in onPause, and both
 * steps are gated by canRegisterReceiver, so that method must give the same answer at both points.
 * Every permission helper goes through checkPermission. It may start a system request, and the
 * answer then arrives through this fragment's permission callback under the given request code.
 * The long row of boolean aliases all forward to isActivityUnavailable.
 */
package com.velbevik.view.fragment.dialog;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;

import com.velbevik.AppNavigator;
import com.velbevik.dao.services.LocationService;
import com.velbevik.tools.AppUtils;
import com.velbevik.view.BaseMtripActivity;

/**
 * Base of the app's dialog fragments: runtime permission checks and, when canRegisterReceiver()
 * says so, the location broadcasts forwarded to onLocationResult.
 */
public abstract class LocationPermissionFragment extends DialogFragment {

    /** Result codes of the permission checks (same values as MtripBaseFragment's). */
    public static final int STATE_PERMISSION_ON_GOING = 1140;
    /**
     * Each code is distinct. ON_GOING means a system prompt has just been started and its outcome
     * is still pending.
     */
    public static final int STATE_PERMISSION_ACCEPTED = 1147;
    public static final int STATE_PERMISSION_DENIED = 1148;
    public static final int STATE_PERMISSION_REFUSED = 1149;

    /** Request code of the contacts permission, handled in onRequestPermissionsResult. */
    private static final int REQUEST_CONTACTS = 32;

    /**
     * Only local broadcasts carrying this action reach locationReceiver.
     */
    private final IntentFilter intentFilter = new IntentFilter("ba4.ar.gob.buenosaires.baturismo");

    private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A null intent is reported as result -1 and request -1 with no location, even
                // when the activity is gone.
                if (intent == null) {
                    onLocationResult(-1, -1, null);
                    return;
                }
                if (isActivityUnavailable()) {
                    return;
                }
                // Resolution broadcasts are left to the screens' location fragments.
                Parcelable parcelable = intent.getParcelableExtra("BRODCAST_INFO_INTENT");
                // Both extras default to -1 when absent, so a missing fbMode never matches
                // RESULT_RESOLUTION through that default.
                if (intent.getIntExtra("fbMode", -1) == LocationService.RESULT_RESOLUTION
                        || parcelable instanceof com.google.android.gms.common.ConnectionResult
                        || parcelable instanceof com.google.android.gms.common.api.Status) {
                    return;
                }
                // Any parcelable that is not a Location is passed on as a null location.
                onLocationResult(intent.getIntExtra("fbMode", -1),
                        intent.getIntExtra("LOCATION_SERVICE_REQUEST_CODE", -1),
                        parcelable instanceof Location ? (Location) parcelable : null);
            } catch (Exception e) {
                // Exceptions thrown by a subclass's onLocationResult are logged and swallowed
                // here.
                AppUtils.logThrowable(e, false);
            }
        }
    };

    /** resultCode is the broadcast's fbMode, requestCode the one the service was asked with. */
    public abstract void onLocationResult(int resultCode, int requestCode, Location location);

    /** True when this dialog listens to the location broadcasts while resumed. */
    public abstract boolean canRegisterReceiver();

    @Override
    public void onResume() {
        super.onResume();
        // onPause checks this again, so a subclass should return the same value for both calls to
        // keep registration and unregistration paired.
        if (canRegisterReceiver()) {
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(locationReceiver, intentFilter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (canRegisterReceiver()) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(locationReceiver);
        }
    }

    /** True while detached or while the activity is closing. */
    public boolean isActivityUnavailable() {
        // Callers use either condition as the signal to skip work on the host's UI.
        return getActivity() == null || getActivity().isFinishing();
    }

    // The same check under the names its callers use.
    public boolean isActivityGone() { return isActivityUnavailable(); }
    public boolean isUnavailable() { return isActivityUnavailable(); }
    public boolean isInactive() { return isActivityUnavailable(); }
    public boolean isClosing() { return isActivityUnavailable(); }
    public boolean isDismissed() { return isActivityUnavailable(); }
    public boolean isDialogGone() { return isActivityUnavailable(); }
    public boolean isFragmentGone() { return isActivityUnavailable(); }
    public boolean isDetachedFromActivity() { return isActivityUnavailable(); }
    public boolean isStateLost() { return isActivityUnavailable(); }

    /** True when the activity or this fragment's view is gone. */
    public boolean isViewDestroyed() {
        return isActivityUnavailable() || getView() == null;
    }

    public boolean isUiUnavailable() { return isViewDestroyed(); }

    /**
     * Granted (or below API 23): ACCEPTED. Denied before: REFUSED, the caller offers the settings.
     * Otherwise, when request is true, the permission is asked under requestCode (ON_GOING);
     * else DENIED.
     */
    private int checkPermission(String permission, int requestCode, boolean request) {
        // Below API 23 permissions are granted at install time, so no runtime check is made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ActivityCompat.checkSelfPermission(getActivity(), permission) == PackageManager.PERMISSION_GRANTED) {
            return STATE_PERMISSION_ACCEPTED;
        }
        // Tested before any request is made, so in this state no system prompt is shown and the
        // caller decides what to offer.
        if (shouldShowRequestPermissionRationale(permission)) {
            return STATE_PERMISSION_REFUSED;
        }
        if (!request) {
            return STATE_PERMISSION_DENIED;
        }
        // This is the fragment's own requestPermissions, so the answer goes to this fragment's
        // onRequestPermissionsResult rather than the activity's.
        requestPermissions(new String[]{permission}, requestCode);
        return STATE_PERMISSION_ON_GOING;
    }

    public final int checkLocationPermission(int requestCode) {
        return checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, requestCode, true);
    }

    /**
     * Same as checkLocationPermission. The int overload means location and the boolean overload
     * means contacts.
     */
    public final int checkPermissionState(int requestCode) {
        return checkLocationPermission(requestCode);
    }

    public final int checkLocationAccess(int requestCode) {
        return checkLocationPermission(requestCode);
    }

    /** Contacts permission, asked under request code 32 when request is true. */
    public final int checkPermissionState(boolean request) {
        return checkPermission(Manifest.permission.READ_CONTACTS, REQUEST_CONTACTS, request);
    }

    /** Storage permission for the image picker, asked under AppNavigator.PICK_IMAGE. */
    public final int checkStoragePermission() {
        // Requests whenever the permission is neither granted nor under a rationale, because
        // request is fixed to true here.
        return checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, AppNavigator.PICK_IMAGE, true);
    }

    /** Asks the location service for a fix; it comes back in onLocationResult under requestCode. */
    public final void requestCurrentLocation(int requestCode, boolean failNotifications) {
        // The host activity must be a BaseMtripActivity, or this cast throws.
        LocationService.ensureLocationEnabled((BaseMtripActivity) getActivity(), failNotifications, requestCode);
    }
}
