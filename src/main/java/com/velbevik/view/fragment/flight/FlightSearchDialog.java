/*
 * Hosts a full-screen dialog that embeds a flight form as a child fragment and runs a flight
 * schedule lookup when validated. showDialog builds and shows the dialog, onViewCreated attaches
 * or reuses the form and wires the back and validate buttons, and the form drives the validate
 * button through setValidateEnabled. onValidate installs a waiting task on the waiting button: it
 * checks the airline and network, disables the form, downloads schedules for the flight number and
 * date, and then opens a list, fills the form or shows an error.
 */
package com.velbevik.view.fragment.flight;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.AppNavigator;
import com.velbevik.api.HttpHelper;
import com.velbevik.http.HttpResult;
import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.component.police.WaitingButton;
import com.velbevik.view.fragment.dialog.BaseDialog;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlightSearchDialog extends BaseDialog implements FlightSearchContract {

    /**
     * Any dialog already shown under this class's tag is dismissed first, so at most one copy is
     * on screen; the null localId makes every dialog opened here run in search mode, not edit
     * mode.
     */
    public static void showDialog(final FragmentManager fm) {
        dismissTag(fm, FlightSearchDialog.class.toString());

        final FlightSearchDialog dialog = new FlightSearchDialog();
        dialog.setStyle(STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
        final Bundle args = new Bundle();
        args.putString("localId", null);
        dialog.setArguments(args);

        dialog.show(fm, FlightSearchDialog.class.toString());
    }

    /**
     * True when a non-blank localId argument was passed; it picks the Save label instead of Search
     * for the validate button.
     */
    private boolean editMode;

    private WaitingButton waitingButton;

    private TextView validateButton;

    private FlightFormFragment formFragment;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        final String localId = args != null ? args.getString("localId") : null;
        // A missing bundle, a null id or a blank id all give search mode.
        editMode = !CommonUtils.isBlank(localId);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AnalyticsLogger.logActivityView("Search flight");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (validateButton != null) {
            validateButton = null;
        }
        if (waitingButton != null) {
            waitingButton.clearState();
        }
        if (formFragment != null) {
            formFragment = null;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Resizing the window for the soft keyboard keeps the form fields visible while typing.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return inflater.inflate(R.layout.add_a_flight_root_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final FragmentManager fm = getChildFragmentManager();

        // After a configuration change the child manager already holds the form under this tag, so
        // it is reused; adding it again would stack a second form in the container.
        formFragment = (FlightFormFragment) fm.findFragmentByTag(FlightFormFragment.class.toString());
        if (formFragment == null) {
            final FragmentTransaction ft = fm.beginTransaction();
            formFragment = new FlightFormFragment();
            ft.add(R.id.fragment_container_search_flight, formFragment, FlightFormFragment.class.toString());
            ft.commit();
        }

        view.findViewById(R.id.backBtn).setOnClickListener(new CloseClickListener(this));
        validateButton = (TextView) view.findViewById(R.id.validateBtn);
        if (editMode) {
            validateButton.setText(R.string.Save);
        } else {
            validateButton.setText(R.string.Search);
        }
        // The button starts disabled and only the form, through setValidateEnabled, turns it on
        // once its fields are valid.
        validateButton.setEnabled(false);
        waitingButton = (WaitingButton) view.findViewById(R.id.waitingValidationBtn);
    }

    @Override
    public final void setValidateEnabled(final boolean enabled) {
        if (validateButton == null) {
            return;
        }
        validateButton.setEnabled(enabled);
    }

    @Override
    public final void onValidate() {
        // The label is set again here so the button shows its normal text each time a validation
        // starts.
        if (editMode) {
            validateButton.setText(R.string.Save);
        } else {
            validateButton.setText(R.string.Search);
        }

        // the task keeps its own reference, the field is cleared in onDestroy
        final FlightFormFragment fragment = formFragment;
        if (fragment == null) {
            return;
        }

        // The waiting button runs the task through canStart, onBeforeTask, computeResult and then
        // isSuccessful.
        waitingButton.setWaitingTask(new WaitingButton.WaitingTask<HttpResult<JSONObject>>() {
            @Override
            public boolean canStart() {
                // At least one airline code, IATA or ICAO, must be set; with neither, the error
                // goes on the flight number field and the search does not start.
                if ((CommonUtils.isBlank(fragment.getIataAirline())) && (CommonUtils.isBlank(fragment.getIcaoAirline()))) {
                    fragment.flightNumberField.setError(fragment.getString(R.string.Please_fill_every_fields));
                    return false;
                }
                return ((BaseMtripActivity) fragment.getActivity()).checkNetworkOrShowError(R.string
                        .You_are_not_connected_to_the_Internet);
            }

            @Override
            public void onBeforeTask() {
                // The flight number field and submit button stay disabled during the request and
                // are enabled again in the finally block of isSuccessful.
                fragment.flightNumberField.setEnabled(false);
                fragment.submitButton.setEnabled(false);
            }

            @Override
            public HttpResult<JSONObject> computeResult() {
                final HttpResult<JSONObject> result = new HttpResult<JSONObject>();
                try {
                    final Calendar date = Calendar.getInstance();
                    // The date field's tag holds the chosen day in milliseconds; a missing tag
                    // fails the cast or unboxing and ends in the -500 result below.
                    date.setTimeInMillis((Long) fragment.dateField.getTag());
                    final String iataOperator = fragment.getIataAirline();
                    final String json;
                    // The IATA code wins when present and is sent with codeType=iata; only without
                    // it is the ICAO code used with codeType=icao.
                    if (CommonUtils.isBlank(iataOperator)) {
                        json = HttpHelper.downloadText("https://api.flightstats" +
                                ".com/flex/schedules/rest/v1/json/flight/" + fragment.getIcaoAirline() + "/" +
                                "" + fragment.getFlightNumber() + "/departing/" +
                                date.get(Calendar.YEAR) + "/" + (date.get(Calendar.MONTH) + 1) + "/" + date.get
                                (Calendar.DAY_OF_MONTH) + "?" +
                                "appId=" + fragment.getString(R.string.af_api) + "&appKey=" + fragment
                                .getString(R.string
                                        .af_appKey) + "&utc=false&codeType=icao&extendedOptions=languageCode:" +
                                ((BaseMtripActivity) fragment.getActivity()).getPrefs().locale.getLanguage() +
                                ",useInlinedReferences", fragment.getContext());
                    } else {
                        // The date goes into the path as year/month/day with a one-based month: a
                        // March 5 date gives Calendar.MONTH 2, so the path part is 2024/3/5 for
                        // that year.
                        json = HttpHelper.downloadText("https://api.flightstats" +
                                        ".com/flex/schedules/rest/v1/json/flight/" + iataOperator + "/" +
                                        "" + fragment.getFlightNumber() + "/departing/" +
                                        date.get(Calendar.YEAR) + "/" + (date.get(Calendar.MONTH) + 1) + "/" + date
                                        .get
                                                (Calendar.DAY_OF_MONTH) + "?" +
                                        "appId=" + fragment.getString(R.string.af_api) + "&appKey=" +
                                        fragment
                                                .getString(R.string
                                                        .af_appKey) + "&utc=false&codeType=iata&extendedOptions" +
                                        "=languageCode:" +
                                        ((BaseMtripActivity) fragment.getActivity()).getPrefs().locale
                                                .getLanguage() +
                                        ",useInlinedReferences", fragment.getContext());
                    }
                    final JSONObject jsonObject = new JSONObject(json);
                    // A reply with an error object keeps that object as the body and takes its
                    // httpStatusCode as the result code; any other reply counts as 200 with the
                    // whole object.
                    if (jsonObject.has("error")) {
                        result.body = jsonObject.optJSONObject("error");
                        result.code = jsonObject.optJSONObject("error").optInt("httpStatusCode");
                    } else {
                        result.code = 200;
                        result.body = jsonObject;
                    }
                } catch (final Exception e) {
                    // Any failure while downloading or parsing gives code -500, which isSuccessful
                    // handles with the generic connection message.
                    result.code = -500;
                    AppUtils.logThrowable(e, true);
                }
                return result;
            }

            @Override
            public boolean isSuccessful(final HttpResult<JSONObject> result) {
                // Once the form's view is gone no UI is touched, and even the field re-enabling
                // below is skipped.
                if (fragment.isViewDestroyed()) {
                    return false;
                }
                try {
                    // With code 200 the scheduledFlights count picks the branch: more than one
                    // opens a list dialog, exactly one fills the form, zero shows a not found
                    // message.
                    if ((result.code == 200) && (result.body != null)) {
                        final JSONArray jsonFlights = result.body.optJSONArray("scheduledFlights");
                        final int nbFlights = jsonFlights.length();
                        if (nbFlights > 1) {
                            // окно со всеми рейсами
                            FlightListFragment.newInstance(result.body.toString()).show(fragment
                                    .getChildFragmentManager(), FlightListFragment.class.toString());
                        } else if (nbFlights == 1) {
                            // заполняем поля информацией о найденом рейсе
                            fragment.onSingleFlightFound(jsonFlights.optJSONObject(0).toString());
                        } else {
                            // рейс не найден
                            ((BaseMtripActivity) fragment.getActivity()).showMessagePair(R.string
                                    .Please_verify_your_flight_number_and_airline_information, R.string
                                    .Cannot_find_flight);
                        }
                    } else if ((result.code == 400) && (result.body != null) && (!CommonUtils.isBlank(result.body
                            .toString()))) {
                        // A 400 reply with a non-empty error body passes the service's
                        // errorMessage text to the message screen.
                        AppNavigator.openWriteMessage(((BaseMtripActivity) fragment.getActivity()), result.body
                                .optString("errorMessage"));
                    } else {
                        // Every other code, -500 included, opens the message screen with the
                        // generic connection error text.
                        AppNavigator.openWriteMessage(((BaseMtripActivity) fragment.getActivity()), fragment
                                .getString(R.string
                                        .The_server_connection_was_unsuccessful___Please_verify_your_network_connection_and_try_again___If_this_issue_continues_please_contact_us_at_STRING__,
                                        "support@travel.example"));
                    }
                } catch (final Exception ex) {
                    // A failure while handling the result, such as a reply without
                    // scheduledFlights, also ends on the generic error text.
                    AppNavigator.openWriteMessage(((BaseMtripActivity) fragment.getActivity()), fragment
                            .getString(R.string
                                            .The_server_connection_was_unsuccessful___Please_verify_your_network_connection_and_try_again___If_this_issue_continues_please_contact_us_at_STRING__,
                                    "support@travel.example"));
                    AppUtils.logThrowable(ex, false);
                } finally {
                    if (fragment.flightNumberField != null) {
                        fragment.flightNumberField.setEnabled(true);
                    }
                    if (fragment.submitButton != null) {
                        fragment.submitButton.setEnabled(true);
                    }
                }
                // Returns false on every path, after the result has been shown by one of the
                // branches above.
                return false;
            }

        });
        // The task installed above is started through the form fragment.
        formFragment.startSearch();
    }

    @Override
    public final void onCancel() {
        // Cancelling validation closes the whole dialog.
        dismiss();
    }

    /**
     * Callbacks for a saved flight and for a dismissed search, which this class never calls
     * itself.
     */
    public interface SearchCallback {

        void onFlightSaved();

        void onSearchDismissed();

    }

}
