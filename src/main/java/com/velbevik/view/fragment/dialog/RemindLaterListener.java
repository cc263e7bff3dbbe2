/*
 * Handles the rating dialog's postpone button. It logs the choice, sends a Rating_MAYBE tracking
 * event, then sets REMIND_ME_LATER and resets COUNTER to zero before dismissing. DONT_ASK_AGAIN
 * and ALREADY_VOTED are left untouched, so later checks of those flags are unaffected.
 */
package com.velbevik.view.fragment.dialog;

import android.view.View;

import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.EventParamsBuilder;
import com.velbevik.tools.TrackingHelper;

final class RemindLaterListener implements View.OnClickListener{

    private final RateAppDialog dialog;

    public RemindLaterListener(RateAppDialog dialog){
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v){
        AnalyticsLogger.logUserAction("rate the app later");
        dialog.getContext();
        new EventParamsBuilder().putString("action", "app_rating").putString("value", "later");
        TrackingHelper.sendEvent("Rating_request",
                                 "Rating_MAYBE",
                                 "",
                                 false,
                                 false, 
                                 dialog.getContext());
        final AppPreferences prefs = AppPreferences.getInstance(dialog.getContext());
        prefs.putBoolean("REMIND_ME_LATER",true);
        // This is the same reset as the accept path, so both choices start COUNTER from zero.
        prefs.putInt("COUNTER", 0);
        dialog.dismiss();
    }
}
