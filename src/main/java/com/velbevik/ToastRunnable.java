/*
 * Wraps the generic error toast in a Runnable, so code running off the UI thread can hand it to a
 * handler or runOnUiThread. The activity is held until the toast runs.
 */
package com.velbevik;

import android.app.Activity;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.tools.TravelGuideUtils;

/**
 * Shows the generic error toast on the activity; posted to the UI thread.
 */
final class ToastRunnable implements Runnable {

    private final Activity activity;

    ToastRunnable(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        TravelGuideUtils.showMessageToast(activity, R.string.An_error_has_occured__please_try_later);
    }
}
