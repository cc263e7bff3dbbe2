/*
 * Handles the rating dialog's decline button. It logs the choice and sends a Rating_NO tracking
 * event. It then sets DONT_ASK_AGAIN in the app preferences, opens the feedback email flow from
 * the dialog's activity and dismisses the dialog.
 */
package com.velbevik.view.fragment.dialog;

import android.view.View;

import com.velbevik.AppNavigator;
import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.EventParamsBuilder;
import com.velbevik.tools.TrackingHelper;

final class DontAskAgainListener implements View.OnClickListener{
    private final RateAppDialog dialog;

    public DontAskAgainListener(RateAppDialog dialog){
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v){
        AnalyticsLogger.logUserAction("rate the app never");
        final AppPreferences prefs = AppPreferences.getInstance(dialog.getContext());
        dialog.getContext();
        new EventParamsBuilder().putString("action", "app_rating").putString("value", "no");
        TrackingHelper.sendEvent("Rating_request",
                                 "Rating_NO",
                                 "",
                                 false,
                                 false, 
                                 dialog.getContext());
        // The flag is written before the email flow starts, so the user is not asked again even if
        // they leave the app from there.
        prefs.putBoolean("DONT_ASK_AGAIN", true);
        AppNavigator.sendFeedbackEmail(dialog.getActivity());
        // Dismissal comes last because the steps above still read the dialog's context and
        // activity.
        dialog.dismiss();
    }

}
