/*
 * Carries a transport form through WaitingButton's typed task steps. canStart checks the departure
 * text, the dates and the network, and onBeforeTask locks inputs. computeResult turns
 * TransportFormFragment's fields into transport JSON and sends it, and isSuccessful routes the
 * reply to the host and unlocks the inputs. The transport type string picks the optional keys: car
 * type for Car, transport_number with seat and class for Train and Bus, and reservation_reference
 * for every other type. A non-blank KY_DATA argument selects update over create, and ID_POI_KEY
 * later decides whether the saved transport's detail may be opened.
 */
package com.velbevik.view.fragment.accommodation;

import android.location.Address;
import android.os.Bundle;
import android.support.design.widget.Snackbar;

import ar.gob.buenosaires.baturismo.R;

import com.google.android.gms.maps.model.LatLng;
import com.velbevik.AppNavigator;
import com.velbevik.action.VoyageImporter;
import com.velbevik.http.HttpResult;
import com.velbevik.api.TransportApi;
import com.velbevik.dao.TripDao;
import com.velbevik.model.DestinationQueries;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.component.police.WaitingButton;
import com.velbevik.view.travel.TravelActions;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Submit task for the transport form: validates input, disables fields, builds the transport JSON
 * and sends a create or update, then handles the reply and re-enables the fields.
 */
final class SaveTransportWaitingTask implements WaitingButton.WaitingTask<HttpResult<String>> {

    /**
     * The form whose views are read, locked and unlocked; the task keeps no other state.
     */
    final TransportFormFragment fragment;

    SaveTransportWaitingTask(TransportFormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean canStart() {
        // The local copy is the same object as the field. Only the departure text is checked
        // below, so every other text field may be empty.
        TransportFormFragment fragment = this.fragment;

        // Check required
        if (CommonUtils.isBlank(fragment.departureField.getText().toString())) {
            // Show message
            Snackbar.make(this.fragment.coordinatorLayout, this.fragment.getString( R.string.Please_fill_every_fields), Snackbar.LENGTH_LONG).show();
            return false;
        }

        // The date fragment's arrival and departure millis serve as the transport's start and end.
        long starDate = this.fragment.dateFragment.getArrivalMillis();
        long endDate = this.fragment.dateFragment.getDepartureMillis();

        // Start millis below 2 count as no date chosen, so a zero or unset start blocks
        // submission.
        if (starDate < 2){
            // Each failed check shows a long Snackbar on the form's coordinator layout and stops
            // the task.
            Snackbar.make(this.fragment.coordinatorLayout, this.fragment.getString(R.string.Please_select_your_trip_start_date_and_end_date), Snackbar.LENGTH_LONG).show();
            return false;
        }

        // The end date is optional; only a set end (above 2) is compared, and an end before the
        // start is rejected.
        if((endDate > 2) && (new Date(starDate).after(new Date(endDate)))){
            // The comparison is strict, so a same-day trip from 10:00 to 18:00 passes and an end
            // equal to the start passes too, while 18:00 to 10:00 is rejected.
            Snackbar.make(this.fragment.coordinatorLayout, this.fragment.getString(R.string.Your_departure_date_must_be_after_your_arrival_date), Snackbar.LENGTH_LONG).show();
            return false;
        }

        // check network
        BaseMtripActivity activity = (BaseMtripActivity) fragment.getActivity();
        // Last gate: returns false without starting the task when there is no connection, after
        // the activity shows its error.
        return activity.checkNetworkOrShowError( R.string.You_are_not_connected_to_the_Internet);
    }

    @Override
    public void onBeforeTask() {
        // Fields are locked while the request runs so the values read in computeResult stay as
        // validated; isSuccessful re-enables them in its finally block.
        fragment.dateFragment.setDatesEnabled(false);
        fragment.departureAddressField.setEnabled(false);
        fragment.arrivalAddressField.setEnabled(false);
        fragment.confirmationNumberField.setEnabled(false);
        fragment.departureField.setEnabled(false);
    }

    @Override
    public HttpResult<String> computeResult() {
        // Any throwable while building or sending is logged and turned into a null result, which
        // isSuccessful reports as a connection failure.
        JSONObject transport;
        try {
            // Prepare transport
            transport = new JSONObject();
            // Always false, so the transport is not made active for every traveler.
            transport.put("active_for_every_traveler", false);
            // The type is sent as given, while the checks below ignore case, so "train" and
            // "TRAIN" both take the Train branch.
            transport.put("transport_type", fragment.transportType);
            final String airportName;
            final String confirmationNumber;

            // The single departure field fills both the airline company and the departure airport
            // keys.
            airportName = CommonUtils.toStringOrEmpty(fragment.departureField.getText());
            // The same text is also sent as arrival_airport when the same-address switch is on.
            transport.put("airline_company", airportName);
            transport.put("departure_airport", airportName);

            transport.put("comments", CommonUtils.toStringOrEmpty(fragment.notesField.getText()));

            if ("Car".equalsIgnoreCase(fragment.transportType)) {
                transport.put("transport_craft", CommonUtils.toStringOrEmpty(fragment.carTypeField.getText()));
            }

            // Read once here and used both for transport_number and for reservation_reference
            // below.
            confirmationNumber = CommonUtils.toStringOrEmpty(fragment.confirmationNumberField.getText());

            // Train and bus send the confirmation number as transport_number; other types send it
            // as reservation_reference in travelers_details.
            if ("Train".equalsIgnoreCase(fragment.transportType) || "Bus".equalsIgnoreCase(fragment.transportType)) {
                transport.put("transport_number", confirmationNumber);
            }

            final boolean isSameAddress;
            // A missing switch counts as off, so the arrival fields are then used.
            if (fragment.sameAsPickUpSwitch != null && fragment.sameAsPickUpSwitch.isChecked()) {
                isSameAddress = true;
            } else {
                isSameAddress = false;
            }

            // With the switch on, both addresses come from the departure address field and the
            // arrival field is ignored.
            if (isSameAddress) {
                final String address = CommonUtils.toStringOrEmpty(fragment.departureAddressField.getText());
                transport.put("arrival_address", address);
                transport.put("departure_address", address);
            } else {
                transport.put("arrival_address", CommonUtils.orEmpty(fragment.arrivalAddressField.getText().toString()));
                transport.put("departure_address", CommonUtils.orEmpty(fragment.departureAddressField.getText().toString()));
            }
            // Convert coordinates
            LatLng coordinates;
            // The departure field tag carries the picked place's coordinates; with no tag no
            // location or city is sent.
            coordinates  = (LatLng) fragment.departureField.getTag();

            if (coordinates != null) {
                // Add location
                JSONObject location = new JSONObject();
                location.put("latitude", coordinates.latitude);
                location.put("longitude", coordinates.longitude);
                // The departure location is sent whenever the departure field has a tag, whatever
                // the switch says.
                transport.put("departure_location", location);
                // With the same address, the departure location and name are reused for the
                // arrival so the arrival block below is skipped.
                if (isSameAddress) {
                    // The same JSONObject goes under both location keys.
                    transport.put("arrival_location", location);
                    transport.put("arrival_airport", airportName);
                }

                // Retrieve city name
                List<Address> addresses = fragment.geocoder.getFromLocation(coordinates.latitude, coordinates.longitude, 1);
                // City falls back from locality to admin area to postal code; if all are blank no
                // city key is written.
                if ((addresses != null) && (addresses.size() > 0)) {
                    // getFromLocation above throws IOException when the lookup fails; the outer
                    // catch turns that into a null result, so the whole transport is not sent.
                    Address address = addresses.get(0);
                    String city = address.getLocality();
                    String district = address.getAdminArea();
                    String zip = address.getPostalCode();

                    // With the switch on, the chosen city is written to both keys, so arrival_city
                    // matches departure_city.
                    if (!CommonUtils.isBlank(city)) {
                        transport.put("departure_city", city);
                        if (isSameAddress) {
                            transport.put("arrival_city", city);
                        }
                    } else if (!CommonUtils.isBlank(district)) {
                        transport.put("departure_city", district);
                        if (isSameAddress) {
                            transport.put("arrival_city", district);
                        }
                    } else if (!CommonUtils.isBlank(zip)) {
                        transport.put("departure_city", zip);
                        if (isSameAddress) {
                            transport.put("arrival_city", zip);
                        }
                    }
                }
            }

            // Arrival airport is always written here when the addresses differ, even if the
            // arrival field has no coordinates tag.
            if (!isSameAddress) {
                transport.put("arrival_airport", CommonUtils.toStringOrEmpty(fragment.arrivalField.getText()));
                // Convert coordinates arrival
                coordinates = (LatLng) fragment.arrivalField.getTag();
                // coordinates now holds the arrival field's tag; the departure coordinates are no
                // longer needed.
                if (coordinates != null) {
                    // Add location arrival
                    JSONObject location = new JSONObject();
                    location.put("latitude", coordinates.latitude);
                    location.put("longitude", coordinates.longitude);
                    transport.put("arrival_location", location);

                    // Retrieve arrival city name
                    List<Address> addresses = fragment.geocoder.getFromLocation(coordinates.latitude, coordinates.longitude, 1);
                    // This second blocking lookup, for the arrival coordinates, fails the same way
                    // as the departure one.
                    if ((addresses != null) && (addresses.size() > 0)) {
                        Address address = addresses.get(0);
                        String city = address.getLocality();
                        String district = address.getAdminArea();
                        String zip = address.getPostalCode();

                        // Same fallback as for the departure: locality, then admin area, then
                        // postal code.
                        if (!CommonUtils.isBlank(city)) {
                            transport.put("arrival_city", city);
                        } else if (!CommonUtils.isBlank(district)) {
                            transport.put("arrival_city", district);
                        } else if (!CommonUtils.isBlank(zip)) {
                            transport.put("arrival_city", zip);
                        }
                    }
                }
            }


            // Add dates
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            // The Z is a literal and the formatter uses the default time zone, so 14:30 local time
            // is written as T14:30:00Z.
            try {
                // Add start date
                long startDate = fragment.dateFragment.getArrivalMillis();
                // Each date is written only when positive, and a formatting error skips just that
                // date.
                if (startDate > 0) {
                    // A start that passed canStart is at least 2, so it is written here; an end of
                    // 0 is left out.
                    transport.put("departure_date", formatter.format(startDate));
                }
            } catch (Exception e) {
                AppUtils.logThrowable(e, false);
            }
            try {
                // Add end date
                long endDate = fragment.dateFragment.getDepartureMillis();
                if (endDate > 0) {
                    transport.put("arrival_date", formatter.format(endDate));
                }
            } catch (Exception e) {
                AppUtils.logThrowable(e, false);
            }
            JSONArray travelersDetails = new JSONArray();
            // Collects the single traveler entry: seat and class for Train and Bus, and
            // reservation_reference for other types that have a confirmation number.
            JSONObject trafficOptions = new JSONObject();
            if ("Train".equalsIgnoreCase(fragment.transportType) || "Bus".equalsIgnoreCase(fragment.transportType)) {
                trafficOptions.put("seat_number", CommonUtils.toStringOrEmpty(fragment.seatNumberField.getText()));
                // A Train or Bus entry carries seat_number and class whatever those fields hold.
                trafficOptions.put("class", CommonUtils.toStringOrEmpty(fragment.classNumberField.getText()));
            }

            // Both branches append the options object, so travelers_details always holds exactly
            // one entry, possibly empty.
            if (!CommonUtils.isBlank(confirmationNumber)) {
                // Train and Bus already sent the number as transport_number, so it is not repeated
                // here.
                if (!"Train".equalsIgnoreCase(fragment.transportType) && !"Bus".equalsIgnoreCase(fragment.transportType)) {
                    trafficOptions.put("reservation_reference", confirmationNumber);
                }
                travelersDetails.put(trafficOptions);
            } else {
                travelersDetails.put(trafficOptions);
            }
            transport.put("travelers_details", travelersDetails);

            TripDao.getInstance(fragment.getContext());
            AppState.isFeatureEnabled();

            Bundle arguments = fragment.getArguments();

            final HttpResult<String> result;
            // KY_DATA holds the stored transport as JSON text; getString gives null when it is
            // absent, which counts as blank and leads to a create.
            String data = arguments.getString("KY_DATA");
            // A non-blank KY_DATA argument means editing an existing transport; its voyage_id and
            // id select the record, and a missing key becomes 0.
            if (!CommonUtils.isBlank(data)) {
                // Malformed KY_DATA throws here and the catch returns null, so nothing is sent.
                JSONObject updateData = new JSONObject(data);
                result = TransportApi.updateTransport(fragment.getContext(), transport, updateData.optInt("voyage_id"), updateData.optInt("id"));
                // The voyage is synced after the update whether or not the update succeeded.
                VoyageImporter.syncVoyageById(updateData.optInt("voyage_id"), (BaseMtripActivity) fragment.getActivity());

                if ((result != null) && result.isSuccess()) {
                    // On a successful update the body is replaced with the locally stored visit
                    // data for that id, which isSuccessful then parses.
                    result.body = DestinationQueries.getVisitsByIdmtrip(TripDao.getInstance(fragment.getContext()), updateData.optInt("id"));
                }

            } else {
                result = TransportApi.createTransport(fragment.getContext(), transport);
                // After a create there is no voyage id, so -1 is passed to the sync.
                VoyageImporter.syncVoyageById(-1, (BaseMtripActivity) fragment.getActivity());
            }
            // May be null, which isSuccessful reports as a failure.
            return result;
        } catch (Throwable e) {
            AppUtils.logThrowable(e, true);
            return null;
        }

    }

    @Override
    public boolean isSuccessful(HttpResult<String> result) {
        // Returns false with no feedback once the activity is gone, and the fields are not
        // re-enabled in that case.
        if (fragment.isActivityGone()) {
            return false;
        }
        try {
            if ((result != null) && result.isSuccess()) {
                // getInt gives 0 for a missing key, which takes the else branch.
                Bundle existOrNot = fragment.getArguments();
                // A positive ID_POI_KEY argument takes the branch that may open the saved
                // transport's detail instead of only notifying the callback.
                if (existOrNot.getInt( "ID_POI_KEY") > 0) {
                    // The activity is preferred as callback, then the parent fragment; with
                    // neither, no one is told, but the form still closes or opens the detail.
                    if (fragment.getActivity() instanceof TransportFormFragment.FormCallback) {
                        ((TransportFormFragment.FormCallback) fragment.getActivity()).onAdded();
                    } else if (fragment.getParentFragment() instanceof TransportFormFragment.FormCallback) {
                        ((TransportFormFragment.FormCallback) fragment.getParentFragment()).onAdded();
                    }
                    // After an update this is the local visit data set in computeResult; after a
                    // create it is the server's reply.
                    String body = result.body;
                    if (!CommonUtils.isBlank(body)) {
                        // A body that is not a JSON object throws and ends in the catch, which
                        // shows the error dialog.
                        JSONObject transport = new JSONObject(body);
                        // Only a body with a positive id opens the detail view; the return skips
                        // the helper call below but the finally block still runs.
                        if (transport.optInt("id") > 0) {
                            // The detail opens in the activity's support fragment manager with the
                            // raw body, its type and its id.
                            TravelActions.showTransportFragment(fragment.getActivity().getSupportFragmentManager(), body, transport.optString("transport_type"), transport.optInt("id"));
                            return false;
                        }
                    }
                    // A blank body, or one without a positive id, closes the form instead.
                    TransportFormFragment.closeForm(fragment);
                } else {
                    if (fragment.getActivity() instanceof TransportFormFragment.FormCallback) {
                        ((TransportFormFragment.FormCallback) fragment.getActivity()).onAdded();
                    } else if (fragment.getParentFragment() instanceof TransportFormFragment.FormCallback) {
                        ((TransportFormFragment.FormCallback) fragment.getParentFragment()).onAdded();
                    }
                    // Without a positive ID_POI_KEY, the host is told and the form closes; no
                    // detail is opened.
                    TransportFormFragment.closeForm(fragment);
                }
            } else {
                // A failed or null result shows the connection error in a one-button dialog.
                String messageString = fragment.getString(R.string.The_server_connection_was_unsuccessful___Please_verify_your_network_connection_and_try_again___If_this_issue_continues_please_contact_us_at_STRING__, "support@city-tours.example");
                AppNavigator.showOkDialogOne((BaseMtripActivity) fragment.getActivity(), messageString);
            }
        } catch (Exception e) {
            // Exceptions thrown while parsing the body or calling the host end here with the same
            // dialog.
            String messageString = fragment.getString(R.string.The_server_connection_was_unsuccessful___Please_verify_your_network_connection_and_try_again___If_this_issue_continues_please_contact_us_at_STRING__, "support@city-tours.example");
            AppNavigator.showOkDialogOne((BaseMtripActivity) fragment.getActivity(), messageString);
            AppUtils.logThrowable(e, false);
        } finally {
            // Each field is null-checked because the views may already be released when the result
            // arrives.
            if (fragment.dateFragment != null) {
                fragment.dateFragment.setDatesEnabled(true);
            }
            if (fragment.confirmationNumberField != null) {
                fragment.confirmationNumberField.setEnabled(true);
            }
            if (fragment.departureAddressField != null) {
                fragment.departureAddressField.setEnabled(true);
            }
            if (fragment.arrivalAddressField != null) {
                fragment.arrivalAddressField.setEnabled(true);
            }
            if (fragment.departureField != null) {
                fragment.departureField.setEnabled(true);
            }
        }
        // Always false, including after a successful save.
        return false;
    }

}
