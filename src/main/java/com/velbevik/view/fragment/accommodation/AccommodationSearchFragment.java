/*
 * Form for adding or editing an accommodation stay. The city field suggests places through the
 * Google Places GEO_DATA_API, and picking a suggestion fetches that place to fill the address and
 * phone fields and to tag the city field with its coordinates. When a positive "ID_POI_KEY"
 * argument is given, a background task loads the stored POI and its dates into the form and
 * reveals a delete button that removes the remote record and resyncs the voyage. updateSubmitState
 * shows the extra-info section and enables the host's validate button, and runs after city edits,
 * place lookups, date selection, clearing and loading. Hosts are reached through
 * FlightSearchContract or TripFormCallback, with the parent fragment checked before the activity.
 */
package com.velbevik.view.fragment.accommodation;

import android.app.Activity;
import android.content.Context;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import ar.gob.buenosaires.baturismo.R;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.velbevik.AppNavigator;
import com.velbevik.action.VoyageImporter;
import com.velbevik.api.AccommodationApi;
import com.velbevik.dao.TripDao;
import com.velbevik.model.Poi;
import com.velbevik.model.VoyageQueries;
import com.velbevik.model.Visit;
import com.velbevik.tools.AnalyticsLogger;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.FragmentUtils;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.component.EditTextAutoCompleteTVMtrip;
import com.velbevik.view.component.EditTextMtrip;
import com.velbevik.view.component.calendar.TowDateFragment;
import com.velbevik.view.component.police.WaitingButton;
import com.velbevik.view.fragment.MtripBaseFragment;
import com.velbevik.view.fragment.dialog.ActionFragment;
import com.velbevik.view.fragment.flight.FlightSearchContract;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class AccommodationSearchFragment extends MtripBaseFragment implements AdapterView.OnItemClickListener, GoogleApiClient.OnConnectionFailedListener, ActionFragment.ActionListener {
    /**
     * Its tag holds the resolved location: a LatLng from a place lookup, or poi.h() from a loaded
     * record. The tag is null until one is set, and updateSubmitState requires it.
     */
    EditTextAutoCompleteTVMtrip cityField;
    EditTextMtrip addressField;
    EditTextMtrip phoneField;
    EditTextMtrip reservationField;
    EditTextMtrip roomTypeField;
    EditTextMtrip commentField;

    Geocoder geocoder;

    /**
     * Child fragment found in onViewCreated; when it is null, updateSubmitState skips the date
     * check.
     */
    TowDateFragment dateFragment;
    private View coordinatorLayout;
    private View additionalInfoLayout;
    private WaitingButton deleteButton;

    @Override
    public void onDestroy() {
        super.onDestroy();
        placesAdapter = null;
        coordinatorLayout = null;
        if (apiClient != null) {
            // stopAutoManage gets the activity that enableAutoManage was given in
            // onActivityCreated.
            apiClient.stopAutoManage(getActivity());
            apiClient = null;
        }

        addressField = null;
        phoneField = null;
        reservationField = null;
        roomTypeField = null;
        commentField = null;

        geocoder = null;
        additionalInfoLayout = null;
        deleteButton = null;
        dateFragment = null;
        cityField = null;
        placeResultCallback = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_acco_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        additionalInfoLayout = view.findViewById(R.id.additionalAccoInfoLL);
        // Declared in this fragment's layout, so it is looked up through the child fragment
        // manager.
        dateFragment = (TowDateFragment) getChildFragmentManager().findFragmentById(R.id.dateFragment);

        addressField = view.findViewById(R.id.addressETM);
        phoneField = view.findViewById(R.id.phoneETM);
        reservationField = view.findViewById(R.id.reservationETM);
        roomTypeField = view.findViewById(R.id.typeOfRoomETM);
        commentField = view.findViewById(R.id.commentETM);

        cityField = view.findViewById(R.id.depCityET);
        coordinatorLayout = view.findViewById(R.id.myCoordinatorLayout);
        // Clicks on a suggestion go to itemClickListener, which starts the place lookup.
        cityField.setOnItemClickListener(itemClickListener);
        cityField.setCleanBtnOnClickListener(new CleanButtonListener(this));
        cityField.setOnTextChange(new TextChangeBridge(this));

        deleteButton = view.findViewById(R.id.waitingDeleteBtn);
        // Stays hidden for a new entry; onPostExecute shows it only after an existing Poi is
        // loaded.
        deleteButton.setVisibility(View.GONE);
        // computeResult runs deleteAccommodation. isSuccessful then reads its Boolean and either
        // shows a notice and notifies the host, or opens an error message.
        deleteButton.setWaitingTask(new WaitingButton.WaitingTask() {
            @Override
            public boolean canStart() {
                return true;
            }

            @Override
            public void onBeforeTask() {
                dismissKeyboard();
            }

            @Override
            public Object computeResult() {
                return deleteAccommodation();
            }

            @Override
            public boolean isSuccessful(Object enreg) {
                // The unboxing cannot fail, because deleteAccommodation starts at false and never
                // returns null.
                boolean reponse = (boolean) enreg;
                // If the activity is gone, it reports failure without touching the UI.
                if (isActivityGone()) {
                    return false;
                }
                if (reponse) {
                    TravelGuideUtils.showNoticeToast(
                            getActivity(), getString(
                                    R.string.The_accommodation_has_been_deleted));
                    // The parent fragment is tried before the activity, so at most one host gets
                    // onFormSubmitted.
                    if (getParentFragment() instanceof TripFormCallback) {
                        ((TripFormCallback) getParentFragment()).onFormSubmitted();
                    } else if (getActivity() instanceof TripFormCallback) {
                        ((TripFormCallback) getActivity()).onFormSubmitted();
                    }
                } else {
                    // The same message is shown for every false result: a zero id, a blank
                    // relation string, a null reply from delete, or an exception.
                    AppNavigator.openWriteMessage((BaseMtripActivity) getActivity(), getString(
                            R.string.The_server_connection_was_unsuccessful___Please_verify_your_network_connection_and_try_again___If_this_issue_continues_please_contact_us_at_STRING__,
                            "support@contact.example"));
                }
                return reponse;
            }

            // Returns true only when the id is positive, the stored relation JSON is not blank and
            // AccommodationApi.delete returns non-null; any exception is logged and yields false.
            private Boolean deleteAccommodation() {
                Boolean reponse = false;
                try {
                    int idPoi = getArguments().getInt("ID_POI_KEY");
                    if (idPoi > 0) {

                        Context context = getContext();
                        AppPreferences appPreferences = ((BaseMtripActivity) getActivity()).getPrefs();
                        AppSettings.getInstance(context);
                        // JSON of remote accommodation ids keyed by the POI share id
                        String relationAccoshare_poiid = appPreferences.getString("HACK_ACCO_ID_RELATION_POI_" + AppSettings.getAppName() + "_" + AppSettings.getLegacyCode(context));
                        if (!CommonUtils.isBlank(relationAccoshare_poiid)) {
                            JSONObject allIds = new JSONObject(relationAccoshare_poiid);
                            // The POI's share id from table "zpoi" is turned into a string key;
                            // for example, share id 42 looks up "42". A missing key makes optInt
                            // return 0, which is then passed to delete.
                            int idShare = allIds.optInt("" + TripDao.getInstance(getContext()).findShareIdByPk(idPoi, "zpoi"));

                            TripDao.getInstance(getContext());
                            FragmentUtils.prepareFragments();

                            if (AccommodationApi.delete(context, idShare) != null) {
                                // Local save and voyage sync run only after the remote delete
                                // returns a non-null result.
                                TripDao.getInstance(getContext()).saveTrip(new Poi(idPoi), TripDao.getInstance(getContext()));
                                // Sync voyage
                                VoyageImporter.syncVoyageById(-1, (BaseMtripActivity) getActivity());
                                reponse = true;
                            }
                        }
                    }
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                }
                return reponse;
            }
        });
        // When the fragment is not visible, the state is set later, once the load task finishes.
        if (getUserVisibleHint()) {
            updateSubmitState();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AnalyticsLogger.logActivityView("Search accomodation");
        geocoder = new Geocoder(getActivity(), Locale.getDefault());
        // Auto-managed by the activity with client id 0; connection failures reach
        // onConnectionFailed, which does nothing.
        apiClient = new GoogleApiClient.Builder(getContext())
                .enableAutoManage(getActivity(), 0 /* clientId */, this)
                .addApi(Places.GEO_DATA_API)
                .build();
        // The adapter queries predictions through apiClient with this type filter, and
        // itemClickListener reads the clicked prediction from it.
        placesAdapter = new PlaceAutocompleteAdapter(getContext(), apiClient, new AutocompleteFilter.Builder().setTypeFilter(59).build());
        cityField.setAdapter(placesAdapter);

        // Notifies the host once at start, trying the parent fragment before the activity.
        if (getParentFragment() instanceof FlightSearchContract) {
            ((FlightSearchContract) getParentFragment()).onValidate();
        } else if (getActivity() instanceof FlightSearchContract) {
            ((FlightSearchContract) getActivity()).onValidate();
        }
        // Reads from the database off the UI thread; onPostExecute applies the results to the
        // views.
        AsyncTask<Void, Void, Object[]> task = new AsyncTask<Void, Void, Object[]>() {
            @Override
            protected Object[] doInBackground(Void... params) {
                return loadData();
            }

            @Override
            protected void onPostExecute(Object[] result) {
                Object[] objects = result;
                super.onPostExecute(objects);
                // Results are dropped if the activity went away during loading.
                if (!isActivityGone()) {
                    if (objects != null) {
                        if (objects.length > 0) {
                            // Slot 0 holds a date pair whose two entries become the range passed
                            // to updateDates.
                            Date[] dates = (Date[]) objects[0];
                            if (dates != null) {
                                dateFragment.updateDates(dates[0].getTime(), dates[1].getTime(), true, getContext());
                            }
                        }
                        if (objects.length > 1) {
                            // Slot 1 exists only in edit mode, when an id was given.
                            Poi poi = (Poi) objects[1];
                            if (poi != null) {
                                addressField.setText(poi.address);
                                phoneField.setText(poi.phone);
                                reservationField.setText(poi.reservationCode);
                                cityField.setText(poi.name);
                                // Giving the tag a value lets a loaded record pass the tag check
                                // in updateSubmitState without a new lookup.
                                cityField.setTag(poi.h());
                                roomTypeField.setText(poi.roomType);
                                commentField.setText(poi.comments);
                                deleteButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // Runs even when loading failed and result is null, so the validate button
                    // still reflects the form.
                    updateSubmitState();
                }
            }

            // Returns [dates, poi] for a positive id and [dates] for a new entry, or null on any
            // exception. Dates come from the first stored accommodation date pair, falling back to
            // the main travel's dates when none exist.
            private Object[] loadData() {
                Object[] values = null;
                try {
                    int idPoi = getArguments().getInt("ID_POI_KEY");
                    TripDao dao = TripDao.getInstance(getContext());
                    if (idPoi > 0) {
                        // Passed to loadVisitDetails as given; the flag is false when the argument
                        // is missing.
                        boolean takeFirstCurrentDayNumber = getArguments().getBoolean("takeFirstCurrentDayNumber");
                        Poi poi = Poi.loadVisitDetails(idPoi, takeFirstCurrentDayNumber, dao);
                        List<Date[]> dates = Visit.loadAccommodationDates(TripDao.getInstance(getContext()), poi);
                        if (dates.size() > 0) {
                            values = new Object[]{dates.get(0), poi};
                        } else {
                            values = new Object[]{VoyageQueries.getMainTravel(dao).dates, poi};
                        }
                    } else {
                        values = new Object[]{VoyageQueries.getMainTravel(dao).dates};
                    }
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                }
                return values;
            }
        };
        task.execute();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Handles the result of a getPlaceById lookup and releases the buffer on both the early-return
     * and normal paths, after the place has been read.
     */
    private ResultCallback<PlaceBuffer> placeResultCallback = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            // A failed or empty lookup leaves the fields and the tag as they were.
            if (!places.getStatus().isSuccess() || places.getCount() == 0) {
                places.release();
                return;
            }
            final Place place = places.get(0);
            CharSequence formatedAdress = place.getAddress();
            // A blank address or phone does not overwrite text that is already in the field.
            if (!CommonUtils.isBlankChars(formatedAdress)) {
                addressField.setText(formatedAdress.toString());
            }

            CharSequence phone = place.getPhoneNumber();
            if (!CommonUtils.isBlankChars(phone)) {
                phoneField.setText(phone.toString());
            }
            // Tagging the field with coordinates marks the city as resolved for updateSubmitState.
            cityField.setTag(place.getLatLng());
            updateSubmitState();
            places.release();
        }
    };
    protected GoogleApiClient apiClient;
    private PlaceAutocompleteAdapter placesAdapter;
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Converts the clicked position into a place id. The lookup is asynchronous and
            // delivers its result to placeResultCallback.
            final String placeId = placesAdapter.getPrediction(position).getPlaceId();
            Places.GeoDataApi.getPlaceById(apiClient, placeId).setResultCallback(placeResultCallback);
        }
    };

    @Override
    public final void onDateSelected(long visitDate, boolean validateDates) {
        updateSubmitState();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isActivityGone()) {
            return;
        }
        updateSubmitState();
    }

    public final void onRefreshRequested() {
        updateSubmitState();
    }

    /**
     * All three must hold: non-blank city text, a non-null tag, and either no date fragment or
     * arrival millis of at least 2. For example, typing "Paris" without choosing a suggestion
     * leaves the tag null, so the extra info stays hidden and validate stays disabled.
     */
    final void updateSubmitState() {
        if (!CommonUtils.isBlank(cityField.getText().toString())
                && cityField.getTag() != null &&
                (dateFragment == null ||
                        dateFragment.getArrivalMillis() >= 2)) {
            setAdditionalInfoVisible(true);
        } else {
            setAdditionalInfoVisible(false);
        }
    }

    /**
     * Clears the current focus, moves focus to the coordinator layout, then hides the soft
     * keyboard using that layout's window token.
     */
    public final void dismissKeyboard() {
        if (getView() != null) {
            View focus = getView().findFocus();
            if (focus != null) {
                focus.clearFocus();
            }
        }
        if (coordinatorLayout != null) {
            coordinatorLayout.requestFocus();
            coordinatorLayout.requestFocusFromTouch();
        }
        Activity activity = (Activity)getActivity();
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(
                                            Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(coordinatorLayout.getWindowToken(), 0);
    }


    private void setAdditionalInfoVisible(boolean visible) {
        // INVISIBLE keeps the section's space in the layout, unlike GONE.
        additionalInfoLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        // Mirrors the section's visibility to the host's validate button, checking the parent
        // fragment first.
        if (getParentFragment() instanceof FlightSearchContract) {
            ((FlightSearchContract) getParentFragment()).setValidateEnabled(visible);
        } else if (getActivity() instanceof FlightSearchContract) {
            ((FlightSearchContract) getActivity()).setValidateEnabled(visible);
        }
    }

    /**
     * These static helpers receive the fragment explicitly, so the separate listener classes can
     * act on it.
     */
    static void showMessage(AccommodationSearchFragment fragment, String message) {
        AppNavigator.openWriteMessage((BaseMtripActivity) fragment.getActivity(), message);
    }

    static void notifyStepSelected(AccommodationSearchFragment fragment) {
        // Asks the host to select step -1.
        if (fragment.getParentFragment() instanceof TripFormCallback) {
            ((TripFormCallback) fragment.getParentFragment()).onStepSelected(-1);
        } else if (fragment.getActivity() instanceof TripFormCallback) {
            ((TripFormCallback) fragment.getActivity()).onStepSelected(-1);
        }
    }

    static void notifySearchCompleted(AccommodationSearchFragment fragment) {
        // Completion is reported to the host through onCancel.
        if (fragment.getParentFragment() instanceof FlightSearchContract) {
            ((FlightSearchContract) fragment.getParentFragment()).onCancel();
        } else if (fragment.getActivity() instanceof FlightSearchContract) {
            ((FlightSearchContract) fragment.getActivity()).onCancel();
        }
    }

    static void notifyFormCleared(AccommodationSearchFragment fragment) {
        if (fragment.getParentFragment() instanceof TripFormCallback) {
            ((TripFormCallback) fragment.getParentFragment()).onFormCleared();
        } else if (fragment.getActivity() instanceof TripFormCallback) {
            ((TripFormCallback) fragment.getActivity()).onFormCleared();
        }
    }

    /**
     * Drops the city tag and clears the five other fields. The call to updateSubmitState then
     * fails the tag check, hiding the extra info and disabling validate.
     */
    static void clearForm(AccommodationSearchFragment fragment) {
        fragment.cityField.setTag(null);
        fragment.addressField.clearText();
        fragment.phoneField.clearText();
        fragment.reservationField.clearText();
        fragment.roomTypeField.clearText();
        fragment.commentField.clearText();
        fragment.updateSubmitState();
    }

    /**
     * Blank text drops the tag so a stale location cannot validate, while non-blank text keeps the
     * current tag. For example, erasing "Paris" clears the tag and hides the section.
     */
    static void onCityTextChanged(AccommodationSearchFragment fragment, Editable text) {
        if (CommonUtils.isBlankChars(text)) {
            fragment.cityField.setTag(null);
        }
        fragment.updateSubmitState();
    }
}
