/*
 * Checks in the background whether any voyage is stored, then opens the voyage loader. With no
 * stored voyage, the loader opens only when the network check passes; otherwise that check shows
 * an offline error.
 */
package com.velbevik.view.datepicker;

import android.os.AsyncTask;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.dao.TripDao;
import com.velbevik.model.VoyageQueries;
import com.velbevik.view.BaseMtripActivity;

final class GuidesCheckTask extends AsyncTask {
    final BaseMtripActivity activity;

    GuidesCheckTask(BaseMtripActivity baseMtripActivity) {
        this.activity = baseMtripActivity;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return loadGuideState();
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean hasVoyage = (Boolean) result;
        super.onPostExecute(hasVoyage);
        BaseMtripActivity baseMtripActivity = this.activity;
        // Short-circuit: the network check, and its error message, runs only when no voyage
        // exists.
        if (baseMtripActivity != null && !baseMtripActivity.isFinishing() && (hasVoyage || this.activity.checkNetworkOrShowError(R.string.You_are_not_connected_to_the_Internet___Please_connect_to_the_Internet_before_downloading_your_guides))) {
            AppNavigator.openLoadVoyage(this.activity, false);
        }
    }

    private Boolean loadGuideState() {
        try {
            return VoyageQueries.hasAnyVoyage(TripDao.getInstance(this.activity.getApplicationContext()));
        } catch (Exception e) {
            // Any query failure counts as no voyage, so the network check then decides.
            return false;
        }
    }
}
