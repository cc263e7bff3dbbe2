/*
 * Handles a click on the route dialog's current-location button while that button is disabled. It
 * first disables the button and asks the hosting activity for location permission. Depending on
 * the result, it stops, shows a settings prompt, or either checks the stored fix or requests a new
 * one. It reads and writes RouteUserDialog's package-private fields currentLocationButton,
 * lastLocation and gpsFragment. currentLocationButton is used without a null check, so the
 * dialog's view must already exist.
 */
package com.velbevik.view.fragment.dialog;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.component.OnClickWhenDisableButton;

final class GpsButtonClickListener implements OnClickWhenDisableButton.EnableChecker {

    private final RouteUserDialog dialog;

    public GpsButtonClickListener(RouteUserDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final boolean onDisabledClick() {
        // The button goes off before anything else; within this method only the
        // unavailable-location branch turns it back on.
        this.dialog.currentLocationButton.setEnabled(false);
        // Codes come from requestLocationPermission: STATE_PERMISSION_ON_GOING lets the click
        // proceed, and STATE_PERMISSION_REFUSED shows a prompt to grant location permission in
        // settings.
        int code = ((BaseMtripActivity) this.dialog.getActivity()).requestLocationPermission(true, 51);
        if (code == LocationPermissionFragment.STATE_PERMISSION_ON_GOING)
            return true;
        if (code == LocationPermissionFragment.STATE_PERMISSION_REFUSED) {
            // The prompt offers Cancel and Settings, with a message that embeds the app's display
            // name; 1445 is passed as its request code.
            AppNavigator.showDialogWithTitle(this.dialog.getActivity().getSupportFragmentManager(), this.dialog.getString(R.string.Cancel), this.dialog.getString(R.string.Settings), this.dialog.getString(R.string.Please_turn_on__Location__under_permissions_for_STRING_app__, this.dialog.getString(R.string.app_icone_name)), 1445, null);
            return true;
        }
        // With a stored fix, false is returned only when the activity reports that location as
        // unavailable, and the button is re-enabled before returning.
        if (this.dialog.lastLocation != null) {
            if (!((BaseMtripActivity) this.dialog.getActivity()).isLocationAvailable(this.dialog.lastLocation)) {
                this.dialog.currentLocationButton.setEnabled(true);
                return false;
            }
        } else if (this.dialog.gpsFragment != null)
            this.dialog.gpsFragment.requestLocation(false, R.id.currentLocationBtn);
        return true;
    }
}
