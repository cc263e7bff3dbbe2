/*
 * Fills an ancillary offer's URL template with the arrival airport, departure date and time and a
 * return date and time, then opens it in a web view dialog if the host dialog is still added. The
 * return moment comes from the stored layover end time, or seven days from now when none is
 * stored. Currency and main identifier placeholders are filled last, and any exception falls back
 * to the raw template.
 */
package com.velbevik.view.fragment.travel;

import android.content.Context;
import android.os.AsyncTask;

import com.velbevik.dao.TripDao;
import com.velbevik.dao.entity.Ancillary;
import com.velbevik.model.Currency;
import com.velbevik.model.DestinationQueries;
import com.velbevik.model.VoyageQueries;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.web.WebViewDialogFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

final class ScheduleLinkTask extends AsyncTask<Object, Object, Object> {
    private final Ancillary ancillary;
    private final String departureTime;
    private final String departureDate;
    private final String arrivalAirport;
    private final Context context;
    private final FlightDetailDialog dialog;


    ScheduleLinkTask(FlightDetailDialog dialog, Context context, Ancillary ancillary, String arrivalAirport, String departureDate, String departureTime) {
        this.dialog = dialog;
        this.context = context;
        this.ancillary = ancillary;
        this.arrivalAirport = arrivalAirport;
        this.departureDate = departureDate;
        this.departureTime = departureTime;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return buildScheduleUrl();
    }

    private String buildScheduleUrl() {
        String url = null;
        try {
            TripDao dao = TripDao.getInstance(context);
            // Blank date and time become empty strings; a null arrivalAirport makes String.replace
            // throw, which sends control to the catch and the raw template URL.
            url = ancillary.url.
                    replace("---a_d_iata---", arrivalAirport).
                    replace("---f_d_date---", CommonUtils.isBlank(departureDate) ? "" : departureDate).
                    replace("---f_d_time---", CommonUtils.isBlank(departureTime) ? "" : departureTime);

            long theEnd = DestinationQueries.getLayoverEndTime(dao);
            // Any stored value below 1, zero or negative, counts as no layover end.
            if (theEnd < 1) {
                Calendar layoverEnd = Calendar.getInstance();
                layoverEnd.add(Calendar.DAY_OF_MONTH, 7);
                theEnd = layoverEnd.getTimeInMillis();
            }
            // Both formats use the device's default time zone and locale; the date is
            // year-month-day and the time uses a 24-hour clock.
            url = url.
                    replace("---f_r_date---", new SimpleDateFormat("yyyy-MM-dd").format(theEnd)).
                    replace("---f_r_time---", new SimpleDateFormat("HH:mm").format(theEnd));

            Currency currency = Currency.getCurrent(dao);
            url = TravelGuideUtils.applyTemplatePlaceholders(context, url, currency != null ? currency.name : "", VoyageQueries.getMainIdentifier(dao));
        } catch (Exception ex) {
            AppUtils.logThrowable(ex, false);
            // A null ancillary gives a null URL, which onPostExecute ignores.
            url = ancillary != null ? ancillary.url : null;
        }
        return url;
    }

    @Override
    protected void onPostExecute(Object url) {
        super.onPostExecute(url);
        // The task may finish after the dialog is detached, so isAdded is checked before the child
        // fragment manager is used.
        if (dialog.isAdded() && !CommonUtils.isBlank((String) url)) {
            WebViewDialogFragment.show(dialog.getChildFragmentManager(), -1, (String) url, true, true, false);
        }
    }
}
