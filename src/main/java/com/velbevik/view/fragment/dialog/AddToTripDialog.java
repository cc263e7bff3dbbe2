/*
 * Shows a dialog for adding a point of interest to a trip: a day strip plus, when the POI does not
 * resolve to a single period type, a single-choice list of period types. The POI id is read from a
 * preference keyed by class and app name, and onDismiss removes that preference. buildDialog wires
 * three listeners that share this fragment. The show listener stores the positive button. The
 * positive listener reads the day and period and calls AddToTripCallback. onDestroy clears the
 * stored button.
 */
package com.velbevik.view.fragment.dialog;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.TripDao;
import com.velbevik.model.PeriodTypeQueries;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppUtils;
import com.velbevik.view.ActivityCallbacks;
import com.velbevik.view.datepicker.DateStrip;

public class AddToTripDialog extends MessageDialog implements ActivityCallbacks {

    /**
     * Set by AddToTripShowListener once the dialog is shown and cleared in onDestroy; the positive
     * listener disables it after a click only when it is non-null.
     */
    Button positiveButton;

    @Override
    public final String getSubjectKey() {
        // Appending the class name and the app name keeps the key distinct per dialog class and
        // per app, so two dialog classes never share a stored subject.
        return "KY_CURRENT_SUBJECT_" + getClass().getName() + "_" + AppSettings.getInstance(getContext()).getkAppName();
    }

    @Override
    public final String getCategoryKey() {
        return null;
    }

    @Override
    public final String getDataKey() {
        return null;
    }

    private String getPoiKey() {
        // Preference key for the POI id that buildDialog reads; onDismiss removes it, so the id
        // has to be written again before the next showing.
        return "id_poi_key_of_br_" + getClass().getName() + "_" + AppSettings.getInstance(getContext()).getkAppName();
    }

    @Override
    public final String getPositionKey() {
        return "CURRENT_POSITION_POI_" + getClass().getName() + "_" + AppSettings.getInstance(getContext()).getkAppName();
    }

    public static void showAddToTripDialog(final FragmentManager fm) {
        // Removes any dialog already under this tag first, so a repeat call replaces the previous
        // one rather than stacking a second copy.
        BaseDialog.dismissTag(fm, AddToTripDialog.class.toString());
        final AddToTripDialog alertExit = new AddToTripDialog();
        final Bundle bundle = new Bundle();
        // The request code is handed back through BaseDialog's listener callbacks, for example as
        // onDismissed(4223).
        bundle.putInt(BaseDialog.KY_RQ_CODE, 4223);
        alertExit.setArguments(bundle);
        alertExit.show(fm, AddToTripDialog.class.toString());
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // Skipped when the activity is unavailable, because the preferences are reached through
        // getContext.
        if (!isActivityUnavailable()) {
            AppPreferences.getInstance(getContext()).removeKey(AddToTripDialog.this.getPoiKey());
        }
        super.onDismiss(dialog);
    }

    @Override
    public final AlertDialog buildDialog() {

        // Get the layout inflater
        final LayoutInflater inflater = this.getActivity().getLayoutInflater();

        // -1 means no single period type was found, so the user has to pick one from the list.
        int fromCallbackPeriodTypeId = -1;

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        final View view = inflater.inflate(R.layout.add_to_trip_pop_up_new, null);

        final DateStrip dateStripPopup;
        // The day strip reports to the parent fragment if it implements DateStripListener, else to
        // the activity if it does, else to no listener.
        if (getParentFragment() instanceof DateStrip.DateStripListener) {
            dateStripPopup = new DateStrip(view, TripDao.getInstance(getContext()), (DateStrip.DateStripListener) getParentFragment(), false, true);
        } else if (getActivity() instanceof DateStrip.DateStripListener) {
            dateStripPopup = new DateStrip(view, TripDao.getInstance(getContext()), (DateStrip.DateStripListener) getActivity(), false, true);
        } else {
            dateStripPopup = new DateStrip(view, TripDao.getInstance(getContext()), null, false, true);
        }

        // Period types for the POI whose id is stored under getPoiKey, read with getIntOrZero.
        final Cursor askCursor = PeriodTypeQueries.getPeriodTypesForPoi(TripDao.getInstance(getContext()), AppPreferences.getInstance(getContext()).getIntOrZero(AddToTripDialog.this.getPoiKey()));

        // Only a non-null cursor with at most one row whose first move succeeds takes this branch.
        // One row with id 7 gives fromCallbackPeriodTypeId 7 and closes the cursor. Three rows
        // skip the branch, leaving the id at -1 and the cursor open for the list below.
        if ((askCursor == null || askCursor.getCount() <= 1) && (askCursor != null && askCursor.moveToFirst())) {
            fromCallbackPeriodTypeId = askCursor.getInt(0);
            AppUtils.closeCursor(askCursor);
        }

        // Create the dialog Object - Use the Builder class for convenient dialog construction
        final AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity(), R.style.MtripAlertDialogStyle);
        builder.setView(view);
        // The resolved period type id travels to the positive listener as its position argument.
        builder.setPositiveButton(R.string.Add_to_the_trip, new AddToTripPositiveListener(AddToTripDialog.this, dateStripPopup, fromCallbackPeriodTypeId));
        builder.setNegativeButton(R.string.Cancel, new AddToTripNegativeListener(AddToTripDialog.this));

        // When no id was resolved, the list starts with row 0 checked and labels its rows from
        // ZPERIODTYPE_ZNAME. A no-op click listener is enough because the positive listener reads
        // the checked row at click time.
        if (fromCallbackPeriodTypeId <= 0) {
            builder.setSingleChoiceItems(askCursor, 0, "ZPERIODTYPE_ZNAME", NoOpClickListener.INSTANCE);
        }

        // Create the AlertDialog object and return it
        final AlertDialog alertDialog = builder.create();
        // The show listener captures the positive button, which AlertDialog creates only once the
        // dialog is shown.
        alertDialog.setOnShowListener(new AddToTripShowListener(AddToTripDialog.this, alertDialog));

        return alertDialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the button reference so that, after the fragment is destroyed, the positive
        // listener's null check skips it.
        this.positiveButton = null;
    }

    public interface AddToTripCallback {
        /**
         * daySelected is the 1-based day from the strip, or -1 when none is selected;
         * periodSelected is the chosen period type id.
         */
        void onDayAndPeriodSelected(int daySelected, int periodSelected);
    }
}
