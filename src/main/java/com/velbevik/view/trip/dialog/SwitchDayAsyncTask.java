/*
 * Swaps the trip's current day with the day chosen in the switch dialog on a background thread,
 * then stores the new current day number. On the UI thread it confirms with a toast, reports the
 * new day through BaseDialog.reportNegativeWithData and closes the dialog, unless saving failed or
 * the activity is gone.
 */
package com.velbevik.view.trip.dialog;

import android.os.AsyncTask;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.TripDao;
import com.velbevik.model.Trip;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.fragment.dialog.BaseDialog;

final class SwitchDayAsyncTask extends AsyncTask<Void, Void, Void> {
    final SwitchDayDialog dialog;
    final int dayNumber;
    final int period;
    /**
     * Set when saveDays catches an error; onPostExecute then skips the toast, the report and the
     * dismissal.
     */
    private volatile boolean saveFailed;

    SwitchDayAsyncTask(SwitchDayDialog dialog, int dayNumber, int period) {
        this.dialog = dialog;
        this.dayNumber = dayNumber;
        this.period = period;
    }

    @Override
    protected final Void doInBackground(Void[] params) {
        return saveDays();
    }

    @Override
    protected final void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (dialog.isActivityUnavailable()) {
            return;
        }
        if (saveFailed) {
            return;
        }
        TravelGuideUtils.showNoticeToastResource(dialog.getActivity(), R.string.Your_days_have_been_switched);
        // Reports the new current day as text, "2" when the fallback swap ran; for example, day 3
        // and period 5 send "5".
        BaseDialog.reportNegativeWithData(dialog, dayNumber <= 0 || period <= 0 ? "2" : String.valueOf(period));
        dialog.dismiss();
    }

    private Void saveDays() {
        try {
            // Invalid day numbers fall back to swapping the first two days
            if (dayNumber <= 0 || period <= 0) {
                Trip.swapDayNumbers(1, 2, TripDao.getInstance(dialog.getContext()));
            } else {
                Trip.swapDayNumbers(dayNumber, period, TripDao.getInstance(dialog.getContext()));
            }
            // The target day becomes current: swapping 3 with 5 stores 5, while the fallback swap
            // of days 1 and 2 stores 2.
            Trip.updateDayNumber(TripDao.getInstance(dialog.getContext()),
                    dayNumber <= 0 || period <= 0 ? 2 : period, dialog.trip.rowId, dialog.trip.shareId);
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
            saveFailed = true;
        }
        return null;
    }
}
