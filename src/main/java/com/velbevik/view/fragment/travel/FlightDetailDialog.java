/*
 * Shows one flight's details in a full-screen dialog built from a JSON string stored in the
 * fragment arguments under "mess". packDataInView parses that JSON once and fills each section
 * directly. It then starts several background tasks (tag names, airport guide flags, main user
 * flags, transport options, airport info) whose callbacks show or hide sections after the first
 * bind. The departure airport's location and code are kept in fields so that the route and ride
 * actions can still reach them when a location fix arrives later in onLocationResult. The static
 * helpers near the end carry out the actions of the package's click listeners and tasks, and
 * onDismissRequested reloads the flight from the trip database and runs packDataInView again on
 * the same view.
 */
package com.velbevik.view.fragment.travel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.TextViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.bumptech.glide.Priority;
import com.github.anastr.speedviewlib.Speedometer;
import com.google.android.flexbox.FlexboxLayout;
import com.velbevik.AppNavigator;
import com.velbevik.action.AppPaths;
import com.velbevik.dao.MapPoiHelper;
import com.velbevik.dao.TripDao;
import com.velbevik.dao.entity.Ancillary;
import com.velbevik.dao.services.AutoSyncLauncher;
import com.velbevik.dao.services.EventIntentService;
import com.velbevik.dao.services.LocationService;
import com.velbevik.location.LocationCache;
import com.velbevik.model.DestinationQueries;
import com.velbevik.model.GuideQueries;
import com.velbevik.model.TravelTags;
import com.velbevik.model.VoyageQueries;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.tools.FontManager;
import com.velbevik.tools.GeoUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.component.BackgroundTask;
import com.velbevik.view.component.ImageCallBack;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.ImageViewWithCallBack;
import com.velbevik.view.fragment.airport.AmenitiesDialog;
import com.velbevik.view.fragment.airport.AirportGuideDialog;
import com.velbevik.view.fragment.flight.FlightSearchResultDialog;
import com.velbevik.view.fragment.flight.FlightListFragment;
import com.velbevik.view.fragment.flight.FlightSearchDialog;
import com.velbevik.view.fragment.form.TransportFormDialog;
import com.velbevik.view.fragment.itinerary.VoyageItemViews;
import com.velbevik.view.fragment.weather.TransportWeatherFragment;
import com.velbevik.view.travel.TravelActions;
import com.velbevik.view.web.WebHtmlHelper;
import com.velbevik.view.web.WebViewDialogFragment;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each anonymous AsyncTask and BackgroundTask in this class keeps a reference to the dialog, and
 * every one of their onPostExecute methods checks isActivityGone before it touches any view.
 */
@SuppressLint("StaticFieldLeak")
public class FlightDetailDialog extends BaseTravelFragment implements FlightSearchDialog.SearchCallback,
        FlightListFragment.FlightSelectionListener {
    /**
     * Departure airport position, rebuilt on every packDataInView call. A missing airport or
     * coordinate becomes -500.0, which lies outside any real latitude or longitude.
     * onLocationResult, openLyftRide and openRouteToAirport read it as the destination.
     */
    Location airportLocation;
    /**
     * Raw departure_airport value, passed to openMapRoute as the label of the directions link.
     */
    String departureAirportCode;
    private boolean isLoaded = false;

    /**
     * The tag joins the class name and the flight id, and dismissTag runs with that same tag
     * before show. Reopening one flight therefore targets the earlier dialog for that id, while
     * different flights get different tags. The JSON string is stored unparsed and is only read
     * back in onViewCreated and onDismissRequested.
     */
    public static void showDialog(FragmentManager fm, String mess, int flightId) {
        String tag = FlightDetailDialog.class.toString() + flightId;
        dismissTag(fm, tag);

        FlightDetailDialog f = new FlightDetailDialog();
        f.setStyle(STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
        Bundle b = new Bundle();
        b.putString("mess", mess);
        b.putBoolean("from_edit", false);
        f.setArguments(b);
        f.show(fm, tag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.voyage_transport_flight_dialog, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getClass().getName();
        new EmptyHolder();
        // All binding happens here from the stored JSON, and onDismissRequested reuses the same
        // method to redraw the view with fresh data.
        packDataInView(view, getArguments().getString("mess"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the references set by packDataInView. It then removes the weather child fragment
        // by the tag it was added under, so no weather fragment stays behind in the child manager.
        buttonStateColors = null;
        airportLocation = null;
        departureAirportCode = null;
        Fragment weatherFragment = getChildFragmentManager().findFragmentByTag(TransportWeatherFragment.class.toString());
        if (weatherFragment != null) {
            getChildFragmentManager().beginTransaction().remove(weatherFragment).commit();
        }
    }

    /**
     * Fills the whole dialog from one flight JSON. Many sections are hidden first and shown again
     * only when their data is present, so a second call on the same view, as onDismissRequested
     * makes, starts those sections from a known state. Any exception that reaches the outer catch
     * is logged and closes the dialog instead of leaving a half-filled screen.
     */
    private void packDataInView(View root, String dataString) {
        try {
            Context context = root.getContext();
            JSONObject data = new JSONObject(dataString);
            // One pattern serves every timestamp parsed in this method. It reads a local date-time
            // without a zone, so values are read in the device's default time zone and only
            // compared or formatted against each other.
            SimpleDateFormat datePattern = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            String userDepartureDate = data.optString("estimated_departure");
            String departureDate = data.optString("departure");
            // previous_flight_id is kept as idmtrip and passed to both airport guide listeners as
            // their flight id. next_flight_id is the flight opened from the layover section.
            int idmtrip = data.optInt("previous_flight_id");
            int oldFlightId = data.optInt("next_flight_id");
            // The layover layout is used only when the JSON sets the flag and the next flight id
            // is positive. A set flag with id 0 or no id falls back to the normal arrival layout.
            boolean fromLayover = data.optBoolean("from_layover") && oldFlightId > 0;
            String airlineCode = data.optString("airline_code");
            String flightNumber = data.optString("flight_number");
            // Prefers airline_code and flight_number joined by a space, so "AB" and "123" give "AB
            // 123". If either part is blank, the ready-made transport_number is used instead.
            String transportNumber = CommonUtils.isBlank(airlineCode) || CommonUtils.isBlank(flightNumber) ? data.optString("transport_number") : airlineCode + " " + flightNumber;
            TextView departureDateStatusTV = (TextView) root.findViewById(R.id.cancelledTV);
            // The badge starts hidden. An untracked flight shows none, and neither does a flight
            // whose estimate differs while its scheduled departure is blank.
            departureDateStatusTV.setVisibility(View.GONE);
            String departureTimeStatus = "";
            // The status badge is only for tracked flights. Cancelled wins over everything. A
            // blank estimate, or an estimate equal to the scheduled string ignoring case, counts
            // as on time. Otherwise both strings are parsed and compared.
            if (data.optBoolean("is_tracked")) {
                if (data.optBoolean("cancelled")) {
                    departureDateStatusTV.setText(getString(R.string.Cancelled));
                    departureDateStatusTV.setBackgroundColor(AppUtils.getColorValue(context, R.color.closedTodayColor));
                    departureDateStatusTV.setVisibility(View.VISIBLE);
                    departureTimeStatus = getString(R.string.Cancelled);
                } else if (CommonUtils.isBlank(userDepartureDate) || userDepartureDate.equalsIgnoreCase(departureDate)) {
                    departureDateStatusTV.setText(getString(R.string.On_Time));
                    departureDateStatusTV.setBackgroundColor(AppUtils.getColorValue(context, R.color.green));
                    departureDateStatusTV.setVisibility(View.VISIBLE);
                    departureTimeStatus = getString(R.string.On_Time);
                } else if (!CommonUtils.isBlank(userDepartureDate) && !CommonUtils.isBlank(departureDate) && !userDepartureDate.equalsIgnoreCase(departureDate)) {
                    // A scheduled time later than the estimate means an early departure: scheduled
                    // 10:30 with an estimate of 10:15 gives Early departure, while an estimate of
                    // 10:45 gives Delayed. Both outcomes share one badge colour. A parse failure
                    // here reaches the outer catch and closes the dialog.
                    if (datePattern.parse(departureDate).after(datePattern.parse(userDepartureDate))) {
                        departureDateStatusTV.setText(getString(R.string.Early_departure));
                        departureTimeStatus = getString(R.string.Early_departure);
                    } else {
                        departureDateStatusTV.setText(getString(R.string.Delayed));
                        departureTimeStatus = getString(R.string.Delayed);
                    }
                    departureDateStatusTV.setBackgroundColor(AppUtils.getColorValue(context, R.color.closedTomorrowColor));
                    departureDateStatusTV.setVisibility(View.VISIBLE);
                }
            }
            String companyLogoSmall = data.optString("company_logo_small");
            AppPaths appPaths = AppPaths.getInstance(context);
            if (!CommonUtils.isBlank(companyLogoSmall)) {
                // The cache key is built from the lower-cased file name of the logo URL, so logos
                // with the same file name share one cached file in the graphics directory.
                ImageLoader.loadWithPriority("picture_company_logo_img_" + CommonUtils.getFileName(companyLogoSmall).toLowerCase(), companyLogoSmall, (ImageView) root.findViewById(R.id.hearderTransportLogoIV), appPaths.getGraphicsDir(), Priority.IMMEDIATE);
            } else {
                root.findViewById(R.id.hearderTransportLogoIV).setVisibility(View.GONE);
            }
            DateFormat sdf = AppUtils.getDayMonthFormat(context);
            // Times use the short time style of the locale stored in AppPreferences rather than
            // the device default.
            DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, AppPreferences.getCurrentLocale(context));
            String userArrivalTerminal = data.optString("estimated_arrival_terminal");
            String userDepartureTerminal = data.optString("estimated_departure_terminal");
            // Non-blank estimated terminals override the scheduled ones. The same preference order
            // is applied below to gates and to baggage claim.
            String arrivalTerminal = CommonUtils.isBlank(userArrivalTerminal) ? data.optString("arrival_terminal") : userArrivalTerminal;
            String departureTerminal = CommonUtils.isBlank(userDepartureTerminal) ? data.optString("departure_terminal") : userDepartureTerminal;
            JSONObject transportArrivalAirport = data.optJSONObject("transport_arrival_airport");
            JSONObject transportDepartureAirport = data.optJSONObject("transport_departure_airport");
            String departureAirportId = "";
            if (transportDepartureAirport != null) {
                // Guide identifiers are the lower-cased IATA code plus "_airport", so "XYZ"
                // becomes "xyz_airport". The guide flag query and showAirportOrMap build the same
                // form.
                departureAirportId = transportDepartureAirport.optString("iata").toLowerCase() + "_airport";
            }
            String arrivalAirportId = "";
            if (transportArrivalAirport != null) {
                arrivalAirportId = transportArrivalAirport.optString("iata").toLowerCase() + "_airport";
            }
            if (!CommonUtils.isBlank(departureAirportId)) {
                // One import sync starts per airport that has an identifier. Without airport JSON,
                // none starts.
                AutoSyncLauncher.startImportSync(getActivity(), false, true, true, departureAirportId);
            }
            if (!CommonUtils.isBlank(arrivalAirportId)) {
                AutoSyncLauncher.startImportSync(getActivity(), false, true, true, arrivalAirportId);
            }
            TextView arrivalCodeTV = (TextView) root.findViewById(R.id.codeArrivalTitleTV);
            arrivalCodeTV.setVisibility(View.GONE);
            // arrivalCode and departureCode record whether each side has a non-blank IATA code,
            // because the two code labels are shown only together.
            boolean arrivalCode = false;
            if (transportArrivalAirport != null) {
                String arrivalCodeStr = transportArrivalAirport.optString("iata");
                if (!CommonUtils.isBlank(arrivalCodeStr)) {
                    arrivalCodeTV.setVisibility(View.VISIBLE);
                    arrivalCodeTV.setText(arrivalCodeStr);
                    arrivalCode = true;
                }
            }
            TextView departureCodeTV = (TextView) root.findViewById(R.id.codeDepartureTitleTV);
            departureCodeTV.setVisibility(View.GONE);
            View departureLoungeLL = root.findViewById(R.id.departureLoungeLL);
            departureLoungeLL.setVisibility(View.GONE);
            boolean departureCode = false;
            String departureRegion = null;
            if (transportDepartureAirport != null) {
                // The departure time zone region is what setupCheckInButtons needs before it
                // considers the check-in and manage buttons at all.
                departureRegion = transportDepartureAirport.optString("time_zone_region_name");
                String departureCodeStr = transportDepartureAirport.optString("iata");
                if (!CommonUtils.isBlank(departureCodeStr)) {
                    departureCodeTV.setVisibility(View.VISIBLE);
                    departureCodeTV.setText(departureCodeStr);
                    departureCode = true;
                }
            }
            String departureCity = CommonUtils.orEmpty(data.optString("departure_city"));
            String arrivalCity = CommonUtils.orEmpty(data.optString("arrival_city"));
            TextView departureTitleTV = (TextView) root.findViewById(R.id.departureTitleTV);
            TextView arrivalTitleTV = (TextView) root.findViewById(R.id.arrivalTitleTV);
            departureTitleTV.setText(departureCity);
            arrivalTitleTV.setText(arrivalCity);
            // Both codes show only when both airports have one, so a single code never appears
            // beside a city that has none.
            arrivalCodeTV.setVisibility(arrivalCode && departureCode ? View.VISIBLE : View.GONE);
            departureCodeTV.setVisibility(arrivalCode && departureCode ? View.VISIBLE : View.GONE);
            boolean companyAvail = false;
            String airlineCompany = data.optString("airline_company");
            if (!CommonUtils.isBlank(airlineCompany)) {
                companyAvail = true;
            }
            boolean numberAvail = false;
            View compNumberTL = root.findViewById(R.id.compNumberTL);
            compNumberTL.setVisibility(View.VISIBLE);
            if (!CommonUtils.isBlank(transportNumber)) {
                numberAvail = true;
            }
            TextView transportNumberTV = (TextView) root.findViewById(R.id.transporNumberValueTV);
            transportNumberTV.setVisibility(View.VISIBLE);
            TextView airlineCompanyTV = (TextView) root.findViewById(R.id.companyValueTV);
            airlineCompanyTV.setVisibility(View.VISIBLE);
            // There are four cases. Company and number together fill both cells. Neither hides the
            // whole row. If only one exists, the other cell is hidden and the remaining one is
            // filled.
            if (companyAvail && numberAvail) {
                transportNumberTV.setText(transportNumber);
                airlineCompanyTV.setText(airlineCompany);
            } else if (CommonUtils.isBlank(airlineCompany) && CommonUtils.isBlank(transportNumber)) {
                compNumberTL.setVisibility(View.GONE);
            } else if (companyAvail) {
                transportNumberTV.setVisibility(View.GONE);
                airlineCompanyTV.setText(airlineCompany);
            } else if (numberAvail) {
                airlineCompanyTV.setVisibility(View.GONE);
                transportNumberTV.setText(transportNumber);
            }
            long departureDateMs = -1;
            if (!CommonUtils.isBlank(departureDate)) {
                try {
                    // departureDateMs stays -1 when departure is blank or fails to parse. Later
                    // steps test for a value above 1 before formatting it, and the arrival day
                    // offsets use it as their base day.
                    departureDateMs = datePattern.parse(departureDate).getTime();
                    if (departureDateMs > 1) {
                        ((TextView) root.findViewById(R.id.dateDepartureTV)).setText(sdf.format(Long.valueOf(departureDateMs)));
                    }
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                }
            }
            this.departureAirportCode = data.optString("departure_airport");
            String departureAirportGate = data.optString("estimated_departure_gate");
            boolean hasDepartureAirport = !CommonUtils.isBlank(this.departureAirportCode);
            boolean hasDepartureTerminal = !CommonUtils.isBlank(departureTerminal);
            boolean hasEstimatedDeparture = !CommonUtils.isBlank(userDepartureDate);
            boolean hasDepartureGate = !CommonUtils.isBlank(departureAirportGate);
            TextView departureAirport = (TextView) root.findViewById(R.id.departureCityNameTV);
            // Auto-size keeps a long airport value inside its cell. A missing value shows "-",
            // like the terminal and gate cells.
            if (hasDepartureAirport) {
                TextViewCompat.setAutoSizeTextTypeWithDefaults(departureAirport, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                departureAirport.setText(this.departureAirportCode);
            } else {
                departureAirport.setText("-");
            }
            if (hasDepartureTerminal) {
                ((TextView) root.findViewById(R.id.departureTerminalNumberTV)).setText(departureTerminal);
            } else {
                ((TextView) root.findViewById(R.id.departureTerminalNumberTV)).setText("-");
            }
            try {
                // With an estimated departure, the main time is the estimate, and the secondary
                // line shows the scheduled time as "was" only when that time parsed and
                // departure_has_time is set. Without an estimate, the scheduled time becomes the
                // main one and the secondary line is hidden. An unparseable estimate hides only
                // the secondary line and leaves the main time unset.
                if (hasEstimatedDeparture) {
                    TextView timeDepartureTV = (TextView) root.findViewById(R.id.timeDepartureTV);
                    long estimatedDepartureMs = datePattern.parse(userDepartureDate).getTime();
                    timeDepartureTV.setText(timeFormat.format(estimatedDepartureMs));
                    if (departureDateMs > 1 && data.optBoolean("departure_has_time")) {
                        ((TextView) root.findViewById(R.id.departureEstimatedTV)).setText(getString(R.string.was_STRING, timeFormat.format(Long.valueOf(departureDateMs))));
                    } else {
                        root.findViewById(R.id.departureEstimatedTV).setVisibility(View.GONE);
                    }
                } else {
                    root.findViewById(R.id.departureEstimatedTV).setVisibility(View.GONE);
                    if (departureDateMs > 1 && data.optBoolean("departure_has_time")) {
                        ((TextView) root.findViewById(R.id.timeDepartureTV)).setText(timeFormat.format(Long.valueOf(departureDateMs)));
                    } else {
                        // With neither an estimate nor a usable scheduled time, both time labels
                        // disappear.
                        root.findViewById(R.id.timeDepartureTV).setVisibility(View.GONE);
                        root.findViewById(R.id.departureEstimatedTV).setVisibility(View.GONE);
                    }
                }
            } catch (ParseException e) {
                root.findViewById(R.id.departureEstimatedTV).setVisibility(View.GONE);
            }
            if (hasDepartureGate) {
                ((TextView) root.findViewById(R.id.gateDepartureNumberTV)).setText(departureAirportGate);
            } else {
                ((TextView) root.findViewById(R.id.gateDepartureNumberTV)).setText("-");
            }
            View departureInfoTitle = root.findViewById(R.id.depInfoTitle);
            // optDouble falls back to -500.0 for a missing coordinate. That value fails the
            // validity check and hides the departure info title.
            if (transportDepartureAirport == null || !GeoUtils.isValidCoordinate(transportDepartureAirport.optDouble("latitude", -500.0), transportDepartureAirport.optDouble("longitude", -500.0))) {
                departureInfoTitle.setVisibility(View.GONE);
            } else {
                departureInfoTitle.setVisibility(View.VISIBLE);
            }
            String arrivalAirport = data.optString("arrival_airport");
            String arrivalAirportGate = data.optString("estimated_arrival_gate");
            String arrivalDate = data.optString("arrival");
            String userArrivalDate = data.optString("estimated_arrival");
            boolean avaliableArrivalAirport = !CommonUtils.isBlank(arrivalAirport);
            boolean availableArrivalTerminal = !CommonUtils.isBlank(arrivalTerminal);
            boolean availableArrivalGate = !CommonUtils.isBlank(arrivalAirportGate);
            boolean availableUserArrivalDate = !CommonUtils.isBlank(userArrivalDate);
            CommonUtils.isBlank(arrivalDate);
            TextView arrivalCityNameTV = (TextView) root.findViewById(R.id.arrivalCityNameTV);
            if (avaliableArrivalAirport) {
                TextViewCompat.setAutoSizeTextTypeWithDefaults(arrivalCityNameTV, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                arrivalCityNameTV.setText(arrivalAirport);
            } else {
                arrivalCityNameTV.setText("-");
            }
            if (availableArrivalTerminal) {
                ((TextView) root.findViewById(R.id.arrivalTerminalNumberTV)).setText(arrivalTerminal);
            } else {
                ((TextView) root.findViewById(R.id.arrivalTerminalNumberTV)).setText("-");
            }
            // The scheduled arrival is computed only when arrival_has_time is set. Its day offset
            // compares the start of the scheduled departure day with the start of the arrival day.
            // If daysDifference returns 1, the prefix is "(+1) "; -1 gives "(-1) "; 0 leaves it
            // empty. A parse failure leaves both strings empty.
            String destinationDifference = "";
            String destinationTime = "";
            try {
                if (data.optBoolean("arrival_has_time")) {
                    long destinationTimeMs = datePattern.parse(arrivalDate).getTime();
                    int diff = (int) CommonUtils.daysDifference(CommonUtils.startOfDay(departureDateMs), CommonUtils.startOfDay(destinationTimeMs));
                    if (diff != 0) {
                        destinationDifference = diff > 0 ? "(+" + diff + ") " : "(" + diff + ") ";
                    }
                    if (destinationTimeMs > 1) {
                        destinationTime = timeFormat.format(Long.valueOf(destinationTimeMs));
                    }
                }
            } catch (ParseException e) {
            }
            String estimatedDestinationDifference = "";
            String estimatedDestinationTime = "";
            try {
                // When estimated arrival, estimated departure and arrival_has_time are all
                // present, the offset counts from the estimated departure day. When only the
                // estimated departure is missing, it counts from the scheduled departure day. In
                // all other cases nothing is estimated. Any parse failure resets both estimated
                // strings.
                if (!availableUserArrivalDate || !hasEstimatedDeparture || !data.optBoolean("arrival_has_time")) {
                    if (availableUserArrivalDate && data.optBoolean("arrival_has_time")) {
                        long estimatedArrivalMs = datePattern.parse(userArrivalDate).getTime();
                        estimatedDestinationTime = timeFormat.format(Long.valueOf(estimatedArrivalMs));
                        int diff = (int) CommonUtils.daysDifference(CommonUtils.startOfDay(departureDateMs), CommonUtils.startOfDay(estimatedArrivalMs));
                        if (diff != 0) {
                            estimatedDestinationDifference = diff > 0 ? "(+" + diff + ") " : "(" + diff + ") ";
                        }
                    }
                } else {
                    long estimatedArrivalMs = datePattern.parse(userArrivalDate).getTime();
                    estimatedDestinationTime = timeFormat.format(Long.valueOf(estimatedArrivalMs));
                    int diff = (int) CommonUtils.daysDifference(CommonUtils.startOfDay(datePattern.parse(userDepartureDate).getTime()), CommonUtils.startOfDay(estimatedArrivalMs));
                    if (diff != 0) {
                        estimatedDestinationDifference = diff > 0 ? "(+" + diff + ") " : "(" + diff + ") ";
                    }
                }
            } catch (ParseException e) {
                estimatedDestinationDifference = "";
                estimatedDestinationTime = "";
            }
            TextView arrivalDifferencePlusDaysNumberTV = (TextView) root.findViewById(R.id.arrivalEstimatedDayNumberTV);
            TextView arrivalEstimatedTV = (TextView) root.findViewById(R.id.arrivalEstimatedTV);
            TextView wasTv = (TextView) root.findViewById(R.id.was_tv);
            // If both estimate and schedule are known, the estimate shows with the schedule as
            // "was". If only one is known, it shows without "was". If neither is known, the whole
            // arrival time row is hidden.
            if (!CommonUtils.isBlank(estimatedDestinationTime) && !CommonUtils.isBlank(destinationTime)) {
                arrivalEstimatedTV.setText(estimatedDestinationTime);
                arrivalDifferencePlusDaysNumberTV.setText(estimatedDestinationDifference);
                wasTv.setText(getString(R.string.was_STRING, destinationDifference + destinationTime));
            } else if (!CommonUtils.isBlank(estimatedDestinationTime)) {
                arrivalEstimatedTV.setText(estimatedDestinationTime);
                arrivalDifferencePlusDaysNumberTV.setText(estimatedDestinationDifference);
                wasTv.setVisibility(View.GONE);
            } else if (!CommonUtils.isBlank(destinationTime)) {
                arrivalEstimatedTV.setText(destinationTime);
                arrivalDifferencePlusDaysNumberTV.setText(destinationDifference);
                wasTv.setVisibility(View.GONE);
            } else {
                root.findViewById(R.id.arrival_time_ll).setVisibility(View.GONE);
                wasTv.setVisibility(View.GONE);
            }
            if (availableArrivalGate) {
                ((TextView) root.findViewById(R.id.gateArrivalNumberTV)).setText(arrivalAirportGate);
            } else {
                ((TextView) root.findViewById(R.id.gateArrivalNumberTV)).setText("-");
            }
            // Unlike the departure side, missing arrival coordinates hide both the title and its
            // content table.
            if (transportArrivalAirport == null || !GeoUtils.isValidCoordinate(transportArrivalAirport.optDouble("latitude", -500.0), transportArrivalAirport.optDouble("longitude", -500.0))) {
                root.findViewById(R.id.arrivalInfoTitle).setVisibility(View.GONE);
                root.findViewById(R.id.arrivalInfoContentTL).setVisibility(View.GONE);
            } else {
                root.findViewById(R.id.arrivalInfoTitle).setVisibility(View.VISIBLE);
                root.findViewById(R.id.arrivalInfoContentTL).setVisibility(View.VISIBLE);
            }
            String baggageClaim = data.optString("baggage_claim");
            String estimatedBaggageClaim = data.optString("estimated_baggage_claim");
            TextView baggageClaimTV = (TextView) root.findViewById(R.id.baggageClaimTV);
            baggageClaimTV.setVisibility(View.VISIBLE);
            TextView baggageClaimTitleTV = (TextView) root.findViewById(R.id.baggageClaimTitleTV);
            baggageClaimTitleTV.setText(String.format("%s:", getString(R.string.Baggage_claim)));
            baggageClaimTitleTV.setVisibility(View.VISIBLE);
            // The estimated baggage claim wins over the scheduled one. With neither, both the
            // value and its title are hidden.
            if (!CommonUtils.isBlank(estimatedBaggageClaim)) {
                baggageClaimTV.setText(estimatedBaggageClaim);
            } else if (!CommonUtils.isBlank(baggageClaim)) {
                baggageClaimTV.setText(baggageClaim);
            } else {
                baggageClaimTV.setVisibility(View.GONE);
                baggageClaimTitleTV.setVisibility(View.GONE);
            }
            String operatorName = data.optString("operator_name");
            String operatorNumber = data.optString("operator_number");
            boolean isOperatorName = !CommonUtils.isBlank(operatorName);
            boolean isOperatorNumber = !CommonUtils.isBlank(operatorNumber);
            String operatorCraft = CommonUtils.orEmpty(data.optString("transport_craft"));
            boolean isOperatorCraft = !CommonUtils.isBlank(operatorCraft);
            // The craft line becomes HTML: the craft, a light-grey "Operated by" label, then the
            // operator name with its number in parentheses. Without both operator fields, the
            // airline company and transport number are used in the same form. If neither pair is
            // complete, the plain craft string is kept, and an empty result hides the row.
            if (isOperatorName && isOperatorNumber) {
                operatorCraft = (operatorCraft + " ") + WebHtmlHelper.colorize(context.getString(R.string.Operated_by), AppUtils.toHexColor(AppUtils.getColorValue(context, R.color.light_gray))) + " ";
                operatorCraft = operatorCraft + operatorName + " (" + operatorNumber + ")";
            } else if (companyAvail && !CommonUtils.isBlank(airlineCompany) && !CommonUtils.isBlank(transportNumber)) {
                operatorCraft = (operatorCraft + " ") + WebHtmlHelper.colorize(context.getString(R.string.Operated_by), AppUtils.toHexColor(AppUtils.getColorValue(context, R.color.light_gray))) + " ";
                operatorCraft = operatorCraft + airlineCompany + " (" + transportNumber + ")";
            }
            // Passing the text through fromHtml applies the colour markup produced by
            // WebHtmlHelper.colorize.
            if (!CommonUtils.isBlank(operatorCraft)) {
                ((TextView) root.findViewById(R.id.transportCraftRefTV)).setText(AppUtils.fromHtml(operatorCraft));
                root.findViewById(R.id.transportCraftLL).setVisibility(View.VISIBLE);
            } else {
                root.findViewById(R.id.transportCraftLL).setVisibility(View.GONE);
            }
            View baggagePolicy = root.findViewById(R.id.baggage_policy);
            baggagePolicy.setVisibility(View.GONE);
            // The link map is keyed by language. The preference locale's language is tried first,
            // then the app state's current language, then "en". The button appears only when one
            // of them yields a URL.
            if (data.has("transport_airline_baggage_allowance_links")) {
                JSONObject links = data.optJSONObject("transport_airline_baggage_allowance_links");
                String url = links.optString(AppPreferences.getInstance(context).locale.getLanguage());
                if (CommonUtils.isBlank(url)) {
                    url = links.optString(AppState.getState(context).currentLanguage);
                }
                if (CommonUtils.isBlank(url)) {
                    url = links.optString("en");
                }
                if (!CommonUtils.isBlank(url)) {
                    baggagePolicy.setVisibility(View.VISIBLE);
                    baggagePolicy.setOnClickListener(new MapClickListener(this, url, data, context));
                }
            }
            ((TextView) root.findViewById(R.id.class_title_tv)).setText(String.format("%s:", getString(R.string.Class)));
            View classInfo = root.findViewById(R.id.class_info);
            classInfo.setVisibility(View.GONE);
            if (data.has("user_infos")) {
                JSONObject infos = data.optJSONObject("user_infos");
                // A class value matching one of four English labels, ignoring case, is replaced by
                // its localized string; any other value is shown as received. The class block
                // becomes visible only when a class value exists, but the seat cell is filled
                // whenever user_infos is non-empty.
                if (infos != null && infos.length() > 0) {
                    String transportClass = infos.optString("transport_class");
                    if ("Economy".equalsIgnoreCase(transportClass)) {
                        transportClass = context.getString(R.string.Economy);
                    } else if ("Premium Economy".equalsIgnoreCase(transportClass)) {
                        transportClass = context.getString(R.string.Premium_Economy);
                    } else if ("Business Class".equalsIgnoreCase(transportClass)) {
                        transportClass = context.getString(R.string.Business_Class);
                    } else if ("First Class".equalsIgnoreCase(transportClass)) {
                        transportClass = context.getString(R.string.First_Class);
                    }
                    String seatNumber = infos.optString("seat_number");
                    boolean availableTransportClass = !CommonUtils.isBlank(transportClass);
                    boolean availableSeatNumber = !CommonUtils.isBlank(seatNumber);
                    if (availableTransportClass) {
                        classInfo.setVisibility(View.VISIBLE);
                        if (availableTransportClass) {
                            ((TextView) root.findViewById(R.id.classRefTV)).setText(transportClass);
                        } else {
                            ((TextView) root.findViewById(R.id.classRefTV)).setText("-");
                        }
                    }
                    if (availableSeatNumber) {
                        ((TextView) root.findViewById(R.id.seatRefTV)).setText(seatNumber);
                    } else {
                        ((TextView) root.findViewById(R.id.seatRefTV)).setText("-");
                    }
                }
            }
            boolean hasDuration;
            TextView flightDurationRefTV = (TextView) root.findViewById(R.id.flightDurationRefTV);
            long durationSeconds = data.optLong("transport_duration");
            // transport_duration is in seconds and is turned into milliseconds for formatting, so
            // 5400 becomes 5,400,000. A zero, negative or missing duration hides the value and the
            // dot separator beside it.
            if (durationSeconds > 0) {
                flightDurationRefTV.setText(AppUtils.formatPeriodShort(context, durationSeconds * 1000));
                hasDuration = true;
            } else {
                flightDurationRefTV.setVisibility(View.GONE);
                root.findViewById(R.id.dotSeparatorDSV).setVisibility(View.GONE);
                hasDuration = false;
            }
            boolean availableComments = bindComments(root, data);
            // The reservation reference comes from CheckInAutofill.getReservationReference and is
            // also passed to TransportOptionsTask below. A blank reference shows "-".
            String reservationRef = CheckInAutofill.getReservationReference(data);
            boolean avaiableReservationRef = !CommonUtils.isBlank(reservationRef);
            if (avaiableReservationRef) {
                ((TextView) root.findViewById(R.id.reservationRefTV)).setText(reservationRef);
            } else {
                ((TextView) root.findViewById(R.id.reservationRefTV)).setText("-");
            }
            // operatorCraft is reassigned above, so it cannot be captured by the anonymous task
            // directly. It is copied into a local together with the neighbouring values the task
            // reads.
            JSONObject arrivalAirportJ = transportArrivalAirport;
            boolean availableDuration = hasDuration;
            String operatorCraftF = operatorCraft;
            JSONObject departureAirportJ = transportDepartureAirport;
            // Tag names load off the main thread from the trip database. A failure is logged and
            // yields null, which is handed to VoyageItemViews.addTags unchanged.
            new BackgroundTask() {
                @Override
                protected final Object doInBackground() {
                    return loadTagNames();
                }

                private String loadTagNames() {
                    try {
                        return TravelTags.loadTagNames(TripDao.getInstance(FlightDetailDialog.this.getContext()), data.optJSONArray("tags"));
                    } catch (Exception error) {
                        AppUtils.logThrowable(error, false);
                        return null;
                    }
                }

                @Override
                protected final void onPostExecute(Object result) {
                    String badge = (String) result;
                    super.onPostExecute(badge);
                    if (FlightDetailDialog.this.isActivityGone()) {
                        return;
                    }
                    VoyageItemViews.addTags((FlexboxLayout) root.findViewById(R.id.tagFL), badge);
                    // The additional info block is hidden only when duration, reservation
                    // reference, raw craft, comments and the composed operator line are all
                    // absent. This check runs after the tags load, not during the first bind.
                    if (!availableDuration && !avaiableReservationRef && !isOperatorCraft && !availableComments && CommonUtils.isBlank(operatorCraftF)) {
                        root.findViewById(R.id.additionalInfoLL).setVisibility(View.GONE);
                    } else if (arrivalAirportJ == null && departureAirportJ == null) {
                        // Without airport sections the block moves up to the top of the screen
                        View additionalInfoLL = root.findViewById(R.id.additionalInfoLL);
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) additionalInfoLL.getLayoutParams();
                        marginLayoutParams.setMargins(marginLayoutParams.leftMargin, 0, marginLayoutParams.rightMargin, marginLayoutParams.bottomMargin);
                        additionalInfoLL.setLayoutParams(marginLayoutParams);
                        additionalInfoLL.requestLayout();
                    }
                }
            }.execute(new Void[0]);
            View onBoardLayout = root.findViewById(R.id.on_board_layout);
            onBoardLayout.setVisibility(View.GONE);
            // The on-board row appears only for a non-empty amenities object. Each amenity is
            // drawn as one glyph from the amenities font, dark grey when offered and ultra-light
            // grey when not.
            if (data.has("user_transport_amenities")) {
                JSONObject amenities = data.optJSONObject("user_transport_amenities");
                if (amenities != null && amenities.length() > 0) {
                    onBoardLayout.setVisibility(View.VISIBLE);
                    setHighlightedText(R.id.amenities_wifi_tv, "f", amenities.optBoolean("has_wifi"));
                    setHighlightedText(R.id.amenities_food_tv, "e", amenities.optBoolean("has_fresh_food"));
                    setHighlightedText(R.id.amenities_power_tv, "h", amenities.optBoolean("has_power"));
                    setHighlightedText(R.id.amenities_entertainment_tv, "c", amenities.optBoolean("has_entertainment"));
                    root.findViewById(R.id.see_detail_amenities_tv).setOnClickListener(new InfoClickListener(this, data));
                }
            }
            // All transport option views are hidden here and handed to TransportOptionsTask below,
            // together with the flight data and the departure airport.
            View mapRouteBtn = root.findViewById(R.id.mapRouteBtn);
            mapRouteBtn.setVisibility(View.GONE);
            View airportTranferLinkTV = root.findViewById(R.id.airport_tranfer_link_tv);
            airportTranferLinkTV.setVisibility(View.GONE);
            View purchaseBaggageProtection = root.findViewById(R.id.purchase_baggage_protection);
            purchaseBaggageProtection.setVisibility(View.GONE);
            View parkingRentalLl = root.findViewById(R.id.parking_rental_ll);
            parkingRentalLl.setVisibility(View.GONE);
            View uberRb = root.findViewById(R.id.uberRB);
            uberRb.setVisibility(View.GONE);
            View lyftLl = root.findViewById(R.id.lyft_l);
            lyftLl.setVisibility(View.GONE);
            // The provider string only labels the Location object. Its coordinates come from the
            // departure airport JSON, or -500.0 without one, and the route button is shown only
            // when GeoUtils accepts them.
            this.airportLocation = new Location(LocationManager.NETWORK_PROVIDER);
            this.airportLocation.setLongitude(departureAirportJ != null ? departureAirportJ.optDouble("longitude") : -500.0);
            this.airportLocation.setLatitude(departureAirportJ != null ? departureAirportJ.optDouble("latitude") : -500.0);
            boolean validCoordinatesAirport = GeoUtils.isValidLocation(this.airportLocation);
            if (validCoordinatesAirport) {
                mapRouteBtn.setVisibility(View.VISIBLE);
                mapRouteBtn.setOnClickListener(new TrackClickListener(this));
            }
            new TransportOptionsTask(this, departureCity, data, userDepartureDate, departureDate, departureAirportJ, airportTranferLinkTV, root, transportNumber, reservationRef, purchaseBaggageProtection, parkingRentalLl, departureLoungeLL, validCoordinatesAirport, uberRb, context, mapRouteBtn, lyftLl).execute(new Void[0]);
            setupCheckInButtons(root, context, data, departureDate, departureRegion);
            editButton.setVisibility(View.GONE);
            // The edit button is offered only when the flight's creator id equals the user id
            // loaded from preferences. Otherwise it stays hidden.
            if (data.has("hk_and_creator_id") && data.optInt("hk_and_creator_id") == AppPreferences.getInstance(context).loadUserData(context).userId) {
                editButton.setVisibility(View.VISIBLE);
                editButton.setOnClickListener(new DetailsClickListener(this, data));
            }
            // One listener serves both the departure guide row and the departure photo, so both
            // lead to the same guide or map.
            DepartureGuideClickListener departureGuideClickListener = new DepartureGuideClickListener(this, departureAirportJ, departureTimeStatus, departureAirportGate, userDepartureDate, departureDate, hasDepartureGate, data, departureTerminal, idmtrip);
            View departureGuideLl = root.findViewById(R.id.dep_airport_guide_ll);
            View arrivalGuideLl = root.findViewById(R.id.arr_airport_guide_ll);
            departureGuideLl.setVisibility(View.GONE);
            arrivalGuideLl.setVisibility(View.GONE);
            // The guide rows stay hidden until the background query answers. flags[0] is for the
            // departure airport and flags[1] for the arrival airport. A query failure returns
            // null, and both rows then stay hidden.
            new AsyncTask<Void, Void, Boolean[]>() {
                @Override
                protected Boolean[] doInBackground(Void... params) {
                    return loadGuideFlags();
                }

                private Boolean[] loadGuideFlags() {
                    try {
                        // Each flag is true only when its airport JSON exists and queryAllFlagsSet
                        // returns true for that airport's "_airport" identifier.
                        return new Boolean[]{departureAirportJ != null && GuideQueries.queryAllFlagsSet(TripDao.getInstance(FlightDetailDialog.this.getContext()), departureAirportJ.optString("iata").toLowerCase() + "_airport", false, true, false),
                                arrivalAirportJ != null && GuideQueries.queryAllFlagsSet(TripDao.getInstance(FlightDetailDialog.this.getContext()), arrivalAirportJ.optString("iata").toLowerCase() + "_airport", false, true, false)};
                    } catch (Exception error) {
                        AppUtils.logThrowable(error, false);
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(Boolean[] flags) {
                    super.onPostExecute(flags);
                    if (!FlightDetailDialog.this.isActivityGone() && flags != null) {
                        departureGuideLl.setVisibility(flags[0].booleanValue() ? View.VISIBLE : View.GONE);
                        arrivalGuideLl.setVisibility(!flags[1].booleanValue() ? View.GONE : View.VISIBLE);
                    }
                }
            }.execute(new Void[0]);
            departureGuideLl.setOnClickListener(departureGuideClickListener);
            ArrivalGuideClickListener arrivalGuideClickListener = new ArrivalGuideClickListener(this, arrivalAirportJ, departureTimeStatus, arrivalAirportGate, userArrivalDate, arrivalDate, availableArrivalGate, data, arrivalTerminal, idmtrip);
            arrivalGuideLl.setOnClickListener(arrivalGuideClickListener);
            // Photos are one fifth of the stored screen height, so 1920 gives 384 pixels.
            int photoHeight = AppPreferences.getInstance(context).screenHeight / 5;
            if (departureAirportJ == null || CommonUtils.isBlank(departureAirportJ.optString("iata"))) {
                root.findViewById(R.id.photo_airport_iv).setVisibility(View.GONE);
            } else {
                // The photo stays hidden until the image callback reports success. A failed load
                // hides it again and returns false from onFailure.
                final ImageViewWithCallBack airportPhotoIV = (ImageViewWithCallBack) root.findViewById(R.id.photo_airport_iv);
                airportPhotoIV.setOnClickListener(departureGuideClickListener);
                airportPhotoIV.getLayoutParams().height = photoHeight;
                airportPhotoIV.setVisibility(View.GONE);
                airportPhotoIV.setImageCallBack(new ImageCallBack() {
                    @Override
                    public void onSuccess() {
                        airportPhotoIV.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public boolean onFailure() {
                        airportPhotoIV.setVisibility(View.GONE);
                        return false;
                    }
                });
                String airportIataKey = departureAirportJ.optString("iata").toLowerCase();
                String airportIataPhoto = appPaths.withArPicture(airportIataKey);
                double airportDepLat = departureAirportJ.optDouble("latitude");
                double airportDepLng = departureAirportJ.optDouble("longitude");
                // The image is a static map centred on the airport coordinates at zoom 14 and 640
                // by 640 pixels, cached in the map directory under the key from withArPicture.
                // Only the API key goes through the %s placeholder; the coordinates are
                // concatenated into the pattern before formatting.
                ImageLoader.loadWithPriority(airportIataPhoto, String.format("https://maps.googleapis.com/maps/api/staticmap?center=" + airportDepLat + "," + airportDepLng + "&zoom=14&size=640x640&key=%s", context.getString(R.string.map_api_key)), airportPhotoIV, appPaths.getMapDir(), Priority.IMMEDIATE);
            }
            // The arrival photo is skipped in layover mode, and also when the arrival airport or
            // its IATA code is missing.
            if (fromLayover || arrivalAirportJ == null || CommonUtils.isBlank(arrivalAirportJ.optString("iata"))) {
                root.findViewById(R.id.photo_airport_arr_iv).setVisibility(View.GONE);
            } else {
                final ImageViewWithCallBack airportPhoto3IV = (ImageViewWithCallBack) root.findViewById(R.id.photo_airport_arr_iv);
                airportPhoto3IV.setOnClickListener(arrivalGuideClickListener);
                airportPhoto3IV.getLayoutParams().height = photoHeight;
                airportPhoto3IV.setVisibility(View.GONE);
                airportPhoto3IV.setImageCallBack(new ImageCallBack() {
                    @Override
                    public void onSuccess() {
                        airportPhoto3IV.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public boolean onFailure() {
                        airportPhoto3IV.setVisibility(View.GONE);
                        return false;
                    }
                });
                String airportString = arrivalAirportJ.optString("iata").toLowerCase();
                ImageLoader.loadWithPriority(appPaths.withArPicture(airportString), String.format("https://maps.googleapis.com/maps/api/staticmap?center=" + arrivalAirportJ.optDouble("latitude") + "," + arrivalAirportJ.optDouble("longitude") + "&zoom=14&size=640x640&key=%s", context.getString(R.string.map_api_key)), airportPhoto3IV, appPaths.getMapDir(), Priority.IMMEDIATE);
            }
            View groundTransportationLL = root.findViewById(R.id.ground_transportation_ll);
            groundTransportationLL.setVisibility(View.GONE);
            // Ground transportation starts hidden, and AirportInfoTask receives the arrival
            // airport together with that row.
            new AirportInfoTask(this, arrivalAirportJ, groundTransportationLL).execute(new Void[0]);
            root.findViewById(R.id.dep_airport_grab_ll).setVisibility(View.GONE);
            // Layover mode swaps the arrival block for the connection block. The remaining
            // connection time shows only when positive, and the next-flight row opens the flight
            // with next_flight_id.
            if (fromLayover) {
                int timeLeft = data.optInt("to_layover_remaining_time");
                TextView connexionTimeTV = (TextView) root.findViewById(R.id.connexion_time_tv);
                if (timeLeft > 0) {
                    connexionTimeTV.setVisibility(View.VISIBLE);
                    connexionTimeTV.setText(getString(R.string.Your_connection_time_is_STRING__, AppUtils.formatDurationWithUnits(getContext(), (long) timeLeft)));
                } else {
                    connexionTimeTV.setVisibility(View.GONE);
                }
                root.findViewById(R.id.layover_layout).setVisibility(View.VISIBLE);
                root.findViewById(R.id.arrival_layout).setVisibility(View.GONE);
                root.findViewById(R.id.go_to_next_flight_layout).setOnClickListener(new IndexClickListener(this, oldFlightId));
            } else {
                root.findViewById(R.id.layover_layout).setVisibility(View.GONE);
                root.findViewById(R.id.arrival_layout).setVisibility(View.VISIBLE);
                FragmentTransaction weatherTransaction = getChildFragmentManager().beginTransaction();
                try {
                    double latitude;
                    double longitude;
                    if (transportArrivalAirport != null) {
                        latitude = transportArrivalAirport.optDouble("latitude");
                        longitude = transportArrivalAirport.optDouble("longitude");
                    } else {
                        latitude = -500.0;
                        longitude = -500.0;
                    }
                    // Weather needs either a valid arrival coordinate or an arrival city. The
                    // fragment is added under the class-name tag that onDestroy later looks up to
                    // remove it.
                    if (GeoUtils.isValidCoordinate(latitude, longitude) || !CommonUtils.isBlank(arrivalCity)) {
                        weatherTransaction.replace(R.id.fragment_container_weather, TransportWeatherFragment.newInstance(arrivalCity, latitude, longitude), TransportWeatherFragment.class.toString());
                        weatherTransaction.commit();
                    }
                } catch (Exception e) {
                    // If logging the weather failure itself throws, the dialog is closed and
                    // binding stops before the share button and the prediction are set up.
                    try {
                        AppUtils.logThrowable(e, false);
                    } catch (Exception logError) {
                        AppUtils.logThrowable(logError, false);
                        dismiss();
                        return;
                    }
                }
            }
            root.findViewById(R.id.shareBtn).setOnClickListener(new SaveClickListener(this, data));
            setupPrediction(data, root);
        } catch (Exception error) {
            AppUtils.logThrowable(error, false);
            dismiss();
        }
    }

    /**
     * The view is looked up through getView, so this does nothing when the fragment has no view.
     */
    private void setHighlightedText(int id, String text, boolean highlight) {
        View root = getView();
        if (root == null) {
            return;
        }
        TextView txtView = (TextView) root.findViewById(id);
        txtView.setTypeface(FontManager.getFlightAmenitiesFont(getContext()));
        txtView.setText(text);
        txtView.setTextColor(highlight ? darkGreyColor : ultraLightGreyColor);
    }

    /**
     * The directions URL opens in the browser through AppNavigator. When onLocationResult calls
     * this, source can be null, and it is passed to MapPoiHelper as is.
     */
    private void openMapRoute(Location source, Location destination, String label) {
        String mapUrl = MapPoiHelper.buildDirectionsUrl(source, destination, label);
        BaseMtripActivity act = (BaseMtripActivity) getActivity();
        AppNavigator.openBrowserUrl(mapUrl, act);
    }

    /**
     * Only nullDateStr decides the result. When it is non-blank, it replaces dateStr, is parsed
     * with the full timestamp pattern and is reformatted as year-month-day. When it is blank, the
     * method returns null whatever dateStr holds. A parse failure is logged and also returns null.
     */
    static String formatDate(String dateStr, String nullDateStr) {
        String date = null;
        try {
            if (CommonUtils.isBlank(dateStr)) {
                dateStr = "";
            }
            if (!CommonUtils.isBlank(nullDateStr)) {
                dateStr = nullDateStr;
            }
            if (!CommonUtils.isBlank(nullDateStr)) {
                SimpleDateFormat displayedSdf = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat receivedSdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                date = displayedSdf.format(receivedSdf.parse(dateStr));
            }
        } catch (ParseException e) {
            AppUtils.logThrowable(e, false);
        }
        return date;
    }

    /**
     * A non-blank nullDateStr takes precedence over dateStr. The chosen timestamp is parsed in the
     * default time zone, moved back three hours on the calendar and formatted as HH:mm, so 14:05
     * gives "11:05" and 01:30 gives "22:30" on the previous day. Blank input on both sides, or a
     * parse failure, returns null.
     */
    static String formatLocalTime(String dateStr, String nullDateStr) {
        String date = null;
        try {
            if (CommonUtils.isBlank(dateStr)) {
                dateStr = "";
            }
            if (!CommonUtils.isBlank(nullDateStr)) {
                dateStr = nullDateStr;
            }
            if (!CommonUtils.isBlank(dateStr)) {
                SimpleDateFormat receivedSdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                Date receivedDate = receivedSdf.parse(dateStr);
                Calendar cal = Calendar.getInstance();
                cal.setTime(receivedDate);
                cal.add(Calendar.HOUR_OF_DAY, -3);
                SimpleDateFormat displayedSdf = new SimpleDateFormat("HH:mm");
                date = displayedSdf.format(cal.getTime());
            }
        } catch (ParseException e) {
            AppUtils.logThrowable(e, false);
        }
        return date;
    }

    /**
     * Both buttons start hidden. Without a departure time zone region nothing more happens.
     * Otherwise the main user flags are read in the background, with flags[0] enabling the
     * check-in button and flags[1] the manage button, and a null result from a failed query keeps
     * both hidden.
     */
    private void setupCheckInButtons(final View root, final Context context, final JSONObject data, final String departureDate, final String departureRegion) {
        final View checkInLayout = root.findViewById(R.id.filghtCheckingLL);
        checkInLayout.setVisibility(View.GONE);
        final View manageFlightLayout = root.findViewById(R.id.manadgeFlightLL);
        manageFlightLayout.setVisibility(View.GONE);
        if (!CommonUtils.isBlank(departureRegion)) {
            new AsyncTask<Void, Void, Boolean[]>() {
                @Override
                protected Boolean[] doInBackground(Void... params) {
                    return loadUserFlags();
                }

                @Override
                protected void onPostExecute(Boolean[] flags) {
                    super.onPostExecute(flags);
                    if (!FlightDetailDialog.this.isActivityGone() && flags != null) {
                        try {
                            // Both show methods share one formatter, and each sets the departure
                            // region's time zone on it before parsing. The departure string is
                            // therefore read as local time at the departure airport.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                            if (flags[0]) {
                                FlightDetailDialog.showCheckInButton(FlightDetailDialog.this, root, context, data, departureDate, departureRegion, checkInLayout, sdf);
                            }
                            if (flags[1]) {
                                FlightDetailDialog.showManageFlightButton(FlightDetailDialog.this, root, context, data, departureDate, departureRegion, manageFlightLayout, sdf);
                            }
                        } catch (Exception e) {
                            AppUtils.logThrowable(e, false);
                        }
                    }
                }

                private Boolean[] loadUserFlags() {
                    try {
                        return VoyageQueries.getMainUserFlags(TripDao.getInstance(FlightDetailDialog.this.getContext()));
                    } catch (Exception error) {
                        AppUtils.logThrowable(error, false);
                        return null;
                    }
                }
            }.execute(new Void[0]);
        }
    }

    /**
     * Runs the guide lookup off the main thread. A blank IATA code, missing guide flags or a query
     * failure give false, and the method then falls back to the map point, then to a map search
     * for originIATA. A qualifying guide is marked as selected before its dialog opens.
     */
    final void showAirportOrMap(final String skuAirport, final String gateDate, final String gateTime, final String gateNumber, final String gateTerminal, final String tabTitleParam, final boolean isAirportFocusedParam, final org.mapsforge.core.model.GeoPoint point, final String originIATA, final int flightId) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                return selectAirportGuide();
            }

            @Override
            protected void onPostExecute(Object result) {
                Boolean selected = (Boolean) result;
                super.onPostExecute(selected);
                if (FlightDetailDialog.this.isActivityGone() || selected == null) {
                    return;
                }
                if (selected) {
                    AirportGuideDialog.showAirportGuide(FlightDetailDialog.this.getChildFragmentManager(), skuAirport, gateDate, gateTime, gateNumber, gateTerminal, tabTitleParam, isAirportFocusedParam, flightId);
                } else if (point != null) {
                    AppNavigator.openExternalUrl(MapPoiHelper.buildMapUrlForPoint(point), FlightDetailDialog.this.getActivity());
                } else if (!CommonUtils.isBlank(originIATA)) {
                    String url = "https://www.google.com/maps/search/?api=1&query=" + originIATA;
                    AppNavigator.openExternalUrl(url, FlightDetailDialog.this.getActivity());
                }
            }

            private Boolean selectAirportGuide() {
                if (CommonUtils.isBlank(skuAirport)) {
                    return Boolean.FALSE;
                }
                try {
                    String skuAirportParam = skuAirport.toLowerCase() + "_airport";
                    if (GuideQueries.queryAllFlagsSet(TripDao.getInstance(FlightDetailDialog.this.getContext()), skuAirportParam, false, true, false)) {
                        GuideQueries.markGuideSelected(skuAirportParam, TripDao.getInstance(FlightDetailDialog.this.getContext()));
                        return Boolean.TRUE;
                    }
                } catch (Exception error) {
                    AppUtils.logThrowable(error, false);
                }
                return Boolean.FALSE;
            }
        }.execute(new Void[0]);
    }

    @SuppressLint("DefaultLocale")
    private void setupPrediction(JSONObject rData, View root) {
        View prediction = root.findViewById(R.id.lumoLayout);
        if (prediction == null) {
            return;
        }
        prediction.setVisibility(View.GONE);
        root.findViewById(R.id.noLumoLL).setVisibility(View.GONE);
        if (!rData.has("prediction")) {
            return;
        }
        try {
            JSONObject data = rData.optJSONObject("prediction");
            if (data == null) {
                return;
            }
            prediction.setVisibility(View.VISIBLE);
            Speedometer speedometer = (Speedometer) root.findViewById(R.id.pointerSpeedometer);
            // delay_index is clamped at 0, multiplied by 10 and capped at 100 for the gauge: 4
            // gives 40, 12 gives 100, and -2 gives 0.
            int inMinutes = Math.max(0, data.optInt("delay_index"));
            int val = Math.max(0, Math.min(100, inMinutes * 10));
            ClosedTomorrowSpeedView indicator = new ClosedTomorrowSpeedView(getContext());
            float speed = val;
            speedometer.setIndicator(indicator.setSpeed(speed));
            speedometer.setVisibility(View.VISIBLE);
            speedometer.setSpeedAt(speed);
            JSONArray distribution = data.optJSONArray("distribution");
            String riskText = data.optString("risk", "");
            if (!CommonUtils.isBlank(riskText)) {
                ((TextView) root.findViewById(R.id.riskLevelTV)).setText(getRiskLabel(riskText, getContext()));
            }
            // The four distribution entries are written as whole percentages, and a missing entry
            // reads as 0 %.
            setIndexText(R.id.index1TitleTV, 0, distribution, root);
            setIndexText(R.id.index2TitleTV, 1, distribution, root);
            setIndexText(R.id.index3TitleTV, 2, distribution, root);
            setIndexText(R.id.index4TitleTV, 3, distribution, root);
            // A zero delay index keeps the gauge but hides the delay prediction row.
            if (inMinutes <= 0) {
                root.findViewById(R.id.delayPredictionLL).setVisibility(View.GONE);
            }
            root.findViewById(R.id.lumoLogoIV).setOnClickListener(new SimpleClickListener(this));
        } catch (Exception error) {
            prediction.setVisibility(View.GONE);
        }
    }

    /**
     * Matches the four known risk levels ignoring case, and any other text maps to the unknown
     * label.
     */
    private static String getRiskLabel(String prediction, Context context) {
        if ("LOW".equalsIgnoreCase(prediction)) {
            return context.getString(R.string.LOW_RISK);
        }
        if ("MODERATE".equalsIgnoreCase(prediction)) {
            return context.getString(R.string.MODERATE_RISK);
        }
        if ("HIGH".equalsIgnoreCase(prediction)) {
            return context.getString(R.string.HIGH_RISK);
        }
        return "SEVERE".equalsIgnoreCase(prediction) ? context.getString(R.string.SEVERE_RISK) : context.getString(R.string.UNKNOWN_RISK);
    }

    /**
     * Fractions become whole percents, so 0.256 gives "26 %". With a null array this call throws,
     * and the catch in setupPrediction hides the section.
     */
    private static void setIndexText(int id, int key, JSONArray list, View root) {
        ((TextView) root.findViewById(id)).setText(String.format("%.0f %%", Double.valueOf(list.optDouble(key, 0.0) * 100.0d)));
    }

    @Override
    public final void onLocationResult(int requestId, int viewId, Location location) {
        if (viewId == R.id.mapRouteBtn) {
            openMapRoute(location, this.airportLocation, this.departureAirportCode);
        }
        if (viewId == R.id.lyft_l && location != null && this.airportLocation != null) {
            WebViewDialogFragment.show(getChildFragmentManager(), -1, String.format(Locale.US, "https://lyft.com/ride?id=lyft&pickup[latitude]=%f&pickup[longitude]=%f&destination[latitude]=%f&destination[longitude]=%f", Double.valueOf(location.getLatitude()), Double.valueOf(location.getLongitude()), Double.valueOf(this.airportLocation.getLatitude()), Double.valueOf(this.airportLocation.getLongitude())), true, false, false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 12 is ignored; 51 and 5151 request the route location when the first
        // permission is granted.
        if (requestCode != 12) {
            if (requestCode != 51 && requestCode != 5151) {
                return;
            }
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestCurrentLocation(R.id.mapRouteBtn, true);
            }
        }
    }

    @Override
    public final void onDismissRequested() {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                return loadFlightData();
            }

            @Override
            protected void onPostExecute(Object result) {
                String data = (String) result;
                super.onPostExecute(data);
                if (!FlightDetailDialog.this.isActivityGone() && !CommonUtils.isBlank(data)) {
                    FlightDetailDialog.this.packDataInView(FlightDetailDialog.this.getView(), data);
                }
            }

            private String loadFlightData() {
                try {
                    return DestinationQueries.getVisitsByIdmtrip(TripDao.getInstance(FlightDetailDialog.this.getContext()), new JSONObject(FlightDetailDialog.this.getArguments().getString("mess")).optInt("id"));
                } catch (Exception error) {
                    AppUtils.logThrowable(error, false);
                    return null;
                }
            }
        }.execute(new Void[0]);
    }

    // The static methods below are called from the listener and task classes of this package.
    static String getAirlineIcao(JSONObject data) {
        // Returns an empty string when there is no transport_airline object or it has no icao
        // field.
        JSONObject airline = data.optJSONObject("transport_airline");
        return CommonUtils.orEmpty(airline != null ? airline.optString("icao", "") : "");
    }

    /**
     * STATE_PERMISSION_REFUSED asks the user to allow location in settings; otherwise, with
     * location on, the cached last position is used or a fresh one is requested, whose result
     * arrives in onLocationResult.
     */
    static void openLyftRide(FlightDetailDialog dialog) {
        // 52 is the request code passed to checkLocationAccess. An ongoing or denied state ends
        // the method with no action.
        int locationState = dialog.checkLocationAccess(52);
        if (locationState != STATE_PERMISSION_ON_GOING && locationState != STATE_PERMISSION_DENIED) {
            if (locationState == STATE_PERMISSION_REFUSED) {
                Context context = dialog.getContext();
                AppNavigator.showConfirmDialog(dialog.getChildFragmentManager(), context.getString(R.string.Cancel),
                        context.getString(R.string.Settings),
                        context.getString(R.string.Please_turn_on__Location__under_permissions_for_STRING_app__,
                        context.getString(R.string.app_icone_name)), 1445, null);
                return;
            }
            if (!((BaseMtripActivity) dialog.getActivity())
                    .checkGpsEnabled(R.string.We_are_not_able_to_locate_your_position__Please_check_your_GPS_settings)) {
                Location location = LocationCache.getInstance().getLastLocation();
                if (location == null) {
                    ((BaseMtripActivity) dialog.getActivity()).showProgress(95);
                    // The view id R.id.lyft_l routes the fix to the ride branch of
                    // onLocationResult.
                    LocationService.requestLocation((BaseMtripActivity) dialog.getActivity(), true, R.id.lyft_l);
                    return;
                }
                // With a cached position, the ride page opens at once, from that position to the
                // departure airport.
                WebViewDialogFragment.show(dialog.getChildFragmentManager(), -1,
                        String.format(Locale.US, "https://lyft.com/ride?id=lyft&pickup[latitude]=%f&pickup[longitude]=%f&destination[latitude]=%f&destination[longitude]=%f",
                        Double.valueOf(location.getLatitude()), Double.valueOf(location.getLongitude()),
                        Double.valueOf(dialog.airportLocation.getLatitude()), Double.valueOf(dialog.airportLocation.getLongitude())), true, false,
                        false);
            }
        }
    }

    static void requestLocationForRoute(FlightDetailDialog dialog) {
        // The request is tagged with R.id.mapRouteBtn, so onLocationResult opens the route when
        // the fix arrives.
        dialog.requestCurrentLocation(R.id.mapRouteBtn, true);
    }

    static void openFlightLink(FlightDetailDialog dialog, Context context, Ancillary linkProvider, String departureAirport, String flightNumber, String departureDate, String reservationNumber,
            String airline) {
        // Starts a FlightLinkTask with the same values, reordered to match its constructor.
        new FlightLinkTask(dialog, context, linkProvider, reservationNumber, departureAirport, airline, flightNumber, departureDate).execute(new Void[0]);
    }

    static void openScheduleLink(FlightDetailDialog dialog, Context context, Ancillary linkProvider, String arrivalAirport, String departureDate, String departureTime) {
        new ScheduleLinkTask(dialog, context, linkProvider, arrivalAirport, departureDate, departureTime).execute(new Void[0]);
    }

    static void showCheckInButton(FlightDetailDialog dialog, View root, Context context, JSONObject data, String departureDate, String departureRegion, View checkInLayout,
            SimpleDateFormat sdf) {
        // The button needs a check-in link. departureMs stays -1 when the departure string does
        // not parse, and that value still goes to the hour check below.
        String link = AirlineCheckInLinks.getCheckInLink(context, data);
        if (!CommonUtils.isBlank(link)) {
            sdf.setTimeZone(TimeZone.getTimeZone(departureRegion));
            long departureMs = -1;
            try {
                departureMs = sdf.parse(departureDate).getTime();
            } catch (ParseException e) {
                AppUtils.logThrowable(e, false);
            }
            // Seconds until departure are divided down to hours, and the button shows only when
            // that figure is zero or more.
            if (EventIntentService.secondsFromNow(departureMs) / 60 / 60 >= 0) {
                checkInLayout.setVisibility(View.VISIBLE);
                root.findViewById(R.id.flightCheckBtn).setOnClickListener(new TripClickListener(dialog, departureMs, link, data, context));
            }
        }
    }

    static void showManageFlightButton(FlightDetailDialog dialog, View root, Context context, JSONObject data, String departureDate, String departureRegion, View manageFlightLayout,
            SimpleDateFormat sdf) {
        // The manage link is chosen by language as the baggage policy link is: preference locale,
        // then current app language, then "en". The same departure-time check as the check-in
        // button then decides visibility.
        if (data.has("transport_airline_manage_flight_url")) {
            String localeStr = AppPreferences.getInstance(context).locale.getLanguage();
            JSONObject weblinks = data.optJSONObject("transport_airline_manage_flight_url");
            String link = weblinks.optString(localeStr);
            if (CommonUtils.isBlank(link)) {
                link = weblinks.optString(AppState.getState(context).currentLanguage);
            }
            if (CommonUtils.isBlank(link)) {
                link = weblinks.optString("en");
            }
            if (!CommonUtils.isBlank(link)) {
                sdf.setTimeZone(TimeZone.getTimeZone(departureRegion));
                long departureMs = -1;
                try {
                    departureMs = sdf.parse(departureDate).getTime();
                } catch (ParseException e) {
                    AppUtils.logThrowable(e, false);
                }
                if (EventIntentService.secondsFromNow(departureMs) / 60 / 60 >= 0) {
                    manageFlightLayout.setVisibility(View.VISIBLE);
                    TextView btn = (TextView) root.findViewById(R.id.manadgeFlightBtn);
                    TextViewCompat.setAutoSizeTextTypeWithDefaults(btn, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                    btn.setOnClickListener(new TicketClickListener(dialog, link, data, context));
                }
            }
        }
    }

    static void openBaggagePolicy(FlightDetailDialog dialog, String link, JSONObject data, Context context) {
        // The baggage policy page opens through the check-in opener, so the same autofill script
        // and flight id go along with it.
        AppNavigator.openCheckIn(-1, (BaseMtripActivity) dialog.getActivity(), link, CheckInAutofill.buildAutofillScript(data, context), data.optInt("id"),
                false);
    }

    static void showAmenities(FlightDetailDialog dialog, JSONObject data) {
        AmenitiesDialog.showAmenities(dialog.getChildFragmentManager(), data);
    }

    /**
     * Uses the cached last position when there is one; otherwise the location is requested
     * and the route opens in onLocationResult.
     */
    static void openRouteToAirport(FlightDetailDialog dialog) {
        Location location = LocationCache.getInstance().getLastLocation();
        if (location != null) {
            dialog.openMapRoute(location, dialog.airportLocation, dialog.departureAirportCode);
            return;
        }
        dialog.requestCurrentLocation(R.id.mapRouteBtn, true);
    }

    static void editFlight(FlightDetailDialog dialog, JSONObject data) {
        // Reopens the search result dialog with the full flight JSON and its boolean argument set
        // to true.
        FlightSearchResultDialog.showMessage(dialog.getChildFragmentManager(), data.toString(), true);
    }

    static void showDepartureAirport(FlightDetailDialog dialog, JSONObject airport, String status, String gate, String estimatedDate, String date, boolean hasGate,
            JSONObject data, String terminal, int flightId) {
        // The estimated date is preferred over the scheduled one, and departure_gate fills in when
        // there is no estimated gate. isAirportFocused is false here but true in
        // showArrivalAirport, and a null airport does nothing.
        if (airport != null) {
            dialog.showAirportOrMap(airport.optString("iata"), status, gate, CommonUtils.isBlank(estimatedDate) ? date : estimatedDate,
                    hasGate ? gate : data.optString("departure_gate"), terminal, false,
                    new org.mapsforge.core.model.GeoPoint(airport.optDouble("latitude"), airport.optDouble("longitude")),
                    airport.optString("name"), flightId);
        }
    }

    static void showArrivalAirport(FlightDetailDialog dialog, JSONObject airport, String status, String gate, String estimatedDate, String date, boolean hasGate,
            JSONObject data, String terminal, int flightId) {
        if (airport != null) {
            // Works as showDepartureAirport does, but falls back to arrival_gate and sets the
            // airport-focused flag.
            dialog.showAirportOrMap(airport.optString("iata"), status, gate, CommonUtils.isBlank(estimatedDate) ? date : estimatedDate,
                    hasGate ? gate : data.optString("arrival_gate"), terminal, true,
                    new org.mapsforge.core.model.GeoPoint(airport.optDouble("latitude"), airport.optDouble("longitude")),
                    airport.optString("name"), flightId);
        }
    }

    static void showFlightDetails(FlightDetailDialog dialog, int flightId) {
        // Opens transport details for the given id with no extra object, through this dialog's
        // child fragment manager.
        TravelActions.showTransportDetails((BaseMtripActivity) dialog.getActivity(), dialog.getChildFragmentManager(), null, flightId);
    }

    static void openTransportForm(FlightDetailDialog dialog, JSONObject data) {
        try {
            // Uses the activity's fragment manager rather than the child manager, and a failure is
            // only logged.
            TransportFormDialog.show(dialog.getActivity().getSupportFragmentManager(), data.toString());
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
    }

    static void openLumoSite(FlightDetailDialog dialog) {
        WebViewDialogFragment.show(dialog.getChildFragmentManager(), -1, "https://thinklumo.com", true, true, false);
    }

    static void openFlightCheckIn(FlightDetailDialog dialog, long departureMs, String link, JSONObject data, Context context) {
        // More than 24 hours before departure the check-in is not open yet
        if (EventIntentService.secondsFromNow(departureMs) / 60 / 60 > 24) {
            FragmentManager supportFragmentManager = dialog.getActivity().getSupportFragmentManager();
            try {
                // Any earlier too-early dialog under the same tag is removed before a new one is
                // shown, so only one stays on screen. Errors during that removal are ignored.
                FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                Fragment previous = supportFragmentManager.findFragmentByTag("vtwocd");
                if (previous != null) {
                    transaction.remove(previous);
                }
                transaction.commit();
            } catch (Exception e) {
            }
            CheckInTooEarlyDialog tooEarlyDialog = new CheckInTooEarlyDialog();
            tooEarlyDialog.setStyle(STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
            tooEarlyDialog.show(supportFragmentManager, "vtwocd");
            return;
        }
        // Within 24 hours of departure, or after it, the check-in page opens with the autofill
        // script for this flight.
        AppNavigator.openCheckIn(-1, (BaseMtripActivity) dialog.getActivity(), link, CheckInAutofill.buildAutofillScript(data, context), data.optInt("id"), true);
    }

    static void openManageFlight(FlightDetailDialog dialog, String link, JSONObject data, Context context) {
        // Uses the same opener as check-in, but without the 24-hour check.
        AppNavigator.openCheckIn(-1, (BaseMtripActivity) dialog.getActivity(), link, CheckInAutofill.buildAutofillScript(data, context), data.optInt("id"), true);
    }

    /**
     * The flight search and selection callbacks are accepted but have no effect in this dialog.
     */
    @Override
    public final void onFlightSaved() {
    }

    @Override
    protected final boolean isParallaxDisabled() {
        return true;
    }

    @Override
    public final void onFlightSelected(String publicTransport) {
    }

    @Override
    public final boolean canRegisterReceiver() {
        return true;
    }

    @Override
    public final void onSearchDismissed() {
    }
}
