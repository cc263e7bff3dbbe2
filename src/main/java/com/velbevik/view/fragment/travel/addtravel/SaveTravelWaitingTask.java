/*
 * Runs the save behind the dialog's waiting button. canStart validates the name and dates and
 * checks the network. onBeforeTask locks the fields, and computeResult calls the create or update
 * guide API. isSuccessful then interprets the HTTP result. On success it notifies the travel
 * listener and closes the host through ValidationListener.onCancel. On failure it shows a snackbar
 * or opens a support message. The fields are unlocked again whatever the outcome.
 */
package com.velbevik.view.fragment.travel.addtravel;

import android.content.ContentValues;
import android.content.Context;
import android.support.design.widget.Snackbar;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.api.GuideApi;
import com.velbevik.dao.BaseDao;
import com.velbevik.dao.TripDao;
import com.velbevik.model.VoyageQueries;
import com.velbevik.http.HttpResult;
import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.component.police.WaitingButton;
import com.velbevik.view.fragment.ValidationListener;
import com.velbevik.view.fragment.travel.addtravel.TravelCreateFragment.TravelActionListener;

import java.net.HttpURLConnection;
import java.util.Date;

import org.json.JSONObject;

final class SaveTravelWaitingTask implements WaitingButton.WaitingTask {

    final TravelCreateFragment fragment;

    SaveTravelWaitingTask(final TravelCreateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean isSuccessful(final Object result) {
        // The cast expects the value returned by computeResult. A null result from a failed save
        // passes through and is handled as a failure.
        return handleResponse((HttpResult<String>) result);
    }

    @Override
    public final Object computeResult() {
        return saveTravel();
    }

    @Override
    public final boolean canStart() {
        // The checks run in order and each later one requires valid, so only the first failure's
        // message is shown.
        boolean valid = true;
        String errorMessage = null;

        if (CommonUtils.isBlank(fragment.nameField.getText().toString())) {
            valid = false;
            errorMessage = fragment.getString(R.string.Please_fill_every_fields);
        }

        final long arrivalDateMil = fragment.dateFragment.getArrivalMillis();
        final long departureDateMil = fragment.dateFragment.getDepartureMillis();

        // An arrival value below 2 ms counts as no date selected.
        if (valid && arrivalDateMil < 2) {
            valid = false;
            errorMessage = fragment.getString(R.string.Please_select_your_trip_start_date_and_end_date);
        }

        final Date arrivalDate = new Date(arrivalDateMil);
        final Date departureDate = new Date(departureDateMil);
        // Departure is compared only when it is set. For example, arrival 1,000 with departure 500
        // fails here, while departure 0 skips this check.
        if (valid && departureDateMil > 2 && arrivalDate.after(departureDate)) {
            valid = false;
            errorMessage = fragment.getString(R.string.Your_departure_date_must_be_after_your_arrival_date);
        }

        if (!valid) {
            Snackbar.make(fragment.coordinatorLayout, errorMessage, Snackbar.LENGTH_LONG).show();
            return false;
        }

        // Valid input still only starts the task if the connectivity check passes; the check is
        // given the offline message to show.
        return ((BaseMtripActivity) fragment.getActivity()).checkNetworkOrShowError(R.string.You_are_not_connected_to_the_Internet);
    }

    @Override
    public final void onBeforeTask() {
        // The fields stay locked while the request runs, and handleResponse re-enables them in its
        // finally block.
        fragment.dateFragment.setDatesEnabled(false);
        fragment.nameField.setEnabled(false);
    }

    /**
     * Returns the API response, or null when anything throws, which handleResponse treats as a
     * generic failure.
     */
    private HttpResult<String> saveTravel() {
        try {
            if (fragment.isCreate) {
                final HttpResult<String> response = GuideApi.createGuide(fragment.getContext(),
                        fragment.nameField.getText().toString(),
                        fragment.dateFragment.getArrivalMillis(),
                        fragment.dateFragment.getDepartureMillis());
                if (response != null && response.isSuccess()) {
                    // Only a successful create response is handed to VoyageQueries with the
                    // activity; the response is returned either way.
                    VoyageQueries.applyRemoteStatus(response, (BaseMtripActivity) fragment.getActivity());
                }
                return response;
            } else {
                final Context context = fragment.getContext();
                final String name = fragment.nameField.getText().toString();
                final long arrivalMillis = fragment.dateFragment.getArrivalMillis();
                final long departureMillis = fragment.dateFragment.getDepartureMillis();
                TripDao.getInstance(fragment.getContext());
                AppState.getInstance(context);
                final HttpResult<String> response = GuideApi.updateGuide(context, name, arrivalMillis, departureMillis);
                // After a successful update, ZUSERUPDATE and ZTIMESTAMP are both set to -1 on the
                // ZVOYAGE row with zismain=1.
                if (response != null && response.isSuccess()) {
                    final BaseDao dao = TripDao.getInstance(fragment.getContext());
                    final ContentValues cv = new ContentValues();
                    cv.put("ZUSERUPDATE", -1);
                    cv.put("ZTIMESTAMP", -1);
                    dao.update("ZVOYAGE", "ZVOYAGE.zismain=1", cv);
                }
                return response;
            }
        } catch (Throwable throwable) {
            AppUtils.logThrowable(throwable, true);
        }
        return null;
    }

    private boolean handleResponse(final HttpResult<String> response) {
        // A detached form has no views to update, so the response is dropped.
        if (fragment.isActivityGone()) {
            return false;
        }

        try {
            if (response != null && response.isSuccess()) {
                // The reference stays -1 when the body is null; a body without voyage_id gives 0,
                // the optInt default.
                int reference = -1;
                if (response.body != null) {
                    final JSONObject json = new JSONObject(response.body);
                    reference = json.optInt("voyage_id");
                }

                // The parent fragment is asked first, then the activity; if neither implements the
                // listener, no one is told.
                if (fragment.isCreate) {
                    if (fragment.getParentFragment() instanceof TravelActionListener) {
                        ((TravelActionListener) fragment.getParentFragment()).onTravelCreated(reference);
                    } else if (fragment.getActivity() instanceof TravelActionListener) {
                        ((TravelActionListener) fragment.getActivity()).onTravelCreated(reference);
                    }
                } else {
                    if (fragment.getParentFragment() instanceof TravelActionListener) {
                        ((TravelActionListener) fragment.getParentFragment()).onTravelUpdated(reference);
                    } else if (fragment.getActivity() instanceof TravelActionListener) {
                        ((TravelActionListener) fragment.getActivity()).onTravelUpdated(reference);
                    }
                }

                // Closing goes through ValidationListener.onCancel, which dismisses the dialog
                // when AddTravelDialog is the parent.
                if (fragment.getParentFragment() instanceof ValidationListener) {
                    ((ValidationListener) fragment.getParentFragment()).onCancel();
                } else if (fragment.getActivity() instanceof ValidationListener) {
                    ((ValidationListener) fragment.getActivity()).onCancel();
                }
            } else if (response != null && response.code == HttpURLConnection.HTTP_VERSION) {
                // A response code of HTTP_VERSION is reported as no connection, with a short
                // snackbar.
                Snackbar.make(fragment.coordinatorLayout, fragment.getString(R.string.You_are_not_connected_to_the_Internet), Snackbar.LENGTH_SHORT).show();
            } else {
                // Any other failure, including a null response, sends a non-blank body to
                // analytics and opens a message prompt with the support address filled in.
                if (response != null && !CommonUtils.isBlank(response.body)) {
                    AnalyticsLogger.logReportException(response.body);
                }
                AppNavigator.openWriteMessage((BaseMtripActivity) fragment.getActivity(), fragment.getString(R.string.The_server_connection_was_unsuccessful___Please_verify_your_network_connection_and_try_again___If_this_issue_continues_please_contact_us_at_STRING__, "support@contact.example"));
            }
        } catch (final Exception e) {
            // JSON parsing errors end up here and show the same server message as a snackbar
            // instead.
            Snackbar.make(fragment.coordinatorLayout, fragment.getString(R.string.The_server_connection_was_unsuccessful___Please_verify_your_network_connection_and_try_again___If_this_issue_continues_please_contact_us_at_STRING__, "support@contact.example"), Snackbar.LENGTH_SHORT).show();
            AppUtils.logThrowable(e, false);
        } finally {

            // These null checks cover a form destroyed while the request ran, since its onDestroy
            // clears both references.
            if (fragment.dateFragment != null) {
                fragment.dateFragment.setDatesEnabled(true);
            }
            if (fragment.nameField != null) {
                fragment.nameField.setEnabled(true);
            }
        }
        // false is returned on every path; success is reported through the listener calls above.
        return false;
    }
}
