/*
 * Dialog that lets the user pick arrival and departure dates for the current trip and save them.
 * onCreateView inflates the layout, embeds a TowDateFragment in the tripDateFL container, reusing
 * one the child fragment manager already holds, and wires the create button to
 * ItineraryDateClickListener. When onViewReady is called, it fills the date fragment with the
 * current trip's start and end days. On click, createItinerary writes the picked dates back to
 * that trip, stores it as the main trip, reports success and dismisses the dialog.
 */
package com.velbevik.view.fragment.itinerary;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.TripDao;
import com.velbevik.model.Trip;
import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.component.calendar.TowDateFragment;
import com.velbevik.view.fragment.dialog.BaseDialog;
import com.velbevik.view.fragment.dialog.LocationPermissionFragment;
import com.velbevik.view.fragment.dialog.MessageDialog;

public class ItineraryDateDialog extends LocationPermissionFragment implements TowDateFragment.OnViewReadyListener {

    /**
     * Any dialog already shown under this class's tag is dismissed through BaseDialog.dismissTag
     * before the new one is shown under the same tag.
     */
    public static void showItineraryDialog(FragmentManager fragmentManager) {

        BaseDialog.dismissTag(fragmentManager, ItineraryDateDialog.class.toString());
        final ItineraryDateDialog frag = new ItineraryDateDialog();
        final Bundle args = new Bundle();
        args.putInt("facebook-session", 39);
        frag.setArguments(args);
        frag.show(fragmentManager, ItineraryDateDialog.class.toString());

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AnalyticsLogger.logActivityView("Set date setting");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.guide_html_set_itinerary_dialog, container);

        TowDateFragment f = null;
        FragmentManager fragmentManager = getChildFragmentManager();
        // Looking up by tag means a child fragment restored by the fragment manager after the view
        // is recreated, for example on rotation, is reused instead of a second one being added.
        if (fragmentManager.findFragmentByTag(TowDateFragment.class.toString()) == null) {
            f = new TowDateFragment();
            fragmentManager.beginTransaction().replace(R.id.tripDateFL, f, TowDateFragment.class.toString()).commit();
        } else {
            f = (TowDateFragment) fragmentManager.findFragmentByTag(TowDateFragment.class.toString());
        }

        // The listener keeps this exact fragment instance, and createItinerary reads the picked
        // millis from it.
        view.findViewById(R.id.createYourItineraryBtn).setOnClickListener(new ItineraryDateClickListener(this, f));

        return view;
    }

    @Override
    public final boolean canRegisterReceiver() {
        return false;
    }

    @Override
    public final void onLocationResult(int resultCode, int resultType, Location result) {

    }

    @Override
    public final void onViewReady() {
        TripDao dao = TripDao.getInstance(getContext());
        Trip trip = Trip.getCurrent(dao);
        FragmentManager fragmentManager = getChildFragmentManager();
        TowDateFragment f = (TowDateFragment) fragmentManager.findFragmentByTag(TowDateFragment.class.toString());
        // commit() is asynchronous, so the date fragment can still be missing here; in that case
        // the dates are left unfilled.
        if (f != null) {
            f.updateDates(trip.startDayMillis(), trip.endDayMillis(), true, getContext());
        }

    }

    /**
     * Static so the click listener can call it. With a null picker it does nothing and the dialog
     * stays open.
     */
    static void createItinerary(ItineraryDateDialog dialog, TowDateFragment f) {
        if (f != null) {
            AnalyticsLogger.logUserAction("create itinerary");
            TripDao dao = TripDao.getInstance(dialog.getContext());
            Trip trip = Trip.getCurrent(dao);
            trip.setStartDate(CommonUtils.toLocalTime(f.getArrivalMillis()));
            trip.setEndDate(CommonUtils.toLocalTime(f.getDepartureMillis()));
            // The save runs before setAsMain, which selects the trip by rowId. The success message
            // and the dismiss follow only after both calls.
            Trip.saveAsMain(trip, true, TripDao.getInstance(dialog.getContext()));
            Trip.setAsMain(trip.rowId, TripDao.getInstance(dialog.getContext()));
            MessageDialog.reportPositive(dialog);
            dialog.dismiss();
        }
    }
}
