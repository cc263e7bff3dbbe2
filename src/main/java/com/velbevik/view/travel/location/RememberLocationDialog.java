/*
 * Dialog whose whole view, on tap, runs RememberLocationClickListener's permission and GPS checks.
 * It inherits permission handling from LocationPermissionFragment, ignores location results and
 * registers no receiver.
 */
package com.velbevik.view.travel.location;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.view.fragment.dialog.BaseDialog;
import com.velbevik.view.fragment.dialog.LocationPermissionFragment;

public class RememberLocationDialog extends LocationPermissionFragment {


    /**
     * Dismisses any dialog already shown under this class's name before showing a new one, so this
     * path never stacks two.
     */
    public static void display(FragmentManager manager) {
        String dialogTag = RememberLocationDialog.class.getName();
        BaseDialog.dismissTag(manager, dialogTag);
        new RememberLocationDialog().show(manager, dialogTag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.remenber_ship_location_dialog, container, false);
    }


    /**
     * Intentionally empty: location results are not used by this dialog.
     */
    @Override
    public final void onLocationResult(int trackingOption, int resultCode, Location location) {

    }

    @Override
    public final boolean canRegisterReceiver() {
        // Returning false tells the base fragment not to register a receiver for this dialog.
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The click listener is on the root view, so a tap anywhere in the dialog starts the
        // checks.
        view.setOnClickListener(new RememberLocationClickListener(this));
    }
}
