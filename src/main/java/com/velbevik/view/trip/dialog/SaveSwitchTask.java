/*
 * Runs once the user confirms the delete question. In the background it either removes the visit
 * from the current trip, or deletes all the trip's accommodation visits when the period is an
 * accommodation period. It then notifies a SwitchCallback parent fragment, or else the activity,
 * and dismisses the dialog. The callback fires whatever the Boolean result is.
 */
package com.velbevik.view.trip.dialog;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.velbevik.dao.TripDao;
import com.velbevik.mode.OpeningPeriod;
import com.velbevik.model.PeriodTypeQueries;
import com.velbevik.model.Trip;
import com.velbevik.model.Visit;
import com.velbevik.tools.AppUtils;

final class SaveSwitchTask
        extends AsyncTask<Void, Void, Boolean> {
    @Override
    protected Boolean doInBackground(Void... voids) {
        return saveSwitch();
    }//doInBackground

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (dialog.isClosing()) return;

        final Fragment parentFragment = dialog.getParentFragment();
        if (parentFragment instanceof SwitchPoiDialog.SwitchCallback)
            ((SwitchPoiDialog.SwitchCallback) parentFragment).onVisitSwitched();
        else if (dialog.getActivity() instanceof SwitchPoiDialog.SwitchCallback)
            ((SwitchPoiDialog.SwitchCallback) dialog.getActivity()).onVisitSwitched();

        dialog.dismiss();
    }//onPostExecute

    private Boolean saveSwitch() {
        try {
            // The date picker's display position is passed to removeVisit together with the poi
            // and the period.
            final int position = dialog.dateFragment.getDisplayPosition();

            // When subjectId equals 900000, the accommodation period is used. Otherwise the
            // checked radio button id is used, which RadioGroup returns as -1 when no button is
            // checked.
            final int periodId = dialog.subjectId == 900000 ?
                    OpeningPeriod.ACCOMMODATION.id :
                    dialog.periodGroup.getCheckedRadioButtonId();

            final TripDao dao = TripDao.getInstance(dialog.getContext());
            final Trip trip = Trip.getCurrent(dao);

            // The accommodation branch ignores the poi and the position and works on the whole
            // current trip.
            if (PeriodTypeQueries.isAccommodation(dao, periodId)) {
                return
                        Visit.deleteAccommodationVisits(trip.rowId, dao);
            } else {
                return
                        Visit.removeVisit
                                (
                                        dialog.poiId
                                        , position
                                        , periodId
                                        , true, true
                                        , trip.rowId
                                        , true, null
                                        , dao
                                )
                        ;
            }//if..else
        } catch (Exception e) {
            // Any failure is logged and reported as false, and onPostExecute then still notifies
            // and dismisses.
            AppUtils.logThrowable(e, false);
            return false;
        }//try..catch
    }//saveSwitch

    final SwitchPoiDialog dialog;

    SaveSwitchTask(SwitchPoiDialog dialog) {
        super();
        this.dialog = dialog;
    }
}
