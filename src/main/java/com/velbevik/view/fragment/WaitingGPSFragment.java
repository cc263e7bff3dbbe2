/*
 * Drives the center-on-position button through three GPS modes stored in activityData under
 * GPS_MODE: 121120, which is the default, 43411 and 2. Clicks cycle the mode and call
 * requestLocation. That method checks permission, reads the location cache and asks
 * LocationService to enable location, and the broadcast results come back through
 * onLocationResult. While a fix is pending, locationPending is true and a RepeatingTask alternates
 * the button's two glyphs. applyMode sets the glyph and text color for the mode. Permission
 * results, the settings dialog and the system settings screen all lead back into requestLocation.
 */
package com.velbevik.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.services.LocationService;
import com.velbevik.location.LocationCache;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.RepeatingTask;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.fragment.dialog.BaseDialog;
import com.velbevik.view.fragment.dialog.LocationPermissionFragment;

/**
 * Fragment with the center-on-position button, which blinks while a GPS fix is awaited
 */
public class WaitingGPSFragment extends BaseLocationFragment implements BaseDialog.DialogListener {
    public static int defaultMode;
    /**
     * Each run shows the other glyph and flips toggled, so the button alternates while the task
     * runs. Only setBlinking starts or stops it.
     */
    private RepeatingTask blinkScheduler = new RepeatingTask(new Runnable() {
        boolean toggled = false;
        @Override
        public void run() {
            if (isActivityGone()) {
                return;
            }
            if (toggled) {
                showSecondIcon();
            } else {
                showFirstIcon();
            }
            toggled = !toggled;
        }
    });

    public static boolean isLocationAvailable(){
        return false;
    }

    /**
     * True while a fix is awaited; it mirrors whether blinkScheduler is running. It makes
     * requestLocation return early, so repeated clicks do not restart a pending request.
     */
    private boolean locationPending = false;

    TextView centerPositionView;

    private TextView secondaryView;
    private ColorStateList grayTextColor;
    private ColorStateList blueTextColor;

    /**
     * A subclass layout must contain the TextView centerInUserPosisionIV. focusOnMapBtn is
     * optional.
     */
    protected int getLayoutId() {
        return R.layout.gps_waiting_navigation_on_map;
    }

    /**
     * Listener notified when the focus-on-map button is used
     */

    public interface GpsModeListener {
        void onGpsModeChanged(int mode);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final Context context = getContext();
        // Restores the saved mode, defaulting to 121120.
        int mode = activityData.getInt("GPS_MODE", 121120);
        this.centerPositionView = (TextView) view.findViewById(R.id.centerInUserPosisionIV);
        View focusOnMapBtn = view.findViewById(R.id.focusOnMapBtn);
        if (focusOnMapBtn != null){
            AppState.isTestMode();
            // The focus-on-map button is shown and wired only when online.
            if (isOnline()) {
                focusOnMapBtn.setVisibility(View.VISIBLE);
                focusOnMapBtn.setOnClickListener(new WaitingGpsContextClickListener(this, context));
            } else {
                focusOnMapBtn.setVisibility(View.GONE);
            }
        }
        centerPositionView.setOnClickListener(new WaitingGpsClickListener(this));
        applyMode(mode);
        // A fresh cached fix means nothing is pending, so blinking is stopped.
        if ( LocationCache.getInstance().getFreshLocation() != null) {
            setBlinking(false);
        }
    }

    /** The focus-on-map button: leaves the follow mode and tells the host. */
    void onFocusOnMapClick(final Context context) {
        // Mode 2 drops to 43411, and other modes stay as they are.
        if (activityData.getInt("GPS_MODE", 121120) == 2) {
            activityData.putInt("GPS_MODE", 43411);
            applyMode(43411);
        }
        if (centerPositionView != null) {
            centerPositionView.setTextColor(AppUtils.getColorStateList(context, R.drawable._txt_icon_dark_gray_color));
        }
        // The parent fragment is preferred as the listener over the activity; it is told mode 4.
        if (getParentFragment() instanceof GpsModeListener) {
            ((GpsModeListener) getParentFragment()).onGpsModeChanged(4);
        } else if (getActivity() instanceof GpsModeListener) {
            ((GpsModeListener) getActivity()).onGpsModeChanged(4);
        }
    }

    /** The center button cycles through the three GPS modes. */
    void onCenterClick() {
        // cycles through the three GPS modes
        int currentMode = activityData.getInt("GPS_MODE", 121120);
        // Set on every center click; onActivityCreated sets it back to false.
        activityData.putBoolean("TEHTHRT", true);
        // The cycle runs 121120 to 43411 to 2 and back to 121120, and an unknown mode also goes to
        // 43411. For example, 43411 becomes 2 and a request follows, while 2 becomes 121120 with
        // no request.
        int newMode = 43411;
        if (currentMode == 2) {
            newMode = 121120;
        } else if (currentMode == 43411) {
            newMode = 2;
        }
        activityData.putInt("GPS_MODE", newMode);
        applyMode(newMode);
        if (newMode != 121120) {
            requestLocation(false, newMode);
        }
    }

    /**
     * Turns each key into blinking on or off, then reapplies the stored mode so the glyph and
     * color match it. For mode 121120, applyMode's default branch stops blinking again.
     */
    @Override
    public final void onLocationResult(final int key, int requestCode, Location location) {
        try {
            getContext();
            if (isActivityGone()) {
                return;
            }
            int mode = activityData.getInt("GPS_MODE", 121120);
            switch (key) {
                case LocationService.RESULT_LOCATION:
                    if (location != null){//got location
                        setBlinking(false);
                    } else {
                        // With no location yet, blinking continues only in modes 43411 and 2.
                        setBlinking( mode == 43411 || mode == 2 ? true : false);
                    }
                    break;
                case LocationService.RESULT_STOPPED:
                    setBlinking(false);
                    break;
                // Stops blinking, as RESULT_STOPPED does.
                case 125325234:
                    setBlinking(false);
                    break;
                case LocationService.RESULT_FAILED:
                    // For failures the request code decides. 121120 and 39924, the startup code,
                    // stop blinking, and other codes outside 43411 and 2 leave it unchanged. 43411
                    // and 2 keep blinking only when there is no location and the activity reports
                    // none available.
                    if (requestCode != 43411 && requestCode != 2){
                        if (requestCode == 121120 || requestCode == 39924){
                            setBlinking(false);
                        }
                    } else {
                        boolean failedLocation = !((BaseMtripActivity)getActivity()).isLocationAvailable(location);
                        setBlinking(location == null && failedLocation);
                    }
                    break;
                default:
                    // Any other key starts blinking, including the -1 reported after a resolution.
                    setBlinking(true);
                    break;
            }
            applyMode(mode);
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activityData.putBoolean("TEHTHRT",false);

        // The startup request uses hide true, so it starts no blinking and shows no dialogs from
        // here.
        requestLocation(true, 39924);
    }

    /**
     * The shared entry for every location request. hide suppresses blinking and dialogs here, and
     * !hide is passed on to checkLocationPermission, checkArrival and ensureLocationEnabled.
     */
    public final void requestLocation(boolean hide, int requestCode) {
        int result = checkLocationPermission(!hide);
        // STATE_PERMISSION_ON_GOING and STATE_PERMISSION_REFUSED come from checkLocationPermission.
        // Both reset the mode, and only STATE_PERMISSION_REFUSED shows the settings prompt, and
        // only for requests the user made.
        if (result == STATE_PERMISSION_ON_GOING) {
            resetGpsMode();
        } else if (result == LocationPermissionFragment.STATE_PERMISSION_REFUSED) {
            resetGpsMode();
            if (!hide) {
                AppNavigator.showDialogWithTitle(getActivity().getSupportFragmentManager(), getString(R.string.Cancel), getString(R.string.Settings), getString(R.string.Please_turn_on__Location__under_permissions_for_STRING_app__, getString(R.string.app_icone_name)), 1445, null);
            }
        } else if (AppUtils.hasLocationPermission(getContext())) {

            // A pending request is not repeated, because the blinking already shows it.
            if (locationPending){
                return;
            }

            if (!hide) {
                setBlinking(true);
            }
            Location location = LocationCache.getInstance().getFreshLocation();
            if (location != null) {
                // With a fresh cached fix, checkArrival decides: when it returns false, the mode
                // goes back to 121120.
                if ( ! ((BaseMtripActivity)getActivity()).checkArrival(location, TripDao.getInstance(getContext()), !hide)) {
                    resetGpsMode();
                } 
            }
            // LocationService gets 434121 in place of 43411; every other code, including 2 and
            // 39924, passes unchanged.
            int lastRequestId = requestCode != 43411 ? requestCode : 434121;
            LocationService.ensureLocationEnabled((BaseMtripActivity)getActivity(), !hide, lastRequestId);
        } else {
            // Without permission, and when the state is neither on going nor refused, the mode is
            // reset. For user requests a GPS-settings dialog is shown, and onNegative for that
            // dialog opens the system location settings.
            resetGpsMode();
            if (!hide) {
                AppNavigator.showDialogWithTitle(getChildFragmentManager(), getString(R.string.Cancel), getString(R.string.Settings), getString(R.string.We_are_not_able_to_locate_your_position__Please_check_your_GPS_settings), R.string.We_are_not_able_to_locate_your_position__Please_check_your_GPS_settings, null);
            }
        }
    }

    private void resetGpsMode() {
        activityData.putInt("GPS_MODE", 121120);
        applyMode(121120);
    }


    /** Handling blinking timer */

    private void setBlinking(boolean value) {
        // After onDestroy the scheduler is null, so late results change nothing.
        if (this.blinkScheduler == null) {
            return;
        }
        this.locationPending = value;
        if (this.locationPending) {
            blinkScheduler.start();
        } else {
            blinkScheduler.stop();
        }
    }


    /**
     * Updates the icon and text color of the center button for the given GPS mode.
     */
    private void applyMode(int mode) {
        // 43411 shows the first glyph in gray and 2 shows it in blue. Any other mode stops
        // blinking and shows the second glyph in gray.
        switch (mode) {
            case 43411 :
                showFirstIcon();
                // The colors are loaded in onCreate and cleared in onDestroy, hence the null
                // checks.
                if (centerPositionView != null && getGrayTextColor() != null) {
                    centerPositionView.setTextColor(getGrayTextColor());
                }
                break;
            case 2:
                showFirstIcon();
                if (centerPositionView != null && blueTextColor != null) {
                    centerPositionView.setTextColor(blueTextColor);
                }
                break;
            default:
                setBlinking(false);
                showSecondIcon();
                if (centerPositionView != null && getGrayTextColor() != null) {
                    centerPositionView.setTextColor(getGrayTextColor());
                }
                break;
        }
    }



    public final void showFirstIcon(){
        if (centerPositionView == null){
            return;
        }
        centerPositionView.setText("È");
    }


    public ColorStateList getGrayTextColor() {
        return grayTextColor;
    }

    public final void showSecondIcon(){
        if (centerPositionView == null){
            return;
        }
        centerPositionView.setText("Í");
    }


    @Override
    public final void onNegative(int requestCode, String title, Object data) {
        if (requestCode== R.string.We_are_not_able_to_locate_your_position__Please_check_your_GPS_settings) {
            // For the GPS-settings dialog this opens the system location settings, which return
            // with code 115.
            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 115);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from settings, the request is retried as a user request with code -1, so dialogs
        // and blinking are allowed.
        if (requestCode ==115){
            requestLocation(false, -1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant switches to mode 43411 and requests again. A denial shows the
        // permission-settings dialog with id 1445.
        if (requestCode == 51 || requestCode == 5151) {
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                activityData.putInt("GPS_MODE", 43411);
                requestLocation(false, 43411);
            } else {
                ((BaseMtripActivity)getActivity()).showDialog(getString(R.string.Cancel), getString(R.string.Settings), getString(R.string.Please_turn_on__Location__under_permissions_for_STRING_app__, getString(R.string.app_icone_name)), 1445);
            }
        }
    }

    @Override
    public final void onPositive(int requestCode, String title, Object dialogData) {
    }



    @Override
    public final void onDismissed(int id) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded here, before onViewCreated first calls applyMode.
        grayTextColor = AppUtils.getColorStateList(getContext(), R.drawable._txt_icon_dark_gray_color);
        blueTextColor = AppUtils.getColorStateList(getContext(), R.drawable._txt_icon_blue_color);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The task is stopped before it is dropped, so no further glyph flips run.
        if (blinkScheduler != null) {
            blinkScheduler.stop();
        }
        blinkScheduler = null;
        centerPositionView = null;
        grayTextColor = null;
        blueTextColor = null;
        secondaryView = null;

    }



}
