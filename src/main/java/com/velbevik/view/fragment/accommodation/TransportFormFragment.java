/*
 * Form for creating, editing and deleting one transport leg inside a trip. The leg can be a car,
 * private car, train or bus. The type string in the fragment arguments picks the hints and the
 * sections that show. When the arguments' KY_DATA JSON is present, it is parsed on a background
 * task and written into the fields; otherwise the main travel's dates seed the date picker.
 * Picking a place suggestion stores that place's LatLng as the field's tag. Edits, picks and date
 * changes rerun updateSaveState, which turns the host's validate action on or off through
 * FlightSearchContract, and deletion runs as the delete button's waiting task.
 */
package com.velbevik.view.fragment.accommodation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.velbevik.AppNavigator;
import com.velbevik.action.VoyageImporter;
import com.velbevik.dao.TripDao;
import com.velbevik.model.VoyageQueries;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.component.EditTextAutoCompleteTVMtrip;
import com.velbevik.view.component.EditTextMtrip;
import com.velbevik.view.component.SwitchButton;
import com.velbevik.view.component.calendar.TowDateFragment;
import com.velbevik.view.component.police.WaitingButton;
import com.velbevik.view.fragment.MtripBaseFragment;
import com.velbevik.view.fragment.dialog.ActionFragment;
import com.velbevik.view.fragment.flight.FlightSearchContract;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import ar.gob.buenosaires.baturismo.R;

/**
 * The anonymous AsyncTask in onActivityCreated holds a reference to this fragment, which is what
 * the lint suppression covers; onPostExecute guards against a finished activity before touching
 * views.
 */
@SuppressLint("StaticFieldLeak")
public class TransportFormFragment extends MtripBaseFragment implements AdapterView.OnItemClickListener,
        GoogleApiClient.OnConnectionFailedListener, ActionFragment.ActionListener {

    /**
     * Child date-range picker: loadData's dates are pushed into it, and its arrival value is part
     * of the validity check in updateSaveState.
     */
    TowDateFragment dateFragment;

    EditTextMtrip arrivalAddressField;

    EditTextMtrip departureAddressField;

    EditTextMtrip confirmationNumberField;

    EditTextMtrip notesField;

    EditTextMtrip seatNumberField;

    EditTextMtrip classNumberField;

    EditTextMtrip carTypeField;

    /**
     * Its tag holds the LatLng of the picked departure place, or null; a non-null tag is required
     * before the form can be validated.
     */
    EditTextAutoCompleteTVMtrip departureField;

    /**
     * One adapter per autocomplete field, both built on apiClient; onDestroy nulls them, which is
     * why the prediction handlers copy and null-check them.
     */
    PlaceAutocompleteAdapter departurePlacesAdapter;
    PlaceAutocompleteAdapter arrivalPlacesAdapter;
    Geocoder geocoder;

    /**
     * Like departureField, its tag carries the picked place's LatLng or null.
     */
    EditTextAutoCompleteTVMtrip arrivalField;

    /**
     * Assigned only for Car and Private car and null for every other type, so code that reads it
     * must first check the type.
     */
    SwitchButton sameAsPickUpSwitch;

    View coordinatorLayout;

    private WaitingButton deleteButton;

    /**
     * Compared case-insensitively with "Car", "Private car", "Train" and "Bus"; any other value
     * gets the non-train, non-car layout.
     */
    String transportType;

    /**
     * Implemented by the hosting activity or parent fragment; within this class only onDeleted is
     * called, and the activity is checked before the parent fragment.
     */
    public interface FormCallback {
        void onAdded();

        void onUpdated();

        /**
         * Called when one traffic has been deleted
         */
        void onDeleted();
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments bundle or this line throws.
        transportType = getArguments().getString("NETWORK_3G_PING_SPEED_ID");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        departurePlacesAdapter = null;
        arrivalPlacesAdapter = null;
        coordinatorLayout = null;
        // stopAutoManage frees the activity's auto-managed client id 0 so that a later instance of
        // this form can call enableAutoManage with the same id; the Play services library rejects
        // a second client on a managed id.
        if (apiClient != null) {
            apiClient.stopAutoManage(getActivity());
            apiClient = null;
        }
        arrivalAddressField = null;
        departureAddressField = null;
        confirmationNumberField = null;
        geocoder = null;
        deleteButton = null;
        dateFragment = null;
        departureField = null;
        arrivalPlaceCallback = null;
        sameAsPickUpSwitch = null;
        transportType = null;
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_a_car_fragment, container, false);
    }

    @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // May be null if the child is absent; updateSaveState treats a null date fragment as
        // valid.
        dateFragment = (TowDateFragment) getChildFragmentManager().findFragmentById(R.id.dateFragment);

        arrivalAddressField = view.findViewById(R.id.addressArrETM);
        departureAddressField = view.findViewById(R.id.addressDepETM);
        confirmationNumberField = view.findViewById(R.id.confirmationNumberETM);
        notesField = view.findViewById(R.id.noteET);
        carTypeField = view.findViewById(R.id.type_of_car_etm);

        View trainLayout = view.findViewById(R.id.train_layout);
        departureField = view.findViewById(R.id.carRentalDep);
        arrivalField = view.findViewById(R.id.carRentalArrTV);
        seatNumberField = view.findViewById(R.id.seat_number_ETM);
        classNumberField = view.findViewById(R.id.class_number_ETM);
        coordinatorLayout = view.findViewById(R.id.myCoordinatorLayout);

        //initializing callback listeners
        departureField.setOnItemClickListener(new PositionItemClickListener(this));
        arrivalField.setOnItemClickListener(new OptionItemClickListener(this));
        departureField.setCleanBtnOnClickListener(new SubmitClickListener(this));
        departureField.setOnTextChange(new AirportTextWatcher(this));
        arrivalField.setCleanBtnOnClickListener(new ClearClickListener(this));
        arrivalField.setOnTextChange(new CityTextWatcher(this));

        // Only Car and Train get type-specific hints; Bus and Private car keep the layout's
        // default hints.
        if ("Car".equalsIgnoreCase(transportType)) {
            arrivalField.setHint(getString(R.string.Drop_off_address));
            departureAddressField.setHint(getString(R.string.Pick_up_address));
            departureField.setHint(getString(R.string.Car_rental_company));
        } else if ("Train".equalsIgnoreCase(transportType)) {
            arrivalField.setHint(getString(R.string.Arrival_station));
            departureAddressField.setHint(getString(R.string.Departure_station));
            departureField.setHint(getString(R.string.Railway_company));
        }

        View arrivalContainer = view.findViewById(R.id.arrivalContainerLL);

        // Train and Bus show the extra section and label the field as a confirmation number; every
        // other type hides the section and labels it a reservation number.
        if ("Train".equalsIgnoreCase(transportType) || "Bus".equalsIgnoreCase(transportType)) {
            confirmationNumberField.setHint(getString(R.string.Confirmation__));
            trainLayout.setVisibility(android.view.View.VISIBLE);
        } else {
            trainLayout.setVisibility(android.view.View.GONE);
            confirmationNumberField.setHint(getString(R.string.Reservation__));
        }

        // For Car and Private car the arrival container starts hidden, and the switch listener
        // receives that container so it can change its visibility when the switch flips.
        if ("Car".equalsIgnoreCase(transportType) || "Private car".equalsIgnoreCase(transportType)) {
            carTypeField.setVisibility(android.view.View.VISIBLE);
            TextView pickUpTV = view.findViewById(R.id.departureTitleTV);
            pickUpTV.setText(R.string.Pick_up);
            TextView dropOffTV = view.findViewById(R.id.arrivalTitleTV);
            dropOffTV.setText(R.string.Drop_off);
            arrivalContainer.setVisibility(android.view.View.GONE);

            //use of sameAsPickUpSwitch
            sameAsPickUpSwitch = view.findViewById(R.id.sameAsPickedUpSB);
            sameAsPickUpSwitch.setOnCheckedChangeListener(new CheckedChangeListener(arrivalContainer));
            view.findViewById(R.id.sameAsPickUpLL).setOnClickListener(new ToggleClickListener(this));
        } else {
            carTypeField.setVisibility(android.view.View.GONE);
            view.findViewById(R.id.sameAsPickUpLL).setVisibility(android.view.View.GONE);
            arrivalContainer.setVisibility(android.view.View.VISIBLE);
        }
        //setup delete button
        deleteButton = view.findViewById(R.id.waitingDeleteBtn);
        deleteButton.setVisibility(android.view.View.GONE);

        // The Boolean from computeResult is what isSuccessful receives and returns to the button.
        deleteButton.setWaitingTask(new WaitingButton.WaitingTask<Boolean>() {
            @Override
            public Boolean computeResult() {
                return deleteTransport();
            }

            @Override
            public boolean isSuccessful(final Boolean result) {
                // getString and getActivity cannot be used once the activity is gone, so the
                // result is reported as a failure without UI work.
                if (isActivityGone()) {
                    return false;
                }
                // On success, the FormCallback host is told first (activity before parent
                // fragment), then the form is closed through FlightSearchContract (parent fragment
                // before activity).
                if (result) {
                    TravelGuideUtils.showNoticeToast(getActivity(), getString(R.string.The_accommodation_has_been_deleted));
                    if (getActivity() instanceof FormCallback) {
                        ((FormCallback) getActivity()).onDeleted();
                    } else if (getParentFragment() instanceof FormCallback) {
                        ((FormCallback) getParentFragment()).onDeleted();
                    }
                    if (getParentFragment() instanceof FlightSearchContract) {
                        ((FlightSearchContract) getParentFragment()).onCancel();
                    } else if (getActivity() instanceof FlightSearchContract) {
                        ((FlightSearchContract) getActivity()).onCancel();
                    }
                } else {
                    // On failure, the message-writing screen opens with the connection error text;
                    // the support address fills the string's format placeholder.
                    AppNavigator.openWriteMessage((BaseMtripActivity) getActivity(), getString(R.string.The_server_connection_was_unsuccessful___Please_verify_your_network_connection_and_try_again___If_this_issue_continues_please_contact_us_at_STRING__, "support@tours.example"));
                }
                return result;
            }

            @Override
            public boolean canStart() {
                return true;
            }

            private Boolean deleteTransport() {
                try {
                    // Nothing can be deleted without stored KY_DATA, so a blank value returns
                    // false. optInt yields 0 when "id" is missing. A non-null API response counts
                    // as success, after which the voyage is re-synced.
                    String latestSynchronizedData = getArguments().getString("KY_DATA");
                    if (!CommonUtils.isBlank(latestSynchronizedData)) {
                        JSONObject transport = new JSONObject(latestSynchronizedData);
                        TripDao.getInstance(getContext());
                        AppState.getInstance(getContext());
                        if (com.velbevik.api.TransportApi.deleteTransport(getContext(), -1, transport.optInt("id")) != null) {
                            //refresh the trip after a successful deletion
                            VoyageImporter.syncVoyageById(-1, (BaseMtripActivity) getActivity());
                            return true;
                        }
                    }
                } catch (Exception error) {
                    // Any exception, including malformed JSON, is logged and reported as a failed
                    // deletion.
                    AppUtils.logThrowable(error, false);
                }
                return false;
            }

            @Override
            public void onBeforeTask() {
            }
        });

        // Only a fragment whose user-visible hint is set pushes its validity now; validity is
        // pushed again in every case once loading finishes in onPostExecute.
        if (getUserVisibleHint()) {
            updateSaveState();
        }
    }

    /**
     * Built in onActivityCreated with enableAutoManage, so the activity's lifecycle connects and
     * disconnects it; both prediction handlers use it for getPlaceById.
     */
    protected GoogleApiClient apiClient;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so departureField and arrivalField already exist when the
        // adapters are attached below.
        geocoder = new Geocoder(getActivity(), Locale.getDefault());
        final Context context = getContext();
        apiClient = new GoogleApiClient.Builder(context)
                .enableAutoManage(getActivity(), 0, this)
                .addApi(Places.GEO_DATA_API)
                .build();

        // Both adapters use the same type filter value, so departure and arrival suggestions are
        // filtered alike.
        departurePlacesAdapter = new PlaceAutocompleteAdapter(context, apiClient, new AutocompleteFilter.Builder()
                .setTypeFilter(59).build());
        departureField.setAdapter(departurePlacesAdapter);

        arrivalPlacesAdapter = new PlaceAutocompleteAdapter(context, apiClient, new AutocompleteFilter.Builder()
                .setTypeFilter(59).build());
        arrivalField.setAdapter(arrivalPlacesAdapter);

        // The host's onValidate is called before data is loaded, with the same
        // parent-fragment-then-activity lookup used elsewhere.
        if (getParentFragment() instanceof FlightSearchContract) {
            ((FlightSearchContract) getParentFragment()).onValidate();
        } else if (getActivity() instanceof FlightSearchContract) {
            ((FlightSearchContract) getActivity()).onValidate();
        }

        new AsyncTask<Void, Void, Object[]>() {

            @Override
            protected Object[] doInBackground(Void... params) {
                return loadData();
            }

            @Override
            protected void onPostExecute(Object[] data) {
                super.onPostExecute(data);
                if (isActivityGone()) {
                    return;
                }
                // data takes one of three shapes: null when everything failed, a single Date[]
                // from the main-travel fallback, or a Date[] plus the transport JSON from KY_DATA.
                if (data != null) {
                    //Update his dates...
                    if (data.length > 0) {
                        final Date dates[] = (Date[]) data[0];
                        if (dates != null) {
                            // dates[0] is the departure and dates[1] the arrival; both are passed
                            // as epoch milliseconds.
                            dateFragment.updateDates(dates[0].getTime(), dates[1].getTime(), true, context);
                        }
                    }
                    if (data.length > 1) {
                        final JSONObject json = (JSONObject) data[1];
                        if (json != null) {
                            departureField.setText(CommonUtils.orEmpty(json.optString("departure_airport")));
                            // The tag is restored only when both coordinates exist; otherwise it
                            // stays null and the form stays invalid until a place is picked again.
                            if (json.has("departure_lat") && json.has("departure_lng")) {
                                departureField.setTag(new LatLng(json.optDouble("departure_lat"), json.optDouble("departure_lng")));
                            }
                            // Train and Bus read the confirmation from transport_number. Seat and
                            // class come from user_infos only when it is a JSON object; otherwise
                            // they are left untouched.
                            if ("Train".equalsIgnoreCase(transportType) || "Bus".equalsIgnoreCase(transportType)) {
                                confirmationNumberField.setText(CommonUtils.orEmpty(json.optString("transport_number")));
                                if (json.has("user_infos")) {
                                    JSONObject infoJsonObject = json.optJSONObject("user_infos");
                                    if (infoJsonObject != null) {
                                        seatNumberField.setText(CommonUtils.orEmpty(infoJsonObject.optString("seat_number")));
                                        classNumberField.setText(CommonUtils.orEmpty(infoJsonObject.optString("transport_class")));
                                    }
                                }
                            } else {
                                // Other types take the confirmation from
                                // user_infos.reservation_reference and blank the fields when that
                                // data is missing; with no user_infos key at all, these fields
                                // keep their current text.
                                if (json.has("user_infos")) {
                                    JSONObject infoJsonObject = json.optJSONObject("user_infos");
                                    if (infoJsonObject != null && infoJsonObject.has("reservation_reference")) {
                                        confirmationNumberField.setText(CommonUtils.orEmpty(infoJsonObject.optString("reservation_reference")));
                                    } else {
                                        confirmationNumberField.setText("");
                                    }
                                    if (infoJsonObject != null) {
                                        seatNumberField.setText(CommonUtils.orEmpty(infoJsonObject.optString("seat_number")));
                                        classNumberField.setText(CommonUtils.orEmpty(infoJsonObject.optString("transport_class")));
                                    } else {
                                        seatNumberField.setText("");
                                        classNumberField.setText("");
                                    }

                                }
                            }
                            arrivalAddressField.setText(CommonUtils.orEmpty(json.optString("arrival_address")));
                            departureAddressField.setText(CommonUtils.orEmpty(json.optString("departure_address")));
                            arrivalField.setText(CommonUtils.orEmpty(json.optString("arrival_airport")));
                            if (json.has("arrival_lat") && json.has("arrival_lng")) {
                                arrivalField.setTag(new LatLng(json.optDouble("arrival_lat"), json.optDouble("arrival_lng")));
                            }
                            // Checked only when both arrival keys exist and match the departure
                            // ones, ignoring case. For example, arrival_address "A" against
                            // departure_address "a" and arrival_airport "B" against
                            // departure_airport "b" turns the switch on.
                            if ("Car".equalsIgnoreCase(transportType) || "Private car".equalsIgnoreCase(transportType)) {
                                sameAsPickUpSwitch.setChecked(json.has("arrival_address") && json.has("arrival_airport")
                                        && json.optString("arrival_address").equalsIgnoreCase(json.optString("departure_address"))
                                        && json.optString("arrival_airport").equalsIgnoreCase(json.optString("departure_airport")));
                            }
                            notesField.setText(CommonUtils.orEmpty(json.optString("comments")));
                            carTypeField.setText(CommonUtils.orEmpty(json.optString("transport_craft")));

                        }
                    }
                }
                // Runs even when data is null, so the host always receives a validity state after
                // loading.
                updateSaveState();
            }

            private Object[] loadData() {
                try {
                    String latestSynchronizedData = getArguments().getString("KY_DATA");
                    if (!CommonUtils.isBlank(latestSynchronizedData)) {
                        try {
                            // The pattern has no zone, so times are read in the device's default
                            // time zone. A missing key makes optString return an empty string,
                            // parse then throws, and execution falls through to the main-travel
                            // dates while the transport JSON is dropped.
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                            JSONObject transport = new JSONObject(latestSynchronizedData);
                            return new Object[]{new Date[]{
                                dateFormat.parse(transport.optString("departure")),
                                dateFormat.parse(transport.optString("arrival"))
                            }, transport};
                        } catch (Exception error) {
                            AppUtils.logThrowable(error, false);
                        }
                    }
                    //get general default dates
                    return new Object[]{VoyageQueries.getMainTravel(TripDao.getInstance(getContext())).dates};
                } catch (Exception error) {
                    AppUtils.logThrowable(error, false);
                }
                return null;
            }
        }.execute();
    }

    /**
     * Traces: a Train with departure text and tag set passes the place check because the type is
     * not a car. If dateFragment then reports an arrival value of 0, the result is still false. A
     * Car with departure set, blank arrival and the switch off yields false. For non-car types the
     * type check short-circuits, so the null switch is never read.
     */
    final void updateSaveState() {
        //a departure place is required; cars also need an arrival place or the same-as-pick-up switch
        boolean currentAdded = !CommonUtils.isBlank(departureField.getText().toString()) && departureField.getTag() != null
                && (!("Car".equalsIgnoreCase(transportType) || "Private car".equalsIgnoreCase(transportType))
                || (!CommonUtils.isBlank(arrivalField.getText().toString()) && arrivalField.getTag() != null)
                || sameAsPickUpSwitch.isChecked());
        // An arrival value below 2 keeps the action disabled even when the places are complete.
        if (currentAdded && (dateFragment == null || dateFragment.getArrivalMillis() >= 2)) {
            notifyParentValidity(true);
        } else {
            notifyParentValidity(false);
        }
    }

    /**
     * The parent fragment is tried before the activity; if neither implements
     * FlightSearchContract, the state goes nowhere.
     */
    private void notifyParentValidity(boolean isEnabled) {
        if (getParentFragment() instanceof FlightSearchContract) {
            ((FlightSearchContract) getParentFragment()).setValidateEnabled(isEnabled);
        } else if (getActivity() instanceof FlightSearchContract) {
            ((FlightSearchContract) getActivity()).setValidateEnabled(isEnabled);
        }
    }

    /**
     * Any date change, departure or arrival, only re-evaluates validity; the millis value is not
     * stored here.
     */
    @Override
    public final void onDateSelected(long millis, boolean isDeparture) {
        updateSaveState();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Item clicks arriving after the activity is gone are dropped so updateSaveState does not
        // touch released state.
        if (isActivityGone()) {
            return;
        }
        updateSaveState();
    }

    /**
     * Fills the arrival address and the arrival field's LatLng tag; onArrivalPredictionSelected
     * passes this callback. The address is overwritten only when non-blank, and the buffer is
     * released on both paths to free its data.
     */
    final ResultCallback<PlaceBuffer> departurePlaceCallback = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            if (!places.getStatus().isSuccess() || places.getCount() == 0) {
                places.release();
                return;
            }
            final Place place = places.get(0);
            final CharSequence address = place.getAddress();
            if (!CommonUtils.isBlankChars(address)) {
                arrivalAddressField.setText(address.toString());
            }
            arrivalField.setTag(place.getLatLng());
            updateSaveState();
            places.release();
        }
    };

    /**
     * Fills the departure address and the departure field's LatLng tag;
     * onDeparturePredictionSelected passes this callback. The single release after the check
     * covers both the success and failure cases.
     */
    ResultCallback<PlaceBuffer> arrivalPlaceCallback = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            if (places.getStatus().isSuccess() && places.getCount() > 0) {
                final Place place = places.get(0);
                final CharSequence address = place.getAddress();
                if (!CommonUtils.isBlankChars(address)) {
                    departureAddressField.setText(address.toString());
                }
                departureField.setTag(place.getLatLng());
                updateSaveState();
            }
            places.release();
        }
    };

    /**
     * Public hook for outside changes; it only reruns the validity check.
     */
    public final void onDataChanged() {
        updateSaveState();
    }

    // The following are called by the field listeners set up in onViewCreated.

    void onDeparturePredictionSelected(int position) {
        // The adapter is copied to a local because onDestroy may null the field while a click is
        // still being delivered.
        PlaceAutocompleteAdapter adapter = departurePlacesAdapter;
        if (adapter != null) {
            AutocompletePrediction prediction = adapter.getPrediction(position);
            if (prediction != null) {
                String placeId = prediction.getPlaceId();
                // The lookup is asynchronous; the departure fields change only when the callback
                // runs with a successful, non-empty result.
                Places.GeoDataApi.getPlaceById(apiClient, placeId).setResultCallback(arrivalPlaceCallback);
            }
        }
    }

    void onArrivalPredictionSelected(int position) {
        PlaceAutocompleteAdapter adapter = arrivalPlacesAdapter;
        if (adapter != null) {
            String placeId = adapter.getPrediction(position).getPlaceId();
            Places.GeoDataApi.getPlaceById(apiClient, placeId).setResultCallback(departurePlaceCallback);
        }
    }

    /**
     * Dropping the tag makes updateSaveState fail until a new place is picked, even if text
     * remains in the field.
     */
    void clearDeparture() {
        departureField.setTag(null);
        departureAddressField.clearText();
        updateSaveState();
    }

    void onDepartureTextChanged(Editable text) {
        // Only blank text drops the tag; editing non-blank text keeps the previously picked
        // LatLng.
        if (CommonUtils.isBlankChars(text)) {
            departureField.setTag(null);
        }
        updateSaveState();
    }

    void clearArrival() {
        // Mirrors clearDeparture for the arrival side; for car types the form can still pass
        // through the same-as-pick-up switch.
        arrivalField.setTag(null);
        arrivalAddressField.clearText();
        updateSaveState();
    }

    void onArrivalTextChanged(Editable text) {
        if (CommonUtils.isBlankChars(text)) {
            arrivalField.setTag(null);
        }
        updateSaveState();
    }

    /** Closes the dialog that holds the form once the transport is saved. */
    static void closeForm(TransportFormFragment fragment) {
        // The parent fragment is checked before the activity, and only the first
        // FlightSearchContract found receives onCancel.
        if (fragment.getParentFragment() instanceof FlightSearchContract) {
            ((FlightSearchContract) fragment.getParentFragment()).onCancel();
        } else if (fragment.getActivity() instanceof FlightSearchContract) {
            ((FlightSearchContract) fragment.getActivity()).onCancel();
        }
    }

    static void setArrivalContainerHidden(View arrivalContainer, boolean hidden) {
        arrivalContainer.setVisibility(hidden ? android.view.View.GONE : android.view.View.VISIBLE);
    }

    /**
     * Precondition: the type is Car or Private car, because sameAsPickUpSwitch is null for every
     * other type.
     */
    void toggleSameAsPickUp() {
        SwitchButton sameAsPickUp = sameAsPickUpSwitch;
        sameAsPickUp.setChecked(!sameAsPickUp.isChecked());
    }

    /**
     * Connection failures are ignored here; no fallback or message is shown.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }
}
