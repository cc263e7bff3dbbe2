/*
 * Shows a dialog with two number pickers bounded by the current trip's day count, and reports the
 * chosen first and last day with the POI id from the arguments to a listener. showDateDialog
 * stores the id and shows the dialog. onCreateDialog builds the pickers and attaches listener
 * objects that call the static handlers below for OK, cancel and show. handleDialogShow must run
 * once the dialog is on screen, because the positive button exists only then. It keeps the last
 * day at or after the first and disables OK when the trip has no days.
 */
package com.velbevik.view.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.NumberPicker;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.TripDao;
import com.velbevik.model.Trip;
import com.velbevik.tools.AppUtils;

/**
 * Asks for the first and the last day (1-based days of the current trip) of a POI's stay; the
 * choice goes to the parent fragment's or the activity's OnDatesSelectedListener with the POI id
 * (KY_DATA).
 */
public class DateRangeDialog extends BaseDialog {

    /**
     * Receives 1-based days where dayTo is never below dayFrom, because handleDialogClick raises
     * dayTo to dayFrom before calling.
     */
    public interface OnDatesSelectedListener {
        void onDatesSelected(int poiId, int dayFrom, int dayTo);
    }

    private NumberPicker fromPicker;
    private NumberPicker toPicker;
    /**
     * Length of the current trip, read in onCreateDialog. It is 0 when the trip cannot be read,
     * and handleDialogShow then disables OK.
     */
    private int dayCount;

    public static void showDateDialog(FragmentManager fm, int poiId) {
        // Removes any dialog already shown under the class tag, so a second call replaces it
        // instead of stacking a copy.
        BaseDialog.dismissTag(fm, DateRangeDialog.class.toString());
        final DateRangeDialog dialog = new DateRangeDialog();
        final Bundle args = new Bundle();
        args.putInt(BaseDialog.KY_DATA, poiId);
        dialog.setArguments(args);
        dialog.show(fm, DateRangeDialog.class.toString());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reset first, so a failed lookup leaves 0 rather than the count from an earlier creation
        // of this fragment.
        dayCount = 0;
        try {
            dayCount = (int) Trip.getCurrent(TripDao.getInstance(getContext())).computeDayCount();
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
        final View view = getActivity().getLayoutInflater().inflate(R.layout.date_range_dialog, null);
        fromPicker = (NumberPicker) view.findViewById(R.id.fromDayNP);
        toPicker = (NumberPicker) view.findViewById(R.id.toDayNP);
        for (NumberPicker picker : new NumberPicker[]{fromPicker, toPicker}) {
            picker.setMinValue(1);
            // For a 5-day trip both pickers span 1..5. With 0 days they still span 1..1, and
            // handleDialogShow disables OK.
            picker.setMaxValue(Math.max(1, dayCount));
            picker.setWrapSelectorWheel(false);
        }
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.MtripAlertDialogStyle)
                .setTitle(R.string.Add_to_trip)
                .setView(view)
                .setPositiveButton(R.string.OK, new ActionDialogClickListener(this))
                .setNegativeButton(R.string.Cancel, new PhotoSourceDismissListener(this))
                .create();
        dialog.setOnShowListener(new ActionDialogShowListener(this, dialog));
        return dialog;
    }

    /** The positive button: reports the chosen days. */
    static void handleDialogClick(DateRangeDialog dialog) {
        // Gives -1 when no id was stored in the arguments.
        final int poiId = dialog.getArguments().getInt(BaseDialog.KY_DATA, -1);
        final int dayFrom = dialog.fromPicker.getValue();
        // Covers a "to" value below "from": from 4 and to 2 is reported as days 4..4.
        final int dayTo = Math.max(dayFrom, dialog.toPicker.getValue());
        // The parent fragment is tried before the activity. When neither implements the listener,
        // the choice is dropped silently.
        if (dialog.getParentFragment() instanceof OnDatesSelectedListener) {
            ((OnDatesSelectedListener) dialog.getParentFragment()).onDatesSelected(poiId, dayFrom, dayTo);
        } else if (dialog.getActivity() instanceof OnDatesSelectedListener) {
            ((OnDatesSelectedListener) dialog.getActivity()).onDatesSelected(poiId, dayFrom, dayTo);
        }
    }

    /** Once shown: the last day can't be set before the first one; no trip days, no OK. */
    static void handleDialogShow(final DateRangeDialog dialog, AlertDialog alertDialog) {
        dialog.fromPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Only pushes the last day forward. Moving the first day from 3 down to 1 leaves a
                // last day of 3 unchanged.
                if (dialog.toPicker.getValue() < newVal) {
                    dialog.toPicker.setValue(newVal);
                }
            }
        });
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(dialog.dayCount > 0);
    }

    static void handleCancel(DateRangeDialog dialog) {
        dialog.dismiss();
    }
}
