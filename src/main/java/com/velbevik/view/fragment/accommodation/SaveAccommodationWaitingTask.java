/*
 * Runs an accommodation save through WaitingButton's task steps. canStart validates the form and
 * onBeforeTask locks its inputs. computeResult builds the booking JSON, sends it and syncs the
 * voyage, and isSuccessful passes the reply to handleSaveResponse, which tells the host and
 * unlocks the inputs. The task keeps no state of its own: every value is read from
 * AccommodationSearchFragment's fields, arguments and activity. The ID_POI_KEY argument chooses
 * between updating a stored accommodation and creating a new one, both when sending and when
 * reporting.
 */
package com.velbevik.view.fragment.accommodation;

import android.content.Context;
import android.location.Address;

import ar.gob.buenosaires.baturismo.R;

import com.google.android.gms.maps.model.LatLng;
import com.velbevik.AppNavigator;
import com.velbevik.action.VoyageImporter;
import com.velbevik.http.HttpResult;
import com.velbevik.api.AccommodationApi;
import com.velbevik.dao.TripDao;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.FragmentUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.component.police.WaitingButton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Save task for the accommodation form: validates input, sends a create or update request, then
 * reports the outcome to the host.
 */
final class SaveAccommodationWaitingTask implements WaitingButton.WaitingTask {

    /**
     * The cast holds because computeResult only ever returns an HttpResult<String> or null.
     */
    @Override
    public boolean isSuccessful(Object result) {
        return handleSaveResponse((HttpResult<String>) result);
    }

    /**
     * All blocking work happens under this call: reverse geocoding, the create or update request
     * and the voyage sync.
     */
    @Override
    public Object computeResult() {
        return buildBookingRequest();
    }

    /**
     * Checks run in order: city text, arrival date, date order, then network. The first failure
     * shows its message and stops the task.
     */
    @Override
    public boolean canStart() {
        // The keyboard is closed before any check, so it closes whether or not validation passes.
        fragment.dismissKeyboard();
        if (CommonUtils.isBlank(fragment.cityField.getText().toString())) {
            fragment.cityField.setError(fragment.getString(R.string.Please_fill_every_fields));
            return false;
        }
        long arrivalTime = fragment.dateFragment.getArrivalMillis();
        long departureTime = fragment.dateFragment.getDepartureMillis();
        // Arrival values below 2 mean no date has been picked.
        if (arrivalTime < 2) {
            AccommodationSearchFragment.showMessage(fragment, fragment.getString(
                    R.string.Please_select_your_trip_start_date_and_end_date));
            return false;
        }
        // A departure is checked only when set (above 2). It must fall on a later day than
        // arrival, so a same-day stay is rejected.
        if (departureTime > 2 && (new Date(arrivalTime).after(
                new Date(departureTime))
                || CommonUtils.startOfDay(arrivalTime) == CommonUtils.startOfDay(
                departureTime))) {
            // For example, an arrival at 10:00 and a departure at 18:00 on the same day share a
            // start of day and are rejected here.
            AccommodationSearchFragment.showMessage(fragment, fragment.getString(
                    R.string.Your_departure_date_must_be_after_your_arrival_date));
            return false;
        }
        // The network is checked last, so an offline user still sees field errors first; the host
        // activity must be a BaseMtripActivity.
        return ((BaseMtripActivity) fragment.getActivity())
                .checkNetworkOrShowError(R.string.You_are_not_connected_to_the_Internet);

    }


    final AccommodationSearchFragment fragment;

    SaveAccommodationWaitingTask(AccommodationSearchFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Locks the inputs while the request runs. handleSaveResponse unlocks them in its finally
     * block.
     */
    @Override
    public void onBeforeTask() {
        fragment.dateFragment.setDatesEnabled(false);
        fragment.addressField.setEnabled(false);
        fragment.phoneField.setEnabled(false);
        fragment.reservationField.setEnabled(false);
        fragment.roomTypeField.setEnabled(false);
        fragment.commentField.setEnabled(false);
        fragment.cityField.setEnabled(false);
    }


    /**
     * Returns null on any throwable. It also returns null in edit mode when no positive remote id
     * is found, and handleSaveResponse treats both as failure.
     */
    private HttpResult<String> buildBookingRequest() {

        // Stays null when edit mode finds no stored mapping, and then nothing is sent.
        HttpResult<String> accomodationHttpResult = null;
        try {
            JSONObject json = new JSONObject();

            // The city text is sent as the accommodation's name.
            json.put("name", fragment.cityField.getText().toString());

            json.put("address", fragment.addressField.getText().toString());

            // Always false, so the entry is not set active for every traveler.
            json.put("active_for_every_traveler", false);
            // Dates go out as calendar days, for example 2024-03-05, in the default time zone.
            SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd");
            // Both dates are formatted as given; canStart has already rejected an unset arrival.
            json.put("from_date", date_format.format(fragment.dateFragment.getArrivalMillis()));
            json.put("to_date", date_format.format(fragment.dateFragment.getDepartureMillis()));


            json.put("phone", fragment.phoneField.getText().toString());

            // The city field's tag holds the picked place's coordinates; without a tag, neither
            // location nor city is sent.
            LatLng latLng = (LatLng) fragment.cityField.getTag();
            if (latLng != null) {
                JSONObject locationObject = new JSONObject();
                locationObject.put("latitude", latLng.latitude);
                locationObject.put("longitude", latLng.longitude);
                json.put("location", locationObject);

                // Reverse geocoding is a blocking call, so it runs here in the background
                // computation.
                List<Address> adresses = fragment.geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
                // getFromLocation throws IOException when the lookup fails, and the outer catch
                // turns that into a null result, so the whole save is dropped.
                if (adresses != null && adresses.size() > 0) {
                    Address adress = adresses.get(0);
                    String cityName = adress.getLocality();
                    String area = adress.getAdminArea();
                    String countryP = adress.getPostalCode();
                    // City falls back to locality, then admin area, then postal code. If all are
                    // blank, "city" is omitted.
                    if (!CommonUtils.isBlank(cityName)) {
                        json.put("city", cityName);
                    } else if (!CommonUtils.isBlank(area)) {
                        json.put("city", area);
                    } else if (!CommonUtils.isBlank(countryP)) {
                        json.put("city", countryP);
                    }
                }
            }

            String bookingNumber = fragment.reservationField.getText().toString();
            // The booking fields go out at top level and, when any of them is non-blank, again
            // inside the traveler entry.
            json.put("booking_number", bookingNumber);

            String typeOfRoom = fragment.roomTypeField.getText().toString();
            json.put("type_of_room", typeOfRoom);

            String info = fragment.commentField.getText().toString();
            json.put("info", info);

            JSONArray travelers_details = new JSONArray();
            // The server is sent one traveler entry either way. It is an empty object when no
            // per-traveler detail was entered.
            if (CommonUtils.isBlank(bookingNumber) && CommonUtils.isBlank(typeOfRoom) && CommonUtils.isBlank(info)) {
                // For example, with all three fields blank, travelers_details goes out as [{}].
                travelers_details.put(new JSONObject());
            } else {
                JSONObject travelerObject = new JSONObject();
                travelerObject.put("booking_number", bookingNumber);
                travelerObject.put("type_of_room", typeOfRoom);
                travelerObject.put("info", info);

                travelers_details.put(travelerObject);
            }
            json.put("travelers_details", travelers_details);
            TripDao.getInstance(fragment.getContext());
            FragmentUtils.prepareFragments();

            // A positive id updates the existing remote entry through the stored id mapping;
            // otherwise a new entry is created.
            int idPoi = fragment.getArguments().getInt("ID_POI_KEY");
            Context context = fragment.getContext();
            if (idPoi > 0) {

                // The cast needs a BaseMtripActivity host, whose preferences hold the id mapping.
                AppPreferences appPreferences = ((BaseMtripActivity) fragment.getActivity()).getPrefs();
                AppSettings.getInstance(context);
                // JSON of remote accommodation ids keyed by the POI share id
                String relationAccoshare_poiid = appPreferences.getString("HACK_ACCO_ID_RELATION_POI_" + AppSettings.getAppName() + "_" + AppSettings.getLegacyCode(context));
                if (!CommonUtils.isBlank(relationAccoshare_poiid)) {
                    // The stored string must be a JSON object; a malformed value throws and ends
                    // in the catch with a null result.
                    JSONObject allIds = new JSONObject(relationAccoshare_poiid);
                    // The POI's share id is the lookup key: if findShareIdByPk(12, "zpoi") gives
                    // 340, the entry under "340" is read. A missing entry gives 0, and no update
                    // is sent.
                    int idShare = allIds.optInt("" + TripDao.getInstance(fragment.getContext()).findShareIdByPk(idPoi, "zpoi"));
                    if (idShare > 0) {
                        accomodationHttpResult = AccommodationApi.update(context, json, idShare);
                    }
                }
            } else {
                accomodationHttpResult = AccommodationApi.create(context, json);
            }

            // Sync voyage
            VoyageImporter.syncVoyageById(-1, (BaseMtripActivity) fragment.getActivity());
        } catch (Throwable e) {
            AppUtils.logThrowable(e, true);
            return null;
        }
        // The voyage sync above runs for create and update alike, even when no request was sent,
        // with -1 as the voyage id; a throw from it discards the result.
        return accomodationHttpResult;
    }

    /**
     * Always returns false, even after a successful save. Success is reported only through the
     * host callbacks.
     */
    private boolean handleSaveResponse(HttpResult<String> result) {
        // Returns before the try, so the finally block does not run and the inputs stay locked on
        // a screen that is gone.
        if (fragment.isActivityGone()) {
            return false;
        }
        try {
            // A null result, from a failure in computeResult or an edit without a mapping, takes
            // the error branch.
            if (result != null && result.isSuccess()) {
                int idPoi = fragment.getArguments().getInt("ID_POI_KEY");

                // Edit mode reports the step as selected and create mode clears the form; both
                // then report the search as completed.
                if (idPoi > 0) {
                    AccommodationSearchFragment.notifyStepSelected(fragment);
                    AccommodationSearchFragment.notifySearchCompleted(fragment);
                } else {
                    AccommodationSearchFragment.notifyFormCleared(fragment);
                    AccommodationSearchFragment.notifySearchCompleted(fragment);
                }
            } else {
                // On failure, the write-message screen opens with the connection error text.
                AppNavigator.openWriteMessage((BaseMtripActivity) fragment.getActivity(), fragment.getString(R.string.The_server_connection_was_unsuccessful___Please_verify_your_network_connection_and_try_again___If_this_issue_continues_please_contact_us_at_STRING__,
                        "support@contact.example"));

            }
        } catch (Exception e) {
            // An exception from the host callbacks also ends here and shows the same message.
            AppNavigator.openWriteMessage((BaseMtripActivity) fragment.getActivity(), fragment.getString(R.string.The_server_connection_was_unsuccessful___Please_verify_your_network_connection_and_try_again___If_this_issue_continues_please_contact_us_at_STRING__,
                    "support@contact.example"));
            AppUtils.logThrowable(e, false);
        } finally {
            // Each field is null-checked because onDestroy may have cleared them before this runs.
            if (fragment.dateFragment != null) {
                fragment.dateFragment.setDatesEnabled(true);
            }
            if (fragment.reservationField != null) {
                fragment.reservationField.setEnabled(true);
            }
            if (fragment.addressField != null) {
                fragment.addressField.setEnabled(true);
            }
            if (fragment.phoneField != null) {
                fragment.phoneField.setEnabled(true);
            }
            if (fragment.reservationField != null) {
                fragment.reservationField.setEnabled(true);
            }
            if (fragment.roomTypeField != null) {
                fragment.roomTypeField.setEnabled(true);
            }
            if (fragment.commentField != null) {
                fragment.commentField.setEnabled(true);
            }
            if (fragment.cityField != null) {
                fragment.cityField.setEnabled(true);
            }
        }

        return false;
    }
}
