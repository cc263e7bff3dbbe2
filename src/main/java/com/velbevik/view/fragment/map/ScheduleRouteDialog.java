package com.velbevik.view.fragment.map;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.google.android.gms.location.LocationServices;
import com.velbevik.AppNavigator;
import com.velbevik.dao.TripDao;
import com.velbevik.model.DestinationQueries;
import com.velbevik.model.VoyageQueries;
import com.velbevik.services.CruiseReceiver;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.component.SwitchButton;
import com.velbevik.view.component.police.WaitingButton;
import com.velbevik.view.fragment.WaitingGPSFragment;
import com.velbevik.view.fragment.WaitingGpsMediumWhiteFragment;
import com.velbevik.view.fragment.dialog.BaseDialog;
import com.velbevik.view.fragment.dialog.LocationPermissionFragment;
import com.velbevik.view.fragment.dialog.TimePickerFragment;
import com.velbevik.view.fragment.map.impl.MapLocateFragment;
import com.velbevik.view.map.SkMapFragment;
import com.velbevik.view.web.WebHtmlHelper;

import org.mapsforge.core.model.GeoPoint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * This dialog fragment allow the user to choose the ship's departure time, in order to schedule an alarm to be fired at that hour.
 * @see CruiseReceiver
 */
public class ScheduleRouteDialog extends LocationPermissionFragment implements TimePickerFragment.TimeSetListener, SkMapFragment.MapReadyCallback, WaitingGPSFragment.GpsModeListener {
    // member fields //
    /** Date format to use when displaying the TimePicker's chosen time. */
    private DateFormat timeFormat;
    /** Shows here departure time set by user.*/
    private TextView reminderTimeView;
    /** Switch to be toggled ON so that a notification is sent when it is the time for the user to go to the ship.
     * Switching it off cancels the scheduled alarm.*/
    SwitchButton reminderSwitch;
    /** View coordinator holding snackbar*/
    private View coordinatorLayout;
    /** Button to validate the picked location.*/
    private TextView validateButton;
    /** Button running the task that saves the picked location and schedules the reminder.*/
    private WaitingButton waitingButton;
    /** Displays the scheduled ship departure time, loaded from the database. */
    TextView shipDepTimeView;
    /** Time when the reminder has to fire, in milliseconds. */
    long departureTime;

    /**
     * Method to create an instance of the fragment and set its arguments;
     * @param fragmentManager to display the fragment within.
     * @param latitude of the location on which to center the map.
     * @param longitude of the location on which to center the map.
     * @param saveTime Time a reminder was previously set. If value is not greater than zero the user did not select any time for reminder.
     */
    public static void showDialog(final FragmentManager fragmentManager, final double latitude, final double longitude, final long saveTime) {
        // Any dialog already shown under this tag is dismissed first, so only one instance is ever
        // on screen at a time.
        BaseDialog.dismissTag(fragmentManager, ScheduleRouteDialog.class.toString());

        final ScheduleRouteDialog frag = new ScheduleRouteDialog();
        frag.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
        final Bundle args = new Bundle();
        args.putDouble("center_latitude_key", latitude);
        args.putDouble("center_longitude_key", longitude);
        args.putLong("key.SAVE_TIME", saveTime);
        frag.setArguments(args);
        frag.show(fragmentManager, ScheduleRouteDialog.class.toString());
    }

    // methods //
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedState) {
        return inflater.inflate(R.layout.cruise_route_map_dialog, parent);
    }

    @Override
    public void onViewCreated(final View inflatedView, Bundle savedInstanceState) {
        super.onViewCreated(inflatedView, savedInstanceState);

        // Set coordinatorLayout
        coordinatorLayout = inflatedView.findViewById(R.id.myCoordinatorLayout);

        // Set back button
        inflatedView.findViewById(R.id.backBtn).setOnClickListener(new DismissClickListener(this));

        // Both child fragments are added or shown in one transaction, which is committed only
        // after all the views are wired, near the end of this method.
        final FragmentManager childFM = getChildFragmentManager();

        final FragmentTransaction transaction = childFM.beginTransaction();
        Fragment gpsFragment = childFM.findFragmentByTag(WaitingGpsMediumWhiteFragment.class.toString());
        if (gpsFragment == null) {
            gpsFragment = new WaitingGpsMediumWhiteFragment();
        }
        // On recreation the child manager may already hold these fragments under their tags, so
        // they are only shown again, never added twice.
        if (!gpsFragment.isAdded()) {
            transaction.add(R.id.gps_fragment_container, gpsFragment, WaitingGpsMediumWhiteFragment.class.toString());
        } else {
            transaction.show(gpsFragment);
        }

        BaseMapFragment map = (BaseMapFragment)childFM.findFragmentByTag("CURRENT_FRAGMENT_MAP");
        if (map == null) {
            getContext();
            AppState.isTestMode();
            final MapLocateFragment fragment = new MapLocateFragment();
            // The map fragment gets this dialog's own arguments, so it sees the same center
            // latitude and longitude keys.
            fragment.setArguments(getArguments());
            map = fragment;
        }
        if (!map.isAdded()) {
            transaction.add(R.id.map_fragment_container, map, "CURRENT_FRAGMENT_MAP");
        } else {
            transaction.show(map);
        }

        reminderSwitch = (SwitchButton) inflatedView.findViewById(R.id.sendReminderSB);
        reminderSwitch.setOnClickListener(new ReminderClickListener(this));

        // Post process button
        validateButton = (TextView)inflatedView.findViewById(R.id.validateBtn);
        validateButton.setEnabled(true);
        waitingButton = (WaitingButton)inflatedView.findViewById(R.id.waitingValidationBtn);
        waitingButton.setAutoEndLoading(false);
        waitingButton.setWaitingTask(new WaitingButton.WaitingTask() {
            @Override
            public void onBeforeTask() {
                // Loading has started, do not need to do anything then
            }

            @Override
            public boolean canStart() {
                final Context context = getContext();

                //Check permission to localize ship
                switch (checkLocationPermission(52)) {
                    // These permission results stop the task without starting it; a missing
                    // permission instead offers a dialog pointing to the settings.
                    case STATE_PERMISSION_ON_GOING:
                    case STATE_PERMISSION_DENIED:
                        return false;
                    case STATE_PERMISSION_REFUSED: // Location permission missing, offer to open the settings
                        AppNavigator.showDialogWithTitle(getActivity().getSupportFragmentManager(), context.getString(R.string.Cancel), context.getString(R.string.Settings), context.getString(R.string.Please_turn_on__Location__under_permissions_for_STRING_app__, context.getString(R.string.app_icone_name)), 1445, null);
                        return false;
                }

                // Check GPS settings
                if(((BaseMtripActivity)getActivity()).checkGpsEnabled(R.string.We_are_not_able_to_locate_your_position__Please_check_your_GPS_settings)) {
                    return false; // Than return
                }

                final BaseMapFragment mapFragment = (BaseMapFragment) getChildFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_MAP");
                // The saved stop is the map's center point; without a map fragment or a center,
                // nothing can be saved.
                final GeoPoint location = mapFragment != null ? mapFragment.getCenterPoint() : null;
                if(location == null){
                    return false;
                }

                // Check if user has set a departure time
                if(departureTime<1 || new Date(departureTime).before(Calendar.getInstance().getTime())) {
                    Snackbar.make(coordinatorLayout, getString(R.string.You_must_specify_a_time_in_the_future), Snackbar.LENGTH_SHORT).show();
                    return false;
                }

                return true;
            }

            @Override
            public Object computeResult() {
                return saveReminder();
            }

            private Boolean saveReminder() {
                getClass().getName();
                new EmptyHolder();
                Boolean result = Boolean.FALSE;
                try {
                    final BaseMapFragment mapFragment = (BaseMapFragment) getChildFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_MAP");
                    final GeoPoint map = mapFragment != null ? mapFragment.getCenterPoint() : null;

                    // This runs off the UI thread; any exception is logged and the result stays
                    // FALSE, so isSuccessful shows the error snackbar.
                    result = VoyageQueries.saveUserShipStop(map, TripDao.getInstance(getContext()));
                } catch(final Exception e){
                    AppUtils.logThrowable(e, false);
                }

                return result;
            }

            @Override
            public boolean isSuccessful(Object result) {
                // The task may finish after the host activity is gone, so no UI or alarm work is
                // done then.
                if(isActivityUnavailable()) {
                    return false;
                }

                if((boolean)result){
                    // Schedule the reminder alarm
                    if(reminderSwitch.isChecked()){
                        final BaseMapFragment mapFragment = (BaseMapFragment) getChildFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_MAP");
                        final GeoPoint map = mapFragment != null ? mapFragment.getCenterPoint() : null;
                        // The alarm is only set after the stop has been saved; with the switch
                        // off, any alarm scheduled earlier is cancelled.
                        CruiseReceiver.scheduleCruiseAlarm(getActivity(), departureTime, map);
                    } else {
                        // Unregister receiver
                        CruiseReceiver.cancelCruiseAlarm(getContext());
                    }
                } else {
                    // Saving failed, show an error message
                    Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.An_error_has_occured__please_try_later), Snackbar.LENGTH_SHORT).show();
                }

                dismiss();

                // Returning false here looks tied to setAutoEndLoading(false) and to the dialog
                // already being dismissed.
                return false;
            }
        });

        // Assign view
        shipDepTimeView = (TextView)inflatedView.findViewById(R.id.shipDepTimeTv);
        reminderTimeView = (TextView)inflatedView.findViewById(R.id.reminderTimeTV);
        reminderTimeView.setOnClickListener(new TimeClickListener(this));

        // Display the disclaimer with underlined text
        final TextView disclamerTV = (TextView)inflatedView.findViewById(R.id.disclamerTV);
        disclamerTV.setText(AppUtils.fromHtml(WebHtmlHelper.underline(getString(R.string.Disclaimer_tow_points_))));

        transaction.commit();

        // Load the ship's departure time in background
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                String result = loadDepartureTime();

                return result;
            }

            /**
             * Loads the ship's departure time, or null if there is none
             */
            private String loadDepartureTime() {
                try {
                    String result = DestinationQueries.findNearestStartTime(TripDao.getInstance(getContext()));
                    if(!CommonUtils.isBlank(result)) {
                        return result;
                    }
                } catch(final Exception e) {
                    AppUtils.logThrowable(e, false);
                }

                return null;
            }

            protected void onPostExecute(final Object time) {
                final String stringTime = (String)time;
                super.onPostExecute(stringTime);

                if(isActivityUnavailable()) {
                    return;
                }

                final Calendar schedule2Time = Calendar.getInstance();
                boolean isExsistNextTime = !CommonUtils.isBlank(stringTime);//next time for departure is available
                long scheduleTime = 0;
                if(isExsistNextTime) {
                    try {
                        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("h:mma");
                        // Spaces are stripped and the text lowercased before parsing with h:mma,
                        // so "5:30 PM" becomes "5:30pm".
                        schedule2Time.setTimeInMillis(simpleDateFormat.parse((stringTime.replace(" ", "")).trim().toLowerCase()).getTime());
                        final int hours = schedule2Time.get(Calendar.HOUR_OF_DAY);
                        final int minutes = schedule2Time.get(Calendar.MINUTE);
                        // Only the hour and minute are kept and moved onto today's date, because
                        // the parsed value lies on the epoch day.
                        schedule2Time.setTimeInMillis(Calendar.getInstance().getTimeInMillis());
                        schedule2Time.set(Calendar.HOUR_OF_DAY, hours);
                        schedule2Time.set(Calendar.MINUTE, minutes);
                    } catch(final Exception e){
                        AppUtils.logThrowable(e, false);
                        // An unparsable time falls back to now and is treated as absent, so the
                        // default below becomes now plus one hour.
                        schedule2Time.setTimeInMillis(Calendar.getInstance().getTimeInMillis());
                        isExsistNextTime = false;
                    }

                    shipDepTimeView.setText(String.format("%s %s", getString(R.string.Scheduled_ship_departure_time_tow_points__STRING), stringTime));
                } else {
                    shipDepTimeView.setVisibility(View.GONE);
                }

                // A positive saved time always wins over the computed default and turns the
                // reminder on.
                scheduleTime = getArguments().getLong("key.SAVE_TIME");
                if(scheduleTime > 0) {
                    // Enable reminders
                    reminderSwitch.setChecked(true);
                    departureTime = scheduleTime;//always enable reminder if save time is bigger then 0
                    // Already exist saved time, than display it
                } else {
                    // Reminder disabled than set correct default to set schedule
                    reminderSwitch.setChecked(false);
                    // With a known departure, the default reminder is one hour before it, e.g.
                    // 18:00 gives 17:00; with none, it is one hour from now.
                    int minusHour = isExsistNextTime ? -1 : 1;
                    schedule2Time.add(Calendar.HOUR_OF_DAY, minusHour);
                    departureTime = schedule2Time.getTimeInMillis();
                }

                // Display the picked time
                displayTime(departureTime);
            }
        }.execute();
    }

    @Override
    public void onCreate(final Bundle savedState) {
        super.onCreate(savedState);

        // init the date format the first time this method is invoked
        timeFormat = AppUtils.getShortTimeFormat(getContext());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        final Activity activity = getActivity();
        // The host activity is notified first; the parent fragment is used only when the activity
        // does not implement the listener.
        if(activity instanceof OnScheduleDismissListener) {
            // Get parent callback
            ((OnScheduleDismissListener)activity).getParentCallback();
        } else {
            final Fragment frg = getParentFragment();
            if(frg instanceof OnScheduleDismissListener) {
                // Get parent callback
                ((OnScheduleDismissListener)frg).getParentCallback();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Reset views
        reminderTimeView = null;
        timeFormat = null;
        shipDepTimeView = null;
        reminderSwitch = null;
        coordinatorLayout = null;
        validateButton = null;
        waitingButton = null;
    }

    @Override
    public final void onGpsModeChanged(final int mode) {
        final Fragment fragment = getChildFragmentManager().findFragmentByTag("CURRENT_FRAGMENT_MAP");
        if(fragment instanceof BaseMapFragment) {
            ((BaseMapFragment)fragment).onGpsModeChanged(mode);
        }
    }

    @Override
    public final void onLocationResult(final int requestCode, int permissionCode, final Location lastLocation) {
    }

    @Override
    public boolean canRegisterReceiver() {
        return false;
    }

    @Override
    public final boolean onTimeChosen(final int hour, final int minute) {
        // Make a calendar for the index corresponding to the chosen time
        final Calendar scheduledTime = Calendar.getInstance();
        // Today's date is kept, so a chosen hour already past gives a past time, which canStart
        // then rejects.
        scheduledTime.set(Calendar.HOUR_OF_DAY, hour);
        scheduledTime.set(Calendar.MINUTE, minute);

        // Update the view
        departureTime = scheduledTime.getTimeInMillis();
        displayTime(departureTime);

        // Choosing a time implies wanting the reminder, so the switch is turned on.
        reminderSwitch.setChecked(true);

        return true;
    }

    @Override
    public final void onReady() {
        // Check permission to localize ship
        switch (checkLocationPermission(52)) {
            case STATE_PERMISSION_ON_GOING:
            case STATE_PERMISSION_DENIED:
                return;
            case STATE_PERMISSION_REFUSED: // Location permission missing, offer to open the settings
                final Context context = getContext();

                AppNavigator.showDialogWithTitle(getActivity().getSupportFragmentManager(), context.getString(R.string.Cancel), context.getString(R.string.Settings), context.getString(R.string.Please_turn_on__Location__under_permissions_for_STRING_app__, context.getString(R.string.app_icone_name)), 1445, null);
                return;
        }

        // Check GPS settings
        if(((BaseMtripActivity)getActivity()).checkGpsEnabled(R.string.We_are_not_able_to_locate_your_position__Please_check_your_GPS_settings)) {
            return;  // Than return
        }

        // Fetch the last known location
        LocationServices.getFusedLocationProviderClient(getContext()).getLastLocation()
                .addOnSuccessListener(getActivity(),
                        new LastLocationSuccessListener(this));
    }

    private void displayTime(final long time) {
        reminderTimeView.setText(timeFormat.format(time));
    }

    public interface OnScheduleDismissListener {
        void getParentCallback();
    }
}
