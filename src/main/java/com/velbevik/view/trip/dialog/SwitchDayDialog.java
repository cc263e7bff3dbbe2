/*
 * Lets the user move the current trip day. A child DatePickerFragment shows the days, choosing one
 * saves it as the trip's current day, and the switch button hands the current and picked day to
 * SwitchDayAsyncTask. The dialog holds the current Trip and the picker, which the listener and
 * task read through package fields; both are set in onViewCreated and cleared in onDestroy. Of the
 * DateStrip callbacks, only onDateChosen acts.
 */
package com.velbevik.view.trip.dialog;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.TripDao;
import com.velbevik.model.Trip;
import com.velbevik.tools.AppUtils;
import com.velbevik.view.component.calendar.DatePickerFragment;
import com.velbevik.view.datepicker.DateStrip;
import com.velbevik.view.fragment.dialog.BaseDialog;

public class SwitchDayDialog extends BaseDialog implements DateStrip.DateStripListener {
    /**
     * Child picker whose getDisplayPosition gives the day number used both for saving a choice and
     * for switching.
     */
    DatePickerFragment calendarFragment;
    /**
     * At most one save is kept here; a newer choice cancels the earlier one before starting its
     * own.
     */
    private AsyncTask<Void, Void, Void> switchTask = null;
    Trip trip;

    public static void showSwitchDayDialog(FragmentManager fm) {
        dismissTag(fm, "loading");
        SwitchDayDialog dialog = new SwitchDayDialog();
        dialog.setStyle(STYLE_NO_TITLE, R.style.DialogStyle);
        Bundle args = new Bundle();
        args.putInt("facebook-session", 1048);
        dialog.setArguments(args);
        dialog.show(fm, SwitchDayDialog.class.toString());
    }

    @Override
    public final void onDateScrolled(int position) {
    }

    @Override
    public final void onDateChosen(int position) {
        // Nothing is saved before onViewCreated has set trip and picker, after onDestroy, or when
        // the picker has no selection.
        if (trip != null && calendarFragment != null && calendarFragment.hasSelection()) {
            // The in-memory trip is updated on the UI thread before the background save writes the
            // same value.
            trip.currentDayNumber = calendarFragment.getDisplayPosition();
            if (switchTask != null) {
                // cancel(true) stops a pending save and allows interrupting one that is already
                // running.
                switchTask.cancel(true);
            }
            switchTask = new AsyncTask<Void, Void, Void>() {
                protected final Void doInBackground(Void[] params) {
                    return saveDayChange();
                }

                protected final void onPostExecute(Void result) {
                    super.onPostExecute(result);
                }

                private Void saveDayChange() {
                    try {
                        if (trip != null) {
                            // trip is read again when the task runs, so a trip cleared by
                            // onDestroy skips the write.
                            Trip.updateDayNumber(TripDao.getInstance(getContext()), trip.currentDayNumber, trip.rowId, trip.shareId);
                        }
                    } catch (Exception e) {
                        AppUtils.logThrowable(e, false);
                    }
                    return null;
                }
            }.execute(new Void[0]);
        }
    }

    public final void onDatesLoaded() {
    }

    public final void onDateSettled(int position) {
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.trip_activity_switch_day_dialog, viewGroup, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentManager fm = getChildFragmentManager();
        // Reuses a picker already attached under date_container instead of adding a second one to
        // the child fragment manager.
        Fragment frag = fm.findFragmentByTag("date_container");
        if (frag == null) {
            calendarFragment = new DatePickerFragment();
            fm.beginTransaction().add(R.id.dateContainer, calendarFragment, "date_container").commit();
        } else {
            calendarFragment = (DatePickerFragment) frag;
        }
        // Loaded on the UI thread when the view is created; the click listener and the save tasks
        // read it from here.
        trip = Trip.getCurrent(TripDao.getInstance(getContext()));
        view.findViewById(R.id.switchDayBtn).setOnClickListener(new SwitchDayClickListener(this));
    }

    /**
     * Clears the shared state and cancels a pending save, so a save that runs later finds a null
     * trip and writes nothing.
     */
    public void onDestroy() {
        super.onDestroy();
        trip = null;
        calendarFragment = null;
        if (switchTask != null) {
            switchTask.cancel(true);
        }
        switchTask = null;
    }
}
