/*
 * Loads the main travel in the background and, while the form is still attached, copies its id,
 * name and dates into the edit form.
 */
package com.velbevik.view.fragment.travel.addtravel;

import android.os.AsyncTask;

import com.velbevik.dao.TripDao;
import com.velbevik.model.VoyageQueries;
import com.velbevik.model.travel.Voyage;

import java.util.Date;

final class LoadTravelTask extends AsyncTask<Object, Object, Voyage> {

    final TravelCreateFragment fragment;

    LoadTravelTask(final TravelCreateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected final Voyage doInBackground(final Object... params) {
        return VoyageQueries.getMainTravel(TripDao.getInstance(fragment.getContext()));
    }

    @Override
    protected final void onPostExecute(final Voyage result) {
        super.onPostExecute(result);
        if (!fragment.isActivityGone() && result != null) {//be sure activity still alive
            // The status field is stored as the id that the delete task later sends.
            fragment.voyageId = result.status;
            fragment.nameField.setText(result.destination);

            final Date[] dates = result.dates;
            if (dates != null) {
                final long arrivalDate = dates[0] != null ? dates[0].getTime() : -1;
                final long returnDate = dates[1] != null ? dates[1].getTime() : -1;

                // The dates stay at the form's defaults unless both are present and positive. For
                // example, a null return date gives -1, and the seven-day default remains.
                if (arrivalDate > 0 && returnDate > 0) {
                    fragment.dateFragment.updateDates(arrivalDate, returnDate, true, fragment.getContext());
                }
            }
        }
    }
}
