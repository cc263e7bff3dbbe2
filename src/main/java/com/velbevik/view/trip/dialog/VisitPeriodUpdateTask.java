/*
 * Stores the tapped period type on the dialog's visit in the background. It then rechecks the
 * closed marker for that period and calls onVisitRemoved on a SwitchCallback parent fragment, or
 * else on the activity. A failed write is only logged, so the marker check and the callback still
 * run.
 */
package com.velbevik.view.trip.dialog;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.velbevik.dao.TripDao;
import com.velbevik.model.Trip;
import com.velbevik.tools.AppUtils;

final class VisitPeriodUpdateTask
        extends AsyncTask<Void, Void, Void> {
    @Override
    protected Void doInBackground(Void... voids) {
        return deleteVisit();
    }//doInBackground

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        dialog.updateCloseButton(periodId);

        final Fragment parentFragment = dialog.getParentFragment();

        if (parentFragment instanceof SwitchPoiDialog.SwitchCallback)
            ((SwitchPoiDialog.SwitchCallback) parentFragment).onVisitRemoved();
        else if (dialog.getActivity() instanceof SwitchPoiDialog.SwitchCallback)
            ((SwitchPoiDialog.SwitchCallback) dialog.getActivity()).onVisitRemoved();
    }//onPostExecute

    private Void deleteVisit() {
        try {
            // The visit id comes from the dialog's KY_ID_VISIT argument, and the period from the
            // tapped button.
            Trip.setVisitPeriodType(dialog.visitId, periodId, TripDao.getInstance(dialog.getContext()));
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
        return null;
    }//deleteVisit

    final SwitchPoiDialog dialog;
    final int periodId;

    /**
     * visitPeriodId is the tapped radio button's view id, which PeriodLoadTask set to the period
     * type id.
     */
    VisitPeriodUpdateTask(SwitchPoiDialog dialog, int visitPeriodId) {
        super();
        this.dialog = dialog;
        periodId = visitPeriodId;
    }
}
