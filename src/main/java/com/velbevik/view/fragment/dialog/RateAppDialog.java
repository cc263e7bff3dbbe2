/*
 * Dialog fragment that asks the user to rate the app. Each of its three buttons is wired to its
 * own listener, which records the choice in preferences and dismisses this dialog. It reuses the
 * location-permission base class but opts out of its receiver and ignores location results.
 */
package com.velbevik.view.fragment.dialog;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ar.gob.buenosaires.baturismo.R;

public class RateAppDialog extends LocationPermissionFragment{

    @Override
    public boolean canRegisterReceiver(){
        return false;
    }

    @Override
    public void onLocationResult(int updated, int unavailable, Location location){
        // Not needed.
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        final View convertView = inflater.inflate(R.layout.rate_mtrip_guide_activity, container);
        convertView.findViewById(R.id.yesRateItBtn).setOnClickListener(new RateItListener(this));
        convertView.findViewById(R.id.remindMeLaterBtn).setOnClickListener(new RemindLaterListener(this));
        // Each listener gets this dialog so it can read its context and activity and dismiss it.
        convertView.findViewById(R.id.dontAskAgainBtn).setOnClickListener(new DontAskAgainListener(this));
        return convertView;
    }

    public static void showRateDialog(FragmentManager fm){
        final FragmentTransaction ft = fm.beginTransaction();
        // A fragment already under the class-name tag is removed in its own transaction before the
        // new dialog is shown with that same tag. This keeps a single rate dialog in the fragment
        // manager.
        final Fragment prev = fm.findFragmentByTag(RateAppDialog.class.toString());
        if(prev != null){
            ft.remove(prev);
        }
        ft.commit();
        RateAppDialog fragment = new RateAppDialog();
        fragment.show(fm, RateAppDialog.class.toString());
    }
   
}
