/*
 * Adds the flight picked in the search result dialog to the trip. The request body combines the
 * chosen flight's JSON with the typed number and date and a one-element array holding class and
 * seat. After posting, VoyageImporter.syncVoyageById is called with -1. onPostExecute and
 * doInBackground only forward to isSuccessful and computeResult. The order matters: the inputs are
 * disabled before the request and enabled again only in isSuccessful's finally block, so
 * isSuccessful must follow every run.
 */
package com.velbevik.view.fragment.flight;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.action.VoyageImporter;
import com.velbevik.http.HttpResult;
import com.velbevik.api.TransportApi;
import com.velbevik.dao.TripDao;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.component.EditTextMtrip;
import com.velbevik.view.component.police.WaitingButton;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Waiting task behind the flight confirmation button: it locks the four input fields, posts the
 * chosen flight off the main thread, then reports the outcome and unlocks the fields.
 */
final class AddFlightWaitingTask implements WaitingButton.WaitingTask<HttpResult<String>> {
    /**
     * The result dialog, which provides the context and activity and is dismissed after a
     * successful add.
     */
    final FlightSearchResultDialog owner;
    final com.velbevik.view.component.EditTextMtrip dateField;
    final com.velbevik.view.component.EditTextMtrip seatField;
    final com.velbevik.view.component.EditTextMtrip classField;
    final com.velbevik.view.component.EditTextMtrip numberField;
    /**
     * The chosen flight as received from the search; buildFlightJson combines it with the typed
     * number and date.
     */
    final org.json.JSONObject flightJson;

    AddFlightWaitingTask(FlightSearchResultDialog owner,
              com.velbevik.view.component.EditTextMtrip dateField,
              com.velbevik.view.component.EditTextMtrip seatField,
              com.velbevik.view.component.EditTextMtrip classField,
              com.velbevik.view.component.EditTextMtrip numberField,
              org.json.JSONObject flightJson) {
        this.owner = owner;
        this.dateField = dateField;
        this.seatField = seatField;
        this.classField = classField;
        this.numberField = numberField;
        this.flightJson = flightJson;
    }

    @SuppressWarnings("unchecked")
    public final boolean onPostExecute(Object result) {
        // The cast is unchecked; computeResult returns either an HttpResult of String or null, and
        // null is handled as a failed connection.
        return isSuccessful((HttpResult<String>) result);
    }

    /**
     * Forwards to computeResult, so the value is either an HttpResult or null.
     */
    public final Object doInBackground() {
        return computeResult();
    }

    @Override
    public final boolean canStart() {
        // When there is no network the error is shown here and the task does not start, so the
        // fields stay editable.
        return ((com.velbevik.view.BaseMtripActivity) this.owner.getActivity())
                .checkNetworkOrShowError(R.string.You_are_not_connected_to_the_Internet);
    }

    @Override
    public final void onBeforeTask() {
        // The fields are disabled so they cannot be edited while the request runs; the finally
        // block in isSuccessful enables them again.
        this.dateField.setEnabled(false);
        this.seatField.setEnabled(false);
        this.classField.setEnabled(false);
        this.numberField.setEnabled(false);
    }

    public HttpResult<String> computeResult() {
        HttpResult<String> result = null;

        try {
            String value = this.classField.getText().toString();
            String seatNumber = this.seatField.getText().toString();
            JSONArray jsonArray = new JSONArray();
            // When both class and seat are blank, the array holds one empty object instead of two
            // empty strings; otherwise both keys are sent, even if one of them is blank.
            if (CommonUtils.isBlank(value) && CommonUtils.isBlank(seatNumber)) {
                // For example, class "Economy" with a blank seat sends
                // [{"class":"Economy","seat_number":""}], while both blank send [{}].
                jsonArray.put(new JSONObject());
            } else {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("class", value);
                jsonObject.put("seat_number", seatNumber);
                jsonArray.put(jsonObject);
            }

            TripDao.getInstance(this.owner.getContext());
            AppState.isFeatureEnabled();
            // The flight number and date are sent as the fields' raw text, untrimmed.
            result = TransportApi.createTransport(this.owner.getContext(),
                    VoyageImporter.buildFlightJson(this.flightJson,
                            this.numberField.getText().toString(),
                            this.dateField.getText().toString(), jsonArray));
            // The sync runs only when createTransport returned without throwing, whether or not
            // the server reported success.
            VoyageImporter.syncVoyageById(-1,
                    ((BaseMtripActivity) this.owner.getActivity()));
            return result;
        } catch (Exception e) {
            // An exception in building the JSON, in the request or in the sync returns null. So a
            // sync failure after a successful post is also reported as a connection failure.
            AppUtils.logThrowable(e, true);
            return null;
        }
    }

    /**
     * Turns the outcome into UI. A failure keeps the dialog open behind an OK dialog, a success
     * notifies a listener and closes the dialog, and every path that gets past the activity check
     * unlocks the fields.
     */
    public boolean isSuccessful(HttpResult<String> httpResult) {
        boolean result = false;

        // Once the activity is gone no dialog is shown and the fields are not enabled again,
        // because the return happens before the try block.
        if (this.owner.isActivityGone()) {
            return result;
        }

        try {
            // A non-null unsuccessful result means the server answered but refused the flight; a
            // null result means the request never completed.
            if (httpResult == null || !httpResult.isSuccess()) {
                if (httpResult != null) {
                    // The server answered without success, so the flight is reported as not found.
                    com.velbevik.AppNavigator.showOkDialogOne((BaseMtripActivity) this
                            .owner.getActivity(),
                            this.owner.getString(R.string.Cannot_find_flight));
                } else {
                    // No result at all, so the connection message is shown with a support contact
                    // filled into its placeholder.
                    com.velbevik.AppNavigator.showOkDialogOne((BaseMtripActivity) this
                            .owner.getActivity(),
                            this.owner
                                    .getString(R.string.The_server_connection_was_unsuccessful___Please_verify_your_network_connection_and_try_again___If_this_issue_continues_please_contact_us_at_STRING__,
                                            "support@citytours.example"));
                }

            } else {

                // The parent fragment takes priority over the activity, and the dialog closes even
                // when neither one is a listener.
                if (this.owner.getParentFragment() instanceof FlightListFragment.FlightSelectionListener) {
                    ((FlightListFragment.FlightSelectionListener) this.owner
                            .getParentFragment()).onDismissRequested();
                } else if (this.owner.getActivity() instanceof FlightListFragment.FlightSelectionListener) {
                    ((FlightListFragment.FlightSelectionListener) this.owner
                            .getActivity()).onDismissRequested();
                }
                this.owner.dismiss();
            }
            // This method always returns false, on both success and failure.
            return result;
        } catch (Exception e) {
            // An exception while reporting falls back to the connection message.
            AppNavigator.showOkDialogOne((BaseMtripActivity) this.owner
                    .getActivity(), this.owner
                    .getString(R.string.The_server_connection_was_unsuccessful___Please_verify_your_network_connection_and_try_again___If_this_issue_continues_please_contact_us_at_STRING__,
                            "support@citytours.example"));

            AppUtils.logThrowable(e, false);
        } finally {
            // The finally block enables the fields again after every outcome, including the error
            // dialog path.
            if (this.dateField != null) {
                this.dateField.setEnabled(true);
            }

            if (this.seatField != null) {
                this.seatField.setEnabled(true);
            }

            if (this.classField != null) {
                this.classField.setEnabled(true);
            }

            if (this.numberField != null) {
                this.numberField.setEnabled(true);
            }
        }

        return result;
    }
}
