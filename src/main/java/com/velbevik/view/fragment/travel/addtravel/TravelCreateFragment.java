/*
 * Presents the travel form, a name field plus a nested arrival and departure date picker, in
 * create or edit mode chosen by the isCreate argument. In create mode it shows a new-travel layout
 * and loads forwarding-email instructions. In edit mode it shows a delete button and loads the
 * main travel into the fields. Package-private fields are shared with the listener and task
 * classes in this package, which read and write them directly. Once its activity is created, it
 * asks the parent fragment, or else the activity, to attach the save task through onValidate.
 */
package com.velbevik.view.fragment.travel.addtravel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.api.GuideApi;
import com.velbevik.dao.TripDao;
import com.velbevik.model.VoyageQueries;
import com.velbevik.http.HttpResult;
import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.AppUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.component.EditTextMtrip;
import com.velbevik.view.component.calendar.TowDateFragment;
import com.velbevik.view.component.police.WaitingButton;
import com.velbevik.view.email.ForwardEmailView;
import com.velbevik.view.fragment.MtripBaseFragment;
import com.velbevik.view.fragment.ValidationListener;

import java.util.Calendar;

public class TravelCreateFragment extends MtripBaseFragment {

    EditTextMtrip nameField;
    TowDateFragment dateFragment;
    View coordinatorLayout;
    ForwardEmailView forwardEmailView;
    /**
     * Server id of the travel being edited. It stays 0 until LoadTravelTask fills it, and the
     * delete task sends it.
     */
    int voyageId;
    private WaitingButton deleteButton;
    boolean isCreate;

    /**
     * Implemented by a parent fragment or activity to learn about saved travels; the delete path
     * reports through onFormValidated.
     */
    public interface TravelActionListener {
        void onTravelCreated(int reference);

        void onTravelUpdated(int reference);

        void onFormValidated();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle arguments = getArguments();
        if (arguments != null) {
            isCreate = arguments.getBoolean("isCreate");
        }
    }

    @Override
    public void onDestroy() {
        // Views are released here; SaveTravelWaitingTask null-checks dateFragment and nameField
        // before re-enabling them.
        super.onDestroy();
        nameField = null;
        deleteButton = null;
        dateFragment = null;
        coordinatorLayout = null;
        forwardEmailView = null;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.travel_create_fragment, container, false
        );
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The date picker is a nested fragment found by id in the child fragment manager.
        this.dateFragment = (TowDateFragment) getChildFragmentManager().findFragmentById(R.id.dateFragment);

        //system date/time
        final Calendar systemCalendar = Calendar.getInstance();
        final long beginDate = systemCalendar.getTimeInMillis();
        systemCalendar.add(Calendar.YEAR, 1);
        final long endDate = systemCalendar.getTimeInMillis();

        // Selectable dates run from now to one year ahead.
        this.dateFragment.setLimits(beginDate, endDate);

        //arrival/departure date: default
        final Calendar futureCalendar = Calendar.getInstance();
        futureCalendar.add(Calendar.DAY_OF_MONTH, 7);
        final long futureDate = futureCalendar.getTimeInMillis();
        // The default range runs from today to seven days ahead; in edit mode LoadTravelTask may
        // replace it.
        this.dateFragment.updateDates(beginDate, futureDate, true, getContext());

        this.nameField = (EditTextMtrip) view.findViewById(R.id.travelNameET);
        this.nameField.setCleanBtnOnClickListener(new ClearNameClickListener(this));
        this.nameField.setOnClickListener(new NameClickListener(this));

        this.deleteButton = (WaitingButton) view.findViewById(R.id.waitingDeleteBtn);
        // Hidden until the mode is known; only edit mode shows it below.
        deleteButton.setVisibility(View.GONE);
        this.deleteButton.setWaitingTask(new WaitingButton.WaitingTask() {
            @Override
            public boolean isSuccessful(final Object response) {
                final HttpResult<String> result = (HttpResult<String>) response;
                // A null result means deleteTravel threw, so nothing is reported or closed.
                if (isActivityGone() || result == null) {
                    return false;
                }

                ((BaseMtripActivity) getActivity()).sendMessageWithArg(95);
                // A successful delete is reported through onFormValidated, to the parent fragment
                // first, then the activity.
                if (getParentFragment() instanceof TravelActionListener) {
                    ((TravelActionListener) getParentFragment()).onFormValidated();
                } else if (getActivity() instanceof TravelActionListener) {
                    ((TravelActionListener) getActivity()).onFormValidated();
                }

                if (getParentFragment() instanceof ValidationListener) {
                    ((ValidationListener) getParentFragment()).onCancel();
                } else if (getActivity() instanceof ValidationListener) {
                    ((ValidationListener) getActivity()).onCancel();
                }
                return true;
            }

            @Override
            public Object computeResult() {
                return deleteTravel();
            }

            private HttpResult<String> deleteTravel() {
                try {
                    // Local data is removed before the remote call. If the remote call throws, the
                    // exception is logged and null is returned, with the local data already gone.
                    VoyageQueries.deleteVoyageData(voyageId, true, TripDao.getInstance(getContext()));
                    return GuideApi.deleteGuide(getContext(), voyageId);
                } catch (final Exception e) {
                    AppUtils.logThrowable(e, false);
                }
                return null;
            }

            @Override
            public boolean canStart() {
                // No validation or network check runs before a delete.
                return true;
            }

            // The fields are not locked during a delete.
            @Override
            public void onBeforeTask() {

            }
        });

        this.forwardEmailView = (ForwardEmailView) view.findViewById(R.id.forwardEmailFEV);
        this.coordinatorLayout = view.findViewById(R.id.myCoordinatorLayout);
        if (this.isCreate) {
            view.findViewById(R.id.createNewLayout).setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AnalyticsLogger.logActivityView("Add travel");
        // Only create mode needs the forwarding-email instructions.
        if (isCreate) {
            new LoadEmailDataTask(this).execute();
        }
        // The host attaches its save task here. The dialog's onValidate needs its buttons, which
        // its onViewCreated has set before this child runs.
        if (getParentFragment() instanceof ValidationListener) {
            ((ValidationListener) getParentFragment()).onValidate();
        } else if (getActivity() instanceof ValidationListener) {
            ((ValidationListener) getActivity()).onValidate();
        }
        if (!isCreate) {
            // Edit mode fills the form asynchronously, so the defaults from onViewCreated show
            // until the stored main travel arrives.
            new LoadTravelTask(this).execute();
        }
    }
}
