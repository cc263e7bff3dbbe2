/*
 * Lets the user re-order the current trip day, choosing whether the route starts at the
 * accommodation (first toggle) or at the device location (second toggle). onViewCreated wires the
 * toggles, the re-order button and the ordering runnable, and a background task then enables the
 * accommodation option only when one is found. Location requests made by the listeners come back
 * through onLocationResult, keyed by the id of the view that asked, and the choice is stored in
 * U_ORDER_STARTING_POINT (0 accommodation, 1 location). Ordering runs on a new thread and finishes
 * on the UI thread through the runnables held here.
 */
package com.velbevik.view.trip.dialog;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.TripDao;
import com.velbevik.model.Poi;
import com.velbevik.model.Trip;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.component.ExclusiveToggles;
import com.velbevik.view.fragment.dialog.BaseDialog;

public class ReorderDialog extends BaseDialog {
    /**
     * Set in onViewCreated and cleared in onDestroy.
     */
    private Runnable orderRunnable;
    /**
     * Posted to the UI thread by ReorderTaskRunnable after planning, to track the event and close
     * the dialog.
     */
    final Runnable orderAndDismissRunnable = new ReorderDialogRunnable(this);
    /**
     * Run on the UI thread when a location requested by the re-order button comes back null, to
     * remove the loading dialog.
     */
    private final Runnable loadingRunnable = new ReorderLoadingRunnable(this);
    /**
     * Start position for ordering, filled from the location cache or from onLocationResult; while
     * it is null, ReorderTaskRunnable starts from the accommodation when accommodation is enabled.
     */
    protected Location startLocation;
    /**
     * Package-visible so the listeners and the ordering task can read and change the toggles; null
     * before onViewCreated and after onDestroy.
     */
    ExclusiveToggles startingToggles;

    public static void showReorderDialog(FragmentManager fm) {
        dismissTag(fm, "loading");
        ReorderDialog dialog = new ReorderDialog();
        dialog.setStyle(STYLE_NO_TITLE, R.style.DialogStyle);
        Bundle args = new Bundle();
        args.putInt("facebook-session", 1049);
        dialog.setArguments(args);
        dialog.show(fm, ReorderDialog.class.toString());
    }

    /**
     * callbackId is the view id passed to requestCurrentLocation: R.id.reOrderBtn comes from the
     * re-order click and R.id.secondTB from the location toggle.
     */
    public final void onLocationResult(int task, int callbackId, Location location) {
        if (callbackId == R.id.reOrderBtn) {
            try {
                // An accepted location is kept and ordering starts at once; this check passes
                // true, while the cached-location checks in the listeners pass false.
                if (((BaseMtripActivity) getActivity()).checkArrival(location, TripDao.getInstance(getContext()), true)) {
                    startLocation = location;
                    startOrderTask();
                } else if (location == null) {
                    ((BaseMtripActivity) getActivity()).isLocationValid();
                    // With no location at all, the activity's isLocationValid is called and the
                    // loading dialog is removed; runOnUiThread keeps that on the main thread
                    // whichever thread delivers this result.
                    getActivity().runOnUiThread(loadingRunnable);
                }
            } catch (Exception e) {
                AppUtils.logThrowable(e, false);
            }
        } else if (callbackId == R.id.secondTB) {
            try {
                // The toggle update touches views and preferences, so it stops once the activity
                // is unavailable.
                if (isActivityUnavailable()) {
                    return;
                }
                // An accepted location selects the location option: the preference becomes 1 and
                // the first toggle is unchecked.
                if (((BaseMtripActivity) getActivity()).checkArrival(location, TripDao.getInstance(getContext()), true)) {
                    AppPreferences.setInt(getContext(), "U_ORDER_STARTING_POINT", 1);
                    startingToggles.setFirstChecked(false);
                    return;
                }
                // A null location reverts to the accommodation option; a non-null but rejected
                // location leaves both preference and toggles unchanged.
                if (location == null) {
                    AppPreferences.setInt(getContext(), "U_ORDER_STARTING_POINT", 0);
                    startingToggles.setFirstChecked(true);
                }
            } catch (Exception e) {
                AppUtils.logThrowable(e, false);
            }
        }
    }

    /**
     * Each call starts a new thread running orderRunnable; that runnable posts its finish step
     * back to the UI thread.
     */
    final void startOrderTask() {
        new Thread(orderRunnable).start();
    }

    public final boolean canRegisterReceiver() {
        return true;
    }

    /**
     * Drops the toggles, location and runnable; ReorderTaskRunnable and the starting-point check
     * both test startingToggles for null before using it.
     */
    public void onDestroy() {
        super.onDestroy();
        startingToggles = null;
        startLocation = null;
        orderRunnable = null;
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.trip_activity_switch_order_dialog, viewGroup, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View toggleOrderView = view.findViewById(R.id.startingInclude);
        startingToggles = new ExclusiveToggles((ToggleButton) toggleOrderView.findViewById(R.id.firstTB), (ToggleButton) toggleOrderView.findViewById(R.id.secondTB));
        // The starting-point choice is shown only when accommodation is enabled; otherwise the
        // toggles and the startingFromLayout view are both hidden.
        if (AppState.getState(getContext()).accommodationEnabled) {
            toggleOrderView.setVisibility(View.VISIBLE);
            // A stored 0 checks the accommodation toggle; any other value, including the 1 written
            // for the location option, leaves it unchecked.
            startingToggles.setFirstChecked(AppPreferences.getIntFor(getContext(), "U_ORDER_STARTING_POINT") == 0);
        } else {
            toggleOrderView.setVisibility(View.GONE);
            view.findViewById(R.id.startingFromLayout).setVisibility(View.GONE);
        }
        orderRunnable = new ReorderTaskRunnable(this);
        view.findViewById(R.id.reOrderBtn).setOnClickListener(new ReorderClickListener(this));
        // Touching the first toggle stores 0, while touching the second tries to obtain an
        // accepted location before switching.
        startingToggles.setFirstOnTouchListener(new StartingPointTouchListener(this));
        startingToggles.setSecondOnTouchListener(new StartingPointToggleTouchListener(this));
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Checks off the UI thread whether the current day has an accommodation, then enables the
        // first toggle only when it does.
        new AsyncTask<Void, Void, Boolean>() {
            protected final Boolean doInBackground(Void[] params) {
                return checkStartingPoint();
            }

            protected final void onPostExecute(Boolean hasAccommodation) {
                super.onPostExecute(hasAccommodation);
                // The result can arrive after the fragment is torn down, so a missing activity or
                // toggles cleared by onDestroy end it here.
                if (isActivityUnavailable() || hasAccommodation == null || startingToggles == null) {
                    return;
                }
                startingToggles.setFirstEnabled(hasAccommodation);
            }

            private Boolean checkStartingPoint() {
                try {
                    // With accommodation disabled the answer is false without querying the
                    // database; any error is logged and also counts as false.
                    if (!AppState.getState(getContext()).accommodationEnabled) {
                        return Boolean.FALSE;
                    }
                    Trip trip = Trip.getCurrent(TripDao.getInstance(getContext()));
                    // Looks up the accommodation for the trip's current day; a non-null result
                    // means the accommodation option can be offered.
                    return Poi.loadAccommodation(trip.currentDayNumber, trip.rowId, false, TripDao.getInstance(getContext())) != null;
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                    return Boolean.FALSE;
                }
            }
        }.execute(new Void[0]);
    }
}
