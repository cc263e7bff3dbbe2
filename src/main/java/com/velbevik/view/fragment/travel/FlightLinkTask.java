/*
 * Fills an ancillary offer's URL template with flight and booking values in the background and
 * opens the resulting address in a web view dialog on the UI thread. The flight placeholders are
 * replaced first, then TravelGuideUtils fills the others using the current currency name and the
 * main identifier. Any exception falls back to the unfilled template URL.
 */
package com.velbevik.view.fragment.travel;

import android.content.Context;
import android.os.AsyncTask;

import com.velbevik.dao.TripDao;
import com.velbevik.dao.entity.Ancillary;
import com.velbevik.model.Currency;
import com.velbevik.model.VoyageQueries;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.web.WebViewDialogFragment;

final class FlightLinkTask extends AsyncTask<Object, Object, Object> {
    private final Ancillary ancillary;
    private final String departureDate;
    private final String airline;
    private final String flightNumber;
    private final String departureAirport;
    private final String reservationNumber;
    private final Context context;
    private final FlightDetailDialog dialog;

    FlightLinkTask(FlightDetailDialog dialog, Context context, Ancillary ancillary, String reservationNumber, String departureAirport, String airline, String flightNumber, String departureDate) {
        this.dialog = dialog;
        this.context = context;
        this.ancillary = ancillary;
        this.reservationNumber = reservationNumber;
        this.departureAirport = departureAirport;
        this.airline = airline;
        this.flightNumber = flightNumber;
        this.departureDate = departureDate;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return buildFlightUrl();
    }

    private String buildFlightUrl() {
        String url = null;
        try {
            TripDao dao = TripDao.getInstance(context);
            // Each placeholder is a plain string replacement, e.g. "?rn=---rn---" with reservation
            // ABC123 becomes "?rn=ABC123". Reservation, flight number and date fall back to empty;
            // a null departureAirport or airline makes String.replace throw, which lands in the
            // catch below.
            url = ancillary.url.
                    replace("---rn---", CommonUtils.orEmpty(reservationNumber)).
                    replace("---dep_air_iata---", departureAirport).
                    replace("---airline---", airline).
                    replace("---flight_num---", CommonUtils.isBlank(flightNumber) ? "" : flightNumber).
                    replace("---dep_date---", CommonUtils.isBlank(departureDate) ? "" : departureDate);
            Currency currency = Currency.getCurrent(dao);
            url = TravelGuideUtils.applyTemplatePlaceholders(context, url, currency != null ? currency.name : "", VoyageQueries.getMainIdentifier(dao));
        } catch (Exception ex) {
            AppUtils.logThrowable(ex, false);
            // A null ancillary yields a null URL, which onPostExecute ignores.
            url = ancillary != null ? ancillary.url : null;
        }
        return url;
    }

    @Override
    protected void onPostExecute(Object url) {
        super.onPostExecute(url);
        // The task can outlive the dialog, so nothing opens for a blank URL or once the dialog is
        // no longer added.
        if (!CommonUtils.isBlank((String) url) && dialog.isAdded()) {
            WebViewDialogFragment.show(dialog.getChildFragmentManager(), -1, (String) url, true, true, false);
        }
    }
}
