/*
 * Asks the local trip database, off the UI thread, whether the ride option is available, and
 * reveals the dialog's ride button only when the answer is true.
 */
package com.velbevik.view.fragment.travel;

import android.os.AsyncTask;
import android.view.View;

import com.velbevik.dao.TripDao;
import com.velbevik.model.VoyageQueries;

final class UberAvailabilityTask extends AsyncTask {
    final TransportDetailDialog fragment;
    final View uberButton;

    UberAvailabilityTask(TransportDetailDialog fragment, View uberButton) {
        this.fragment = fragment;
        this.uberButton = uberButton;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return checkUberAvailable();
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean available = (Boolean) result;
        super.onPostExecute(available);
        // A null or false result leaves the button hidden. A closed dialog is not touched.
        if (available != null && !fragment.isFragmentGone()) {
            if (available) {
                uberButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs on the background thread. Any exception is swallowed and reported as false, so a
     * database failure simply keeps the button hidden.
     */
    Boolean checkUberAvailable() {
        try {
            return VoyageQueries.getMainHasUber(TripDao.getInstance(fragment.getContext()));
        } catch (Exception ignore) {

        }
        return false;
    }
}
