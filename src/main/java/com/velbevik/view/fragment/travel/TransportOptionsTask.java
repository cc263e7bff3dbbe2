/*
 * Loads, off the UI thread, the ancillary offers for one flight keyed by offer type. It then
 * reveals and wires the matching rows in the flight dialog: airport transfer, baggage insurance,
 * parking, lounge, Uber and Lyft. onPostExecute computes the departure date, airport code and
 * airline value once and passes them to each row's click listener together with this task. The
 * static helpers take the task, reach its dialog and delegate to FlightDetailDialog or
 * UberRideLauncher.
 */
package com.velbevik.view.fragment.travel;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.TripDao;
import com.velbevik.dao.entity.Ancillary;
import com.velbevik.ride.UberRideLauncher;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;

import java.util.HashMap;

import org.json.JSONObject;

final class TransportOptionsTask extends AsyncTask<Object, Object, Object> {
    private final FlightDetailDialog dialog;
    private final String offerSource;
    private final String departureLabel;
    private final String arrivalLabel;
    private final JSONObject flight;
    private final JSONObject airportJson;
    private final View headerRow;
    private final View airportTransferRow;
    private final View baggageRow;
    private final View parkingRow;
    private final View loungeRow;
    private final View uberRow;
    private final View lyftRow;
    private final View uberInfoRow;
    private final String date;
    private final String time;
    private final Context context;
    /**
     * Gates both ride-sharing rows; when false, neither the Uber rows nor the Lyft row is touched.
     */
    private final boolean rideSharingEnabled;

    TransportOptionsTask(FlightDetailDialog dialog, String offerSource, JSONObject flight, String date, String time,
            JSONObject airport, View airportTransfer, View header, String departureLabel, String arrivalLabel,
            View baggage, View parking, View lounge, boolean rideSharingEnabled, View uber, Context context, View uberInfo, View lyft) {
        this.dialog = dialog;
        this.offerSource = offerSource;
        this.flight = flight;
        this.date = date;
        this.time = time;
        this.airportJson = airport;
        this.airportTransferRow = airportTransfer;
        this.headerRow = header;
        this.departureLabel = departureLabel;
        this.arrivalLabel = arrivalLabel;
        this.baggageRow = baggage;
        this.parkingRow = parking;
        this.loungeRow = lounge;
        this.rideSharingEnabled = rideSharingEnabled;
        this.uberRow = uber;
        this.context = context;
        this.uberInfoRow = uberInfo;
        this.lyftRow = lyft;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return loadServices();
    }

    private HashMap<String, Ancillary> loadServices() {
        try {
            TripDao dao = TripDao.getInstance(dialog.getContext());
            // The map is keyed by offer type strings such as airport_transfer; optInt yields 0
            // when the flight JSON has no id.
            HashMap<String, Ancillary> services = com.velbevik.model.Ancillary.mapOffersByType(offerSource, flight.optInt("id"), dao);
            return services;
        } catch (Exception ex) {
            AppUtils.logThrowable(ex, false);
        }
        // Null after a failure makes onPostExecute return without changing any row.
        return null;
    }

    @Override
    protected final void onPostExecute(Object data) {
        super.onPostExecute((HashMap<String, Ancillary>) data);
        // An empty map also returns early, so every row keeps whatever visibility it already had.
        if (dialog.isDismissed() || data == null || ((HashMap<String, Ancillary>) data).isEmpty())
            return;

        // These values are shared by the transfer, baggage, parking and lounge listeners;
        // airportCode is null when the task has no airport JSON.
        String deptDate = FlightDetailDialog.formatDate(date, time);
        String airportCode = airportJson != null ? airportJson.optString("iata") : null;
        String airportName = FlightDetailDialog.getAirlineIcao(flight);

        if (((HashMap<String, Ancillary>) data).containsKey("airport_transfer")) {
            airportTransferRow.setVisibility(View.VISIBLE);
            Ancillary ancillary = ((HashMap<String, Ancillary>) data).get("airport_transfer");
            ((TextView) headerRow.findViewById(R.id.title_aiport_transfer)).setText(ancillary.name);
            airportTransferRow.setOnClickListener(new AirportTransferClickListener(this, ancillary,
                    offerSource, airportCode, departureLabel, deptDate, arrivalLabel, airportName));
        } else {
            airportTransferRow.setVisibility(View.GONE);
        }
        // Dismissal is checked again between groups, and once it reports true no further rows are
        // changed.
        if (dialog.isDismissed()) return;

        if (((HashMap<String, Ancillary>) data).containsKey("baggage_insurance")) {
            baggageRow.setVisibility(View.VISIBLE);
            Ancillary ancillary = ((HashMap<String, Ancillary>) data).get("baggage_insurance");
            ((TextView) headerRow.findViewById(R.id.title_purchase_baggage_protection)).setText(ancillary.name);
            baggageRow.setOnClickListener(new BaggageClickListener(this, ancillary,
                    offerSource, airportCode, departureLabel, deptDate, arrivalLabel, airportName));
        } else {
            baggageRow.setVisibility(View.GONE);
        }

        if (((HashMap<String, Ancillary>) data).containsKey("airport_parking_rental")) {
            parkingRow.setVisibility(View.VISIBLE);
            Ancillary ancillary = ((HashMap<String, Ancillary>) data).get("airport_parking_rental");
            ((TextView) headerRow.findViewById(R.id.title_parking_rental_tv)).setText(ancillary.name);
            // Parking passes the formatLocalTime value as its time argument instead of the
            // departure and arrival labels the other offers use.
            String arrivalTime = FlightDetailDialog.formatLocalTime(date, time);
            parkingRow.setOnClickListener(new ReservationClickListener(this, ancillary,
                    airportCode, deptDate, arrivalTime));
        } else {
            parkingRow.setVisibility(View.GONE);
        }
        if (dialog.isDismissed()) return;

        if (((HashMap<String, Ancillary>) data).containsKey("airport_lounge")) {
            Ancillary ancillary = ((HashMap<String, Ancillary>) data).get("airport_lounge");
            // The lounge also needs a non-blank IATA code. There is no else branch, so when either
            // check fails the row keeps its current visibility instead of being hidden.
            if (!CommonUtils.isBlank(airportCode)) {
                loungeRow.setVisibility(View.VISIBLE);
                loungeRow.setOnClickListener(new LoungeClickListener(this, ancillary,
                        offerSource, airportCode, departureLabel, deptDate, arrivalLabel, airportName));
            }
        }
        if (dialog.isDismissed()) return;

        // Uber needs the offer, airport JSON and ride sharing enabled. The ride row also needs a
        // non-blank uber_api_key string, while the info row is shown whenever the outer conditions
        // hold.
        if (((HashMap<String, Ancillary>) data).containsKey("car_service_uber") && airportJson != null && rideSharingEnabled) {
            String uberApiKey = dialog.getString(R.string.uber_api_key);
            if (!CommonUtils.isBlank(uberApiKey)) {
                uberRow.setVisibility(View.VISIBLE);
                uberRow.setOnClickListener(new LinkClickListener(this,
                        uberApiKey, airportJson, context));
            }
            uberInfoRow.setVisibility(View.VISIBLE);
            uberInfoRow.setOnClickListener(new ActionClickListener(this));
        }

        // Lyft also requires the Lyft app package to be installed on the device.
        if (!dialog.isDismissed() && ((HashMap<String, Ancillary>) data).containsKey("car_service_lyft") &&
                AppUtils.isPackageInstalled("me.lyft.android", context) && rideSharingEnabled) {
            lyftRow.setVisibility(View.VISIBLE);
            lyftRow.setOnClickListener(new RetryClickListener(this));
        }
    }

    /**
     * The transfer, baggage and lounge helpers all forward to openFlightLink with the same
     * argument order; only the ancillary passed in differs.
     */
    static void openAirportTransfer(TransportOptionsTask task, Ancillary ancillary, String offerSource, String airportCode,
            String departureLabel, String departureDate, String arrivalLabel) {
        FlightDetailDialog dialog = task.dialog;
        FlightDetailDialog.openFlightLink(dialog, dialog.getContext(), ancillary, offerSource, airportCode, departureLabel, departureDate, arrivalLabel);
    }

    static void openBaggageInsurance(TransportOptionsTask task, Ancillary ancillary, String offerSource, String airportCode,
            String departureLabel, String departureDate, String arrivalLabel) {
        FlightDetailDialog dialog = task.dialog;
        FlightDetailDialog.openFlightLink(dialog, dialog.getContext(), ancillary, offerSource, airportCode, departureLabel, departureDate, arrivalLabel);
    }

    /**
     * Parking forwards to openScheduleLink with the airport code, departure date and formatted
     * local time instead.
     */
    static void openParkingRental(TransportOptionsTask task, Ancillary ancillary, String airportCode, String departureDate,
            String arrivalTime) {
        FlightDetailDialog dialog = task.dialog;
        FlightDetailDialog.openScheduleLink(dialog, dialog.getContext(), ancillary, airportCode, departureDate, arrivalTime);
    }

    static void openAirportLounge(TransportOptionsTask task, Ancillary ancillary, String offerSource, String airportCode,
            String departureLabel, String departureDate, String arrivalLabel) {
        FlightDetailDialog dialog = task.dialog;
        FlightDetailDialog.openFlightLink(dialog, dialog.getContext(), ancillary, offerSource, airportCode, departureLabel, departureDate, arrivalLabel);
    }

    /**
     * The address prefers street1, falls back to the airport name, and appends the city when
     * present; e.g. a blank street1 with name "Central Airport" and city "Springfield" gives
     * "Central Airport, Springfield". A blank key makes the call do nothing.
     */
    static void requestUberRide(TransportOptionsTask task, String apiKey, JSONObject airport, Context context) {
        if (!CommonUtils.isBlank(apiKey)) {
            String street = airport.optString("street1");
            if (CommonUtils.isBlank(street)) {
                street = CommonUtils.orEmpty(airport.optString("name"));
            }
            String city = airport.optString("city");
            String address = !CommonUtils.isBlank(city) ? street + ", " + city : street;
            UberRideLauncher.requestRide(task.dialog.airportLocation, address, apiKey, airport.optString("name"), context);
        }
    }

    /**
     * Both remaining helpers forward only the task's dialog to the matching FlightDetailDialog
     * method.
     */
    static void requestLocationForRoute(TransportOptionsTask task) {
        FlightDetailDialog.requestLocationForRoute(task.dialog);
    }

    static void openLyftRide(TransportOptionsTask task) {
        FlightDetailDialog.openLyftRide(task.dialog);
    }
}
