/*
 * Shows a list dialog with three ways to share one transport's details, which arrive as a JSON
 * string in the "mess" argument. Choosing an item parses that JSON and builds an intent: an HTML
 * email or a plain-text message, both sent through ShareHelper's chooser, or a calendar event
 * whose begin and end are read in their airports' time zones. buildDetailsHtml renders the body
 * for all three, and wrapEmphasis adds strong tags only in the HTML form. The click handler reads
 * the arguments that showShareDialog stores, so it depends on a dialog built through that method.
 */
package com.velbevik.view.fragment.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.io.share.ShareHelper;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.TravelGuideUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Dialog to facilitate the sharing of transportation details.
 * <p/>
 */
public class TransportShareDialog extends MessageDialog {

    /**
     * Show a dialog to let the user share transportation details.
     */
    public static void showShareDialog(FragmentManager fm, String details) {
        // Dismisses any earlier instance shown under this class's tag before the new one is shown
        // under the same tag.
        dismissTag(fm, TransportShareDialog.class.toString());
        TransportShareDialog dialog = new TransportShareDialog();
        Bundle args = new Bundle();
        args.putInt("facebook-session", -111);
        // The details stay a JSON string in the arguments and are parsed again on every click
        // rather than being kept in a field.
        args.putString("mess", details);
        dialog.setArguments(args);
        dialog.show(fm, TransportShareDialog.class.toString());
    }

    @Override
    protected final AlertDialog buildDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MtripAlertDialogStyle);
        // Positions 0, 1 and 2 of this array are Email, Message and Add to calendar, and the
        // switch below relies on that order, so reordering the items means reordering the cases
        // too.
        builder.setItems(new CharSequence[]{getString(R.string.Email), getString(R.string.Message), getString(R.string.Add_to_calendar)},
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dia, int pos) {
                    // Any failure in the handler, such as "mess" not being valid JSON, is caught
                    // by the outer block and logged, and no intent is started.
                    try {
                        // get the details Json text
                        JSONObject details = new JSONObject(getArguments().getString("mess"));
                        // get the transport type
                        String transportType = details.optString("transport_type");
                        switch (pos) {
                            // EMAIL
                            case 0:
                                // build intent to send an email
                                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                                // The body is built as HTML and converted by AppUtils.fromHtml,
                                // which is why its line breaks are written as <br> tags.
                                emailIntent.setType("text/html");
                                String message = getString(R.string.Hello) + "," + "<br>" + "<br>"
                                    + getString(R.string.Please_find_below_my_flight_details_to) + " "
                                    + CommonUtils.capitalizeFirst(details.optString("arrival_city"));
                                // put subject and body
                                if ("Plane".equalsIgnoreCase(transportType)) {
                                    emailIntent.putExtra(Intent.EXTRA_TEXT, AppUtils.fromHtml(message + "<br>" + "<br>" + buildDetailsHtml(details, false)));
                                    // For a type matching "Plane" ignoring case, arrival_city
                                    // "Paris" and transport_number "AF123", the subject is the
                                    // Flight_to string followed by " Paris: AF123".
                                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.Flight_to) + " " + details
                                        .optString("arrival_city") + ": " + details
                                        .optString("transport_number"));
                                } else if ("cruise_type"
                                    .equalsIgnoreCase(transportType)) {
                                    // Cruises use their own greeting string and the name field in
                                    // place of the capitalized arrival city used by the other
                                    // branches.
                                    emailIntent.putExtra(Intent.EXTRA_TEXT, AppUtils.fromHtml(getString(R.string.Hello) + "," + "<br>" + "<br>"
                                        + getString(R.string.Please_find_below_my_cruise_details__) + " <br> " + CommonUtils.capitalizeFirst(
                                        details.optString("name")) + "<br>" + "<br>"
                                        + buildDetailsHtml(details, false)));
                                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, details.optString("name") + " "
                                        + details.optString("arrival_city") + ": " + details
                                        .optString("transport_number"));
                                } else {
                                    // Every other type, including a missing one that optString
                                    // returns as empty, uses the Transportation_to subject.
                                    emailIntent.putExtra(Intent.EXTRA_TEXT, AppUtils.fromHtml(message + "<br>" + "<br>" + buildDetailsHtml(details, false)));
                                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.Transportation_to) + " " + details
                                        .optString("arrival_city") + ": " + details
                                        .optString("transport_number"));
                                }
                                // launch the dialog
                                ShareHelper.startShareChooser(getActivity(), emailIntent);
                                // The email case does not call dismiss itself, unlike the message
                                // and calendar cases.
                                break;
                            // MESSAGE
                            case 1:
                                final Intent smsIntent = new Intent(Intent.ACTION_SEND);
                                smsIntent.setType("text/plain");
                                // Passing true makes buildDetailsHtml leave out the strong tags
                                // and turn each <br> into a newline, so messaging apps receive
                                // plain text.
                                smsIntent.putExtra(android.content.Intent.EXTRA_TEXT, buildDetailsHtml(details, true));
                                ShareHelper.startShareChooser(getActivity(), smsIntent);
                                // dismiss the dialog
                                dismiss();
                                break;
                            // CALENDAR
                            case 2:
                                // build the intent
                                Intent calIntent = new Intent(Intent.ACTION_EDIT);
                                // Both times must match the pattern yyyy-MM-dd'T'HH:mm:ss, for
                                // example 2017-03-05T14:30:00, and are read in the time zone of
                                // their airport when given, else in the device's default zone.
                                String dateForm = details.optString("departure");
                                // Holds the arrival time, used below as the event end; it is not
                                // checked for blank, so an empty value fails to parse and the end
                                // time is left out.
                                final String departureArr = details.optString("arrival");
                                // One formatter serves both times and only its zone changes
                                // between them, which is why the end block resets the zone before
                                // it parses.
                                final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                                // START TIME
                                if (!CommonUtils.isBlank(dateForm)) {
                                    // A failed begin time is only logged, so the calendar intent
                                    // is still launched without EXTRA_EVENT_BEGIN_TIME.
                                    try {
                                        // add timezone
                                        JSONObject tzDeparture = details.optJSONObject("transport_departure_airport");
                                        // optJSONObject returns null when the key is missing or
                                        // holds no object, and then the time is read in the
                                        // device's default zone.
                                        if (tzDeparture != null) {
                                            String timeZone = tzDeparture.optString("time_zone_region_name");
                                            if (!CommonUtils.isBlank(timeZone)) {
                                                // The begin time is read in this zone; the time
                                                // zone extra is set even if the time fails to parse.
                                                sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
                                                calIntent.putExtra("eventTimezone", timeZone);
                                            }
                                        }
                                        // DateFormat.parse reads from the start of the string and
                                        // ignores trailing text, so extra characters after the
                                        // seconds do not cause a failure.
                                        long millis = sdf.parse(dateForm).getTime();
                                        // Results of 1 ms or less, which includes any moment
                                        // before 1970, are not added as a begin time.
                                        if (millis > 1) {
                                            calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, millis);
                                        }
                                    } catch (Exception e) {
                                        AppUtils.logThrowable(e, false);
                                    }
                                }
                                // END TIME
                                try {
                                    // add timezone
                                    sdf.setTimeZone(TimeZone.getDefault());
                                    // The zone was reset to the default just above, so a departure
                                    // zone set earlier does not carry over when the arrival
                                    // airport gives none.
                                    JSONObject tzArrival = details.optJSONObject("transport_arrival_airport");
                                    if (tzArrival != null) {
                                        String timeZone = tzArrival.optString("time_zone_region_name");
                                        if (!CommonUtils.isBlank(timeZone)) {
                                            sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
                                            // The end zone goes into its own extra, so departure
                                            // and arrival may use different zones.
                                            calIntent.putExtra("eventEndTimezone", timeZone);
                                        }
                                    }
                                    // An empty or malformed arrival throws a ParseException here,
                                    // which the catch below logs.
                                    long millis = sdf.parse(departureArr).getTime();
                                    if (millis > 1) {
                                        calIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, millis);
                                    }
                                } catch (Exception e) {
                                    AppUtils.logThrowable(e, false);
                                }
                                // Title
                                if ("Plane".equalsIgnoreCase(transportType)) {
                                    // The plane title matches the email subject of the same case:
                                    // the Flight_to string, the arrival city and the transport
                                    // number.
                                    calIntent.putExtra(Events.TITLE,
                                        getString(R.string.Flight_to) + " " + details.optString("arrival_city")
                                            + ": " + details.optString("transport_number"));
                                } else if ("cruise_type".equalsIgnoreCase(transportType)) {
                                    // A cruise title is only its name, with no arrival city or
                                    // number.
                                    calIntent.putExtra(Events.TITLE, details.optString("name"));
                                } else {
                                    // For all other types the title has the same form as the plane
                                    // title, but starts with the Transportation_to string.
                                    calIntent.putExtra(Events.TITLE,
                                        getString(R.string.Transportation_to) + " " + details
                                            .optString("arrival_city") + ": " + details
                                            .optString("transport_number"));
                                }
                                // fill the intent
                                calIntent.setData(Events.CONTENT_URI).putExtra(Events.DESCRIPTION, buildDetailsHtml(details, true))
                                    .putExtra(Events.EVENT_LOCATION, details.optString("departure_airport"))
                                    .putExtra(Events.AVAILABILITY, Events.AVAILABILITY_BUSY);
                                // launch!!
                                startActivity(calIntent);
                                // dismiss the dialog
                                dismiss();
                                break;
                            // Any other position starts no intent and only closes the dialog.
                            default:
                                dismiss();
                        }
                    } catch (Exception e) {
                        AppUtils.logThrowable(e, false);
                    }
                }
            });
        // The show listener calls styleButtons once the window exists, so any setup it does can
        // reach the dialog's views.
        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The listener captures alertDialog, so the dialog is created before the listener
                // is attached and styled only after it is shown.
                styleButtons(alertDialog);
            }
        });
        // return the dialog
        return alertDialog;
    }

    /**
     * Wrap text with strong tags to appropriately display in HTML.
     */
    private static String wrapEmphasis(String value, boolean toString) {
        // With toString true the value is returned unchanged, since plain text takes no tags;
        // otherwise "Gate" becomes "<strong>Gate</strong>".
        return (toString ? value : "<strong>" + value + "</strong>");
    }

    /**
     * Builds HTML text with the usual form for transportation information.<br />
     * That is: airline and transport number, departure and arrival city and airports, date and time.
     */
    private String buildDetailsHtml(JSONObject details, boolean toString) {
        String tType = details.optString("transport_type");
        // optString gives "" for a missing key, so this line can be a single space or start with
        // one when the airline or number is absent.
        String airlineAndNumber = details.optString("airline_company") + " " + details
            .optString("transport_number");
        // start building the body of the message
        String message = airlineAndNumber + "<br>" + ("cruise_type".equalsIgnoreCase(tType)
            ? wrapEmphasis(getString(R.string.Embarkation), toString) + "<br>"
            : getString(R.string.From)) + " " + wrapEmphasis(
            details.optString("departure_city").toUpperCase(), toString);
        // Airport, terminal and gate are each appended only when non-blank, and terminal and gate
        // join the airport's line with " - ".
        String dAirport = details.optString("departure_airport");
        // airport
        if (!CommonUtils.isBlank(dAirport)) {
            message += "<br>" + dAirport;
        }
        // terminal
        final String prefix = TravelGuideUtils.getTerminalPrefix(tType, getContext());
        String dTerminal = details.optString("departure_terminal");
        if (!CommonUtils.isBlank(dTerminal)) {
            // With airport "JFK", terminal "4" and gate "B22", the line becomes "JFK - " + prefix
            // + "4 - " + the Gate string + " B22".
            message += " - " + prefix + dTerminal;
        }
        // gate
        String dGate = details.optString("estimated_departure_gate");
        if (!CommonUtils.isBlank(dGate)) {
            message += " - " + getString(R.string.Gate) + " " + dGate;
        }
        // departure date/time
        String informedDeparture = details.optString("departure");
        String informedArrival = details.optString("arrival");
        // The same pattern as the calendar case is used here, but no zone is set, so times are
        // parsed and shown in the device's default zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // The date and time are formatted in the default locale, using a long date and a short
        // time.
        final DateFormat df = DateFormat.getDateInstance(DateFormat.LONG);
        final DateFormat tf = DateFormat.getTimeInstance(DateFormat.SHORT);
        if (!CommonUtils.isBlank(informedDeparture)) {
            try {
                long millis = sdf.parse(informedDeparture).getTime();
                if (millis > 1) {
                    String date = df.format(millis);
                    String time = tf.format(millis);
                    // In the HTML form the date and time are each wrapped in strong tags, with the
                    // localized "at" string placed between them.
                    message += "<br>" + wrapEmphasis(date, toString) + " " + getString(R.string.at) + " " + wrapEmphasis(time, toString);
                }
            } catch (Exception e) {
                AppUtils.logThrowable(e, false);
            }
        }
        // append other part
        message += "<br><br>" + ("cruise_type".equalsIgnoreCase(tType)
            ? wrapEmphasis(getString(R.string.Disembarkation), toString) + "<br>"
            : getString(R.string.To)) + " " + wrapEmphasis(
            details.optString("arrival_city").toUpperCase(), toString);
        // The arrival part follows the departure part step for step, using the arrival keys and
        // the Disembarkation or To heading.
        String aAirport = details.optString("arrival_airport");
        if (!CommonUtils.isBlank(aAirport)) {
            message += "<br>" + aAirport;
        }
        // terminal
        String arTerminal = details.optString("arrival_terminal");
        if (!CommonUtils.isBlank(arTerminal)) {
            message += " - " + prefix + arTerminal;
        }
        // gate
        String aGate = details.optString("estimated_arrival_gate");
        if (!CommonUtils.isBlank(aGate)) {
            message += " - " + getString(R.string.Gate) + " " + aGate;
        }
        // arrival date/time
        try {
            // The departure is checked for blank before parsing but the arrival is not; an empty
            // or bad value throws, is logged, and the arrival date line is left out.
            long millis = sdf.parse(informedArrival).getTime();
            if (millis > 1) {
                String date = df.format(millis);
                String time = tf.format(millis);
                message += "<br>" + wrapEmphasis(date, toString) + " " + getString(R.string.at) + " " + wrapEmphasis(time, toString);
            }
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
        if (!CommonUtils.isBlank("Buenos Aires")) {
            message = message + "<br>" + "<br>" + getString(R.string.Sent_via) + " " + "Buenos Aires";
        }
        if (!CommonUtils.isBlank("")) {
            message = message + "<br>";
        }
        // replaceAll takes a regular expression, but "<br>" has no special characters and matches
        // literally, so each break becomes a newline in the plain-text form.
        if (toString) {
            return message.replaceAll("<br>", "\n");
        } else {
            return message;
        }
    }
}
