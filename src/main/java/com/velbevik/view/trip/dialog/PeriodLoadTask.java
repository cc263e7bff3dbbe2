/*
 * Loads the period types offered for the dialog's poi on a background thread, then adds one radio
 * button per type to the dialog's period group. A tap on a button starts a VisitPeriodUpdateTask.
 * A change of checked button rechecks the closed marker. Both listeners reach the dialog through
 * this task's dialog field.
 */
package com.velbevik.view.trip.dialog;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.widget.RadioButton;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.TripDao;
import com.velbevik.dao.entity.PeriodType;
import com.velbevik.model.PeriodTypeQueries;
import com.velbevik.tools.AppUtils;

import java.util.ArrayList;

final class PeriodLoadTask
        extends AsyncTask<Void, Void, ArrayList<PeriodType>> {

    @Override
    protected ArrayList<PeriodType> doInBackground(Void... voids) {
        return loadPeriods();
    }

    @Override
    protected void onPostExecute(ArrayList<PeriodType> periodTypeList) {
        super.onPostExecute(periodTypeList);

        // onDestroy nulls periodGroup, which the loop below uses, so a result that arrives while
        // the dialog is closing is dropped.
        if (dialog.isClosing())
            return;

        try {
            LayoutInflater li = (LayoutInflater) dialog.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            for (PeriodType pt : periodTypeList) {
                final RadioButton rdBtn = (RadioButton) li.inflate(R.layout.trip_journal_poi_radiobutton, null);
                final int id = pt.id;

                // The view id is set to the period type id, and RadioClickListener and
                // SaveSwitchTask later read it back as the period.
                rdBtn.setId(id);
                rdBtn.setText(pt.name);

                // Only the type whose id equals the KY_PERIOD argument starts checked. The
                // argument defaults to -1, so if it is absent no button is checked unless a type
                // has id -1.
                rdBtn.setChecked(dialog.periodId == id);
                rdBtn.setOnClickListener(new RadioClickListener(this));

                // Adding a button that is already checked makes RadioGroup fire its change
                // listener. Detaching the listener around addView stops that initial check from
                // starting a closed-marker lookup, and the listener is reattached afterwards.
                dialog.periodGroup.setOnCheckedChangeListener(null);
                dialog.periodGroup.addView(rdBtn);

                dialog.periodGroup.setOnCheckedChangeListener(new CheckedChangeListener(this));
            }//for
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
    }//onPostExecute

    private ArrayList<PeriodType> loadPeriods() {
        final ArrayList<PeriodType> periodTypes = new ArrayList<>();
        Cursor cur = null;

        try {
            cur = PeriodTypeQueries.getPeriodTypesForPoi(TripDao.getInstance(dialog.getContext()), dialog.poiId);

            // A null cursor gives an empty list. If reading fails, the error is logged and the
            // rows read so far are returned, and the cursor is closed in finally in every case.
            while (cur != null && cur.moveToNext()) {
                final PeriodType pt = new PeriodType();
                pt.id = cur.getInt(cur.getColumnIndex("_id"));
                pt.name = cur.getString(cur.getColumnIndex("ZPERIODTYPE_ZNAME"));
                periodTypes.add(pt);
            }//while
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(cur);
        }//try..catch..finally

        return periodTypes;
    }//loadPeriods

    final SwitchPoiDialog dialog;

    PeriodLoadTask(SwitchPoiDialog dialog) {
        super();
        this.dialog = dialog;
    }
}
