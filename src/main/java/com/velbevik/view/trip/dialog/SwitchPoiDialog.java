/*
 * Shows one visit with its place name, a date picker child fragment, a radio group of period types
 * and a delete row. onCreate reads the arguments into fields, onViewCreated binds the views, and
 * onActivityCreated starts PeriodLoadTask, so the background tasks run after the fields and views
 * they read are set. Date strip callbacks write the new day number to the visit and the trip and
 * report it to a SwitchCallback. Period taps and checks go through PeriodLoadTask's listeners, and
 * a confirmed delete runs SaveSwitchTask. The result handlers of the background tasks defined in
 * this file check isClosing before touching views or callbacks.
 */
package com.velbevik.view.trip.dialog;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.TripDao;
import com.velbevik.mode.OpeningPeriod;
import com.velbevik.model.Poi;
import com.velbevik.model.Trip;
import com.velbevik.model.Visit;
import com.velbevik.tools.AppUtils;
import com.velbevik.view.component.calendar.DatePickerFragment;
import com.velbevik.view.datepicker.DateStrip;
import com.velbevik.view.fragment.dialog.BaseDialog;

/**
 * Dialog for moving or removing a visit: the date strip picks the day, the radio group picks the
 * period, and outcomes go to a SwitchCallback parent fragment, or else to the activity.
 */
public class SwitchPoiDialog extends BaseDialog implements DateStrip.DateStripListener, BaseDialog.DialogListener {
    /**
     * Each outcome goes to the parent fragment when it implements this interface, and otherwise to
     * the host activity if that does.
     */
    public static interface SwitchCallback {
        void onPeriodChosen(int day);
        void onVisitRemoved();
        void onSwitchCancelled();
        void onVisitSwitched();
    }//SwitchCallback

    private View closeBtn;
    /**
     * The fields below are package-private, so PeriodLoadTask, SaveSwitchTask and
     * VisitPeriodUpdateTask can read them directly.
     */
    RadioGroup periodGroup;
    DatePickerFragment dateFragment;
    /**
     * Holds the period from the arguments and is never changed afterwards. onDateChosen and
     * onDatesLoaded check the closed marker against this value, not against the currently checked
     * button.
     */
    int periodId;
    int visitId;
    int subjectId;
    int poiId;

    /**
     * Loaded lazily on the first closed-marker check and reused by later checks until onDestroy
     * clears it.
     */
    private Poi poi;

    /**
     * The journeyId parameter is stored under ID_POI_KEY, which onCreate reads back into poiId.
     */
    public static void showSwitchDialog(FragmentManager fragmentManager, int periodId, int subjectId, int journeyId, int visitId, String placeName) {
        // Any dialog already shown under this class's tag is handed to dismissTag before the new
        // one is shown under the same tag.
        dismissTag(fragmentManager, SwitchPoiDialog.class.toString());

        SwitchPoiDialog dialogFragment = new SwitchPoiDialog();
        dialogFragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogStyle);

        Bundle data = new Bundle();
        data.putInt("facebook-session", -10000);
        data.putInt("KY_PERIOD", periodId);
        data.putInt("KY_CURRENT_SUBJECT", subjectId);
        data.putInt("ID_POI_KEY", journeyId);
        data.putInt("KY_ID_VISIT", visitId);
        data.putString("ZA_ZNAME", placeName);

        dialogFragment.setArguments(data);
        dialogFragment.show(fragmentManager, SwitchPoiDialog.class.toString());
    }//showSwitchDialog

    public SwitchPoiDialog() {
        super();
    }//constructor

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.trip_activity_switch_poi_dialog, container, false);

        return rootView;
    }//onCreateView

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Add the date picker
        final FragmentManager fragmentManager = getChildFragmentManager();
        // If the child fragment manager has restored a picker under this tag, it is reused, so
        // recreating the view does not stack a second picker into the container.
        final Fragment dateFragment = fragmentManager.findFragmentByTag("date_container");

        if (dateFragment == null) {
            this.dateFragment = new DatePickerFragment();
            fragmentManager.beginTransaction().add(R.id.dateContainer, this.dateFragment, "date_container").commit();
        } else {
            this.dateFragment = (DatePickerFragment) dateFragment;
        }//if..else
        this.dateFragment.setSelectedPosition(this.dateFragment.getSelectedPosition());

        //Set the Poi name
        final TextView poiNameTV = (TextView) view.findViewById(R.id.poiNameTV);
        poiNameTV.setText(getArguments().getString("ZA_ZNAME"));

        //Capture the period group
        this.periodGroup = (RadioGroup) view.findViewById(R.id.periodRG);

        //Delete the poi visit
        view.findViewById(R.id.deleteRow).setOnClickListener(new DeleteClickListener(this, fragmentManager));

        this.closeBtn = view.findViewById(R.id.closedBtn2);
        // The closed marker stays hidden until a background check finds the poi closed.
        this.closeBtn.setVisibility(View.GONE);
    }//onViewCreated

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        if (args != null) {
            // Any missing key leaves the field at -1.
            this.subjectId = args.getInt("KY_CURRENT_SUBJECT", -1);
            this.poiId = args.getInt("ID_POI_KEY", -1);
            this.visitId = args.getInt("KY_ID_VISIT", -1);
            this.periodId = args.getInt("KY_PERIOD", -1);
        }//if
    }//onCreate

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //Set the period types
        new PeriodLoadTask(this).execute();
    }//onActivityCreated

    // Shows the closed marker when the poi is not open on the selected date and period
    void updateCloseButton(final int periodId) {
        //Check if the poi is open
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                return checkOpen();
            }//doInBackground

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // A true result (open) hides the marker and a false result shows it. The closeBtn
                // check covers a result that arrives after onDestroy.
                if (!isClosing() && closeBtn != null) closeBtn.setVisibility(result ? View.GONE : View.VISIBLE);
            }//onPostExecute

            private Boolean checkOpen() {
                try {
                    // The poi is loaded once on the background thread and cached in the field for
                    // later checks.
                    if (poi == null) poi = Poi.loadPoi(poiId, TripDao.getInstance(getContext()));
                    return poi.isOpenAt(dateFragment.getSelectedDate(), TripDao.getInstance(getContext()), OpeningPeriod.fromId(periodId));
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                    // Any failure counts as open, so the marker stays hidden rather than wrongly
                    // showing the poi as closed.
                    return true;
                }//try..catch
            }//checkOpen
        }.execute();
    }//updateCloseButton

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The result handlers null-check or closing-check before using these fields, so releasing
        // them here does not break a late task result.
        this.periodGroup = null;
        this.dateFragment = null;
        this.closeBtn = null;
        this.poi = null;
    }//onDestroy

    @Override
    public final void onDateScrolled(int dayOfMonth) {
        // Day numbers are the date strip value plus one. For example, a dayOfMonth of 4 is stored
        // and reported as day 5.
        notifyPeriodChosen(dayOfMonth + 1);
    }

    @Override
    public final void onDateSettled(int dayOfMonth) {
        notifyPeriodChosen(dayOfMonth + 1);
    }

    @Override
    public final void onDateChosen(int dayOfMonth) {
        // The check only runs once poi has been cached, which means after an earlier
        // updateCloseButton call has already loaded it.
        if (closeBtn != null && poi != null && dateFragment != null && !isClosing()) {
            updateCloseButton(periodId);
        }
    }//onDateChosen

    @Override
    public final void onDatesLoaded() {
        updateCloseButton(periodId);
    }

    @Override
    public final void onPositive(int questionId, String transactionId, Object data) {
        // Only the delete confirmation has an action. onNegative and onDismissed do nothing.
        if (questionId == R.string.Do_you_want_to_delete_this_visit_from_your_trip__) {
            new SaveSwitchTask(this).execute();
        }
    }//onPositive

    @Override
    public final void onNegative(int questionId, String transactionId, Object data) {
    }//onNegative

    @Override
    public final void onDismissed(int questionId) {
    }//onDismissed

    private void notifyPeriodChosen(final int dayNumber) {
        // Writes the day to the visit and then to the current trip, and reports the day to the
        // callback even if the writes fail.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                return canSwitchToDay();
            }

            @Override
            protected void onPostExecute(Boolean res) {
                super.onPostExecute(res);
                if (isClosing()) return;

                final Fragment parentFragment = getParentFragment();
                if (parentFragment instanceof SwitchCallback)
                    ((SwitchCallback) parentFragment).onPeriodChosen(dayNumber);
                else if (getActivity() instanceof SwitchCallback)
                    ((SwitchCallback) getActivity()).onPeriodChosen(dayNumber);
            }//onPostExecute

            private Boolean canSwitchToDay() {
                try {
                    final TripDao dao = TripDao.getInstance(getContext());
                    final Trip trip = Trip.getCurrent(dao);

                    // Because && short-circuits, the trip's day number is updated only when the
                    // visit's day update succeeded.
                    return Visit.updateVisitDay(visitId, dayNumber, dao)
                            && Trip.updateDayNumber(dao, dayNumber, trip.rowId, trip.serverId)
                            ;
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                    return false;
                }//try..catch
            }//canSwitchToDay
        }.execute();
    }//notifyPeriodChosen
}//SwitchPoiDialog
