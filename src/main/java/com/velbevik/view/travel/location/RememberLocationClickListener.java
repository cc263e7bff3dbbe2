/*
 * Click handling for RememberLocationDialog, gated by location permission. On each tap it checks
 * permission with request code 52. It stops while a request is pending or denied, and offers a
 * settings dialog when refused. Only after that does it check GPS.
 */
package com.velbevik.view.travel.location;

import android.content.Context;
import android.view.View;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.fragment.dialog.LocationPermissionFragment;

final class RememberLocationClickListener implements View.OnClickListener {

    private final RememberLocationDialog dialog;

    public RememberLocationClickListener(RememberLocationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // Request code 52 is passed through unchanged. Statuses STATE_PERMISSION_ON_GOING and
        // STATE_PERMISSION_DENIED end the tap with nothing else done and the dialog left open.
        final int permissionStatus = this.dialog.checkLocationPermission(52);
        if (permissionStatus == LocationPermissionFragment.STATE_PERMISSION_ON_GOING
                || permissionStatus == LocationPermissionFragment.STATE_PERMISSION_DENIED) {
            return;
        }
        // STATE_PERMISSION_REFUSED: permission refused, ask the user to enable it in the system
        // settings
        if (permissionStatus == LocationPermissionFragment.STATE_PERMISSION_REFUSED) {
            Context context = dialog.getContext();
            // Two-button dialog labelled Cancel and Settings, whose message names the app; 1445 is
            // passed through to it unchanged.
            AppNavigator.showDialogWithTitle(
                    dialog.getActivity().getSupportFragmentManager(),
                    context.getString(R.string.Cancel)
                    , context.getString(R.string.Settings)
                    , context.getString(R.string.Please_turn_on__Location__under_permissions_for_STRING_app__, context.getString(R.string.app_icone_name)),
                    1445, null);
            return;
        }
        // The dialog is dismissed only when the GPS check fails; when GPS passes, it stays open.
        if (!((BaseMtripActivity) dialog.getActivity()).checkGpsEnabled(R.string.We_are_not_able_to_locate_your_position__Please_check_your_GPS_settings)) {
            this.dialog.dismiss();
        }
    }
}
