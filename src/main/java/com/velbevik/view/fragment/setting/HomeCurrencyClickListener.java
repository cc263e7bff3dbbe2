/*
 * Counts taps on the home currency title. On every ninth tap it checks a stored request counter,
 * and if the limit is not yet reached it logs the request, increments the counter and opens an
 * error-report email.
 */
package com.velbevik.view.fragment.setting;

import android.view.View;

import com.velbevik.AppNavigator;
import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.AppPreferences;
import com.velbevik.view.BaseMtripActivity;

final class HomeCurrencyClickListener implements View.OnClickListener {
    private final GeneralSettingsFragment fragment;

    public HomeCurrencyClickListener(GeneralSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {

        // Every ninth tap requests an error report, at most a few times.
        if (fragment.reportTapCount < 8) {
            fragment.reportTapCount++;
            return;
        } else {
            // With the counter reset to 0, taps 1 to 8 only count again.
            fragment.reportTapCount = 0;
            int userErrorRequest = AppPreferences.getInstance(fragment.getContext())
                    .getIntPref("userErrorRequest", 0);

            // Stored values 0 to 3 pass, so at most four reports are sent.
            if (userErrorRequest > 3) {
                // Setting -500 means 508 more taps are needed before this check runs again.
                fragment.reportTapCount = -500;
                return;
            }
            AnalyticsLogger.logReportException("User requesting report ");
            // The stored count is incremented before the email is sent.
            AppPreferences.getInstance(fragment.getContext()).putInt("userErrorRequest", ++userErrorRequest);
            AppNavigator.sendErrorEmail((BaseMtripActivity) fragment.getActivity(), "User request report");
        }
    }
}
