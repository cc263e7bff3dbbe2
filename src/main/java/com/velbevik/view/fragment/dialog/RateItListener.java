/*
 * Handles the rating dialog's accept button. It first marks the user as having voted, clears the
 * reminder and resets the counter, so these hold even offline. Only when the activity reports a
 * network does it also set DONT_ASK_AGAIN, send a Rating_YES event and open the store page for
 * this package.
 */
package com.velbevik.view.fragment.dialog;

import android.content.Context;
import android.view.View;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.EventParamsBuilder;
import com.velbevik.tools.TrackingHelper;
import com.velbevik.view.BaseMtripActivity;

final class RateItListener implements View.OnClickListener{
    
    private final RateAppDialog dialog;

    public RateItListener(RateAppDialog dialog){
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v){
        AnalyticsLogger.logUserAction("rate the app now");
        final AppPreferences prefs = AppPreferences.getInstance(dialog.getContext());
        prefs.putBoolean("ALREADY_VOTED", true);
        prefs.putBoolean("REMIND_ME_LATER", false);
        prefs.putInt("COUNTER", 0);
        
        // This is cast to BaseMtripActivity below, so the dialog must be hosted by one.
        final Context baseMtripActivity = dialog.getActivity();
        // checkNetworkOrShowError decides whether to continue; the string resource is the message for the
        // offline case.
        if(((BaseMtripActivity) baseMtripActivity).checkNetworkOrShowError(R.string.You_are_not_connected_to_the_Internet)){
            prefs.putBoolean("DONT_ASK_AGAIN", true);
            dialog.getContext();
            new EventParamsBuilder().putString("action", "app_rating").putString("value", "yes");
            TrackingHelper.sendEvent("Rating_request",
                                     "Rating_YES",
                                     "",
                                     false,
                                     false, 
                                     dialog.getContext());
            
            AppNavigator.openBrowserUrl("market://details?id=" + baseMtripActivity.getPackageName(), (BaseMtripActivity) baseMtripActivity);
        }

        // Dismissal happens on both paths, so an offline user also leaves the dialog.
        dialog.dismiss();
        
    }
}
