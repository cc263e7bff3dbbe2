package com.velbevik.view.fragment.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import ar.gob.buenosaires.baturismo.R;

import java.util.Calendar;

/**
 * This class provides a dialog to let the user pick a time of day.
 * <p/>
 */
public class TimePickerFragment extends LocationPermissionFragment implements TimePickerDialog.OnTimeSetListener {

    /**
     * Implement this interface to retrieve the time chosen.
     */
    public interface TimeSetListener {

        /**
         * Called when the user selects a time.
         *
         * @param hourOfDay the hour (24h) in which the user pressed OK.
         * @param minute    the minute in which the user pressed OK.
         */
        boolean onTimeChosen(int hourOfDay, int minute);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // build a Calendar with present time
        final Calendar c = Calendar.getInstance();
        // retrieve the time, if any
        Bundle args = getArguments();
        // When no value is in the arguments the picker starts at the current hour and minute.
        int hour = args.getInt("KEY_HOUR_OF_DAY", c.get(Calendar.HOUR_OF_DAY));
        int min = args.getInt("KEY_MINUTE", c.get(Calendar.MINUTE));
        // build the dialog
        return new TimePickerDialog(getActivity(), R.style.Theme_datePiker, this, hour, min, DateFormat.is24HourFormat(getActivity()));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // The parent fragment is notified before the activity, and only one of them is called.
        if (getParentFragment() instanceof TimeSetListener) {
            TimeSetListener listener = (TimeSetListener) getParentFragment();
            int undefined = getArguments().getInt("facebook-session", -1);
            // The boolean result of onTimeChosen is not used here.
            listener.onTimeChosen(hourOfDay, minute);
        } else if (getActivity() instanceof TimeSetListener) {
            TimeSetListener listener = (TimeSetListener) getActivity();
            int undefined = getArguments().getInt("facebook-session", -1);
            listener.onTimeChosen(hourOfDay, minute);
        }
    }

    /**
     * Show a Dialog Fragment asking for time. If there is an instance of this class, it will be replaced by the new one.
     *
     * @param fm        the Fragment Manager to show the dialog in.
     * @param hourOfDay the current hour, to show the spinner with this value in it.
     * @param minute    the current minute, to show the spinner with this value in it.
     */
    public static void showTimePicker(FragmentManager fm, int hourOfDay, int minute) {
        // remove previous instances
        BaseDialog.dismissTag(fm, TimePickerFragment.class.toString());
        // build a new dialog
        TimePickerFragment dialog = new TimePickerFragment();
        // fill arguments with time
        Bundle args = new Bundle();
        // These keys must match those read in onCreateDialog, or the picker falls back to the
        // current time.
        args.putInt("KEY_HOUR_OF_DAY", hourOfDay);
        args.putInt("KEY_MINUTE", minute);
        args.putInt("facebook-session", -1);
        args.putBoolean("NEED_VALIDATION", false);
        dialog.setArguments(args);
        dialog.show(fm, TimePickerFragment.class.toString());
    }

    @Override
    public final boolean canRegisterReceiver() {
        // Returning false means this picker does not register for location results, so
        // onLocationResult has nothing to handle.
        return false;
    }

    @Override
    public final void onLocationResult(int requestCode, int resultCode, Location data) {
        // nothing
    }
}
