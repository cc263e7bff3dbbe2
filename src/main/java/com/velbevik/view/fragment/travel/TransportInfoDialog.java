/*
 * Shows one transport booking in a full-screen dialog, filling the layout from a JSON string
 * passed as an argument. showTransport creates the dialog, and onViewCreated hands the JSON to
 * bindTransport. bindTransport fills each section in turn: header, cities, departure and arrival
 * details, times, extra info, tags loaded in the background, delete and update actions, directions
 * and a weather child fragment. bindTransport stores departureLocation and departureAirport, which
 * onLocationResult later reads to build a directions link from the device's current position. For
 * trains, the update action re-syncs the voyage and calls bindTransport again on the same view.
 */
package com.velbevik.view.fragment.travel;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ar.gob.buenosaires.baturismo.R;

import com.google.android.flexbox.FlexboxLayout;
import com.velbevik.AppNavigator;
import com.velbevik.action.AppPaths;
import com.velbevik.action.VoyageImporter;
import com.velbevik.api.TransportApi;
import com.velbevik.dao.MapPoiHelper;
import com.velbevik.dao.TripDao;
import com.velbevik.http.HttpResult;
import com.velbevik.model.DestinationQueries;
import com.velbevik.model.TravelTags;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.FontManager;
import com.velbevik.tools.GeoUtils;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.component.BackgroundTask;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.police.WaitingButton;
import com.velbevik.view.fragment.accommodation.AddCarDialog;
import com.velbevik.view.fragment.accommodation.TransportFormFragment;
import com.velbevik.view.fragment.itinerary.VoyageItemViews;
import com.velbevik.view.fragment.weather.TransportWeatherFragment;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class TransportInfoDialog extends BaseTravelFragment {

    /**
     * Any dialog already showing under the same tag is dismissed first, so at most one of these
     * dialogs is open through this entry point. The JSON text is stored under "mess" and read back
     * in onViewCreated; "from_edit" is stored as false.
     */
    public static void showTransport(FragmentManager fm, final String mess) {
        dismissTag(fm, TransportInfoDialog.class.toString());
        TransportInfoDialog dialog = new TransportInfoDialog();
        dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
        Bundle bu = new Bundle();
        bu.putString("mess", mess);
        bu.putBoolean("from_edit", false);
        dialog.setArguments(bu);
        dialog.show(fm, TransportInfoDialog.class.toString());
    }

    /**
     * Always answers true to the base fragment's receiver-registration query.
     */
    @Override
    public final boolean canRegisterReceiver() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.voyage_transport_dialog, container);
    }

    /**
     * Set by bindTransport from the departure airport object or from the top-level departure
     * coordinates. It is read back when a location result for the route button arrives.
     */
    Location departureLocation;
    /**
     * Departure airport name taken from the transport JSON. It serves as the directions target
     * label, and is also one of the two conditions that keep the directions row visible.
     */
    private String departureAirport;

    /**
     * Only results tagged with the route button's id are handled. They open a directions URL from
     * the received current location to the stored departure point and airport name. Other ids are
     * ignored.
     */
    @Override
    public final void onLocationResult(int requestCode, int id, Location location) {
        switch (id) {
            case R.id.mapRouteBtn:
                AppNavigator.openBrowserUrl(MapPoiHelper.buildDirectionsUrl(location, departureLocation,
                                                                            departureAirport),
                        (BaseMtripActivity) getActivity());
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens here rather than in onCreateView, so the view tree exists when
        // bindTransport looks up its children.
        bindTransport(view, getArguments().getString("mess"));
    }

    @Override
    protected final void bindViews(View view) {
        super.bindViews(view);

        // The delete button starts hidden; bindTransport reveals it only when the current user
        // created the transport.
        view.findViewById(R.id.waitingDeleteBtn).setVisibility(View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
            final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Case 12 does nothing beyond the base handling. Case 51 has no break, so it falls into
        // case 5151, and both share the grant check below.
        switch (requestCode) {
            case 12: {
                break;
            }
            case 51: {
            }
            case 5151: {
                // The result must hold at least one entry and the first permission must be
                // granted. Then the current position is requested under the route button id, the
                // same id onLocationResult switches on.
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestCurrentLocation(R.id.mapRouteBtn, true);
                }
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        departureLocation = null;
        departureAirport = null;
    }

    /**
     * Fills every section from the transport JSON. The same method runs again when the train
     * update returns new data, so most sections first reset their views to a known visibility
     * before deciding. Any exception, including invalid JSON text, is caught at the end and only
     * logged. Sections bound before the failure keep their state.
     */
    private void bindTransport(View view, String mess) {
        try {
            final Context context = view.getContext();
            final JSONObject transport = new JSONObject(mess);

            // icon
            String logo = transport.optString("company_logo_small");
            ImageView logoIV = (ImageView) view.findViewById(R.id.hearderTransportLogoIV);

            // The logo is shown only when a URL is present. It is loaded under a name built from a
            // fixed prefix and the URL's lowercased file name, into the app's graphics directory.
            if (!CommonUtils.isBlank(logo)) {
                logoIV.setVisibility(View.VISIBLE);

                ImageLoader.loadFromUrl(
                        "picture_company_logo_img_".concat(CommonUtils.getFileName(logo).toLowerCase()), logo, logoIV,
                        AppPaths.getInstance(context).getGraphicsDir());
            } else {
                logoIV.setVisibility(View.GONE);
            }

            // time f/ arrival
            JSONObject arrJo = transport.optJSONObject("transport_arrival_airport");
            TextView tvArrivalTitle = (TextView) view.findViewById(R.id.codeArrivalTitleTV);
            // Both code views start hidden and are shown if the matching airport object has a
            // non-blank "iata" value. The pair is re-checked further down.
            tvArrivalTitle.setVisibility(View.GONE);
            String iata;
            boolean hasArrivalCode = false;
            // The assignment inside the condition reuses iata for both airports. It only runs when
            // the airport object exists, because of the short-circuit test.
            if (arrJo != null && !CommonUtils.isBlank(iata = arrJo.optString("iata"))) {
                tvArrivalTitle.setVisibility(View.VISIBLE);
                tvArrivalTitle.setText(iata);
                hasArrivalCode = true;
            }

            // time f/ departure
            JSONObject depJo = transport.optJSONObject("transport_departure_airport");
            TextView tvDepTitle = (TextView) view.findViewById(R.id.codeDepartureTitleTV);
            tvDepTitle.setVisibility(View.GONE);
            boolean hasDepCode = false;
            if (depJo != null && !CommonUtils.isBlank(iata = depJo.optString("iata"))) {
                tvDepTitle.setVisibility(View.VISIBLE);
                tvDepTitle.setText(iata);
                hasDepCode = true;
            }

            // header bg
            String transportType = transport.optString("transport_type");

            ImageView transportIV = (ImageView) view.findViewById(R.id.travelHeaderIV);
            // The transport type picks both the header image and a glyph drawn in the app's icon
            // font. The glyph sits on a fixed dark grey background.
            transportIV.setImageResource(TravelGuideUtils.getTransportDrawable(transportType));
            TextView tvMode = (TextView) view.findViewById(R.id.iconTransportMode);
            tvMode.setText(TravelGuideUtils.getTransportIcon(transportType));
            tvMode.setTypeface(FontManager.getMtripFont(context));
            tvMode.setBackgroundColor(AppUtils.getColorValue(context, R.color.darkGreyColor_pressed));

            // f/ arrival
            String departureCity = transport.optString("departure_city"), arrivalCity =
                    transport.optString("arrival_city");
            boolean hasDepCity = !CommonUtils.isBlank(departureCity);
            boolean hasArrCity = !CommonUtils.isBlank(arrivalCity);

            // cities
            TextView tvDepartureCity = (TextView) view.findViewById(R.id.departureTitleTV);
            TextView tvArrivalCity = (TextView) view.findViewById(R.id.arrivalTitleTV);

            // Net effect: each city view shows its own city or an empty string. For example, with
            // only "departure_city" set, the departure view shows it and the arrival view is
            // blanked. Blanking both views matters when the method rebinds.
            if (!hasDepCity || !hasArrCity) {
                if (hasDepCity) {
                    tvDepartureCity.setText(departureCity);
                    tvArrivalCity.setText("");
                } else if (hasArrCity) {
                    tvDepartureCity.setText("");
                    tvArrivalCity.setText(arrivalCity);
                } else {
                    tvArrivalCity.setText("");
                    tvDepartureCity.setText("");
                }
            } else {
                tvDepartureCity.setText(departureCity);
                tvArrivalCity.setText(arrivalCity);
            }

            // Overrides the earlier per-airport visibility: codes appear only as a pair. If only
            // the departure has a code, both code views are hidden.
            if (hasArrivalCode && hasDepCode) {
                tvArrivalTitle.setVisibility(View.VISIBLE);
                tvDepTitle.setVisibility(View.VISIBLE);
            } else {
                tvArrivalTitle.setVisibility(View.GONE);
                tvDepTitle.setVisibility(View.GONE);
            }

            // d/ number + t/ company
            String company = transport.optString("airline_company");
            boolean hasCompany = !CommonUtils.isBlank(company);
            String number = transport.optString("transport_number");
            boolean hasNumber = !CommonUtils.isBlank(number);

            TextView tvNumber = (TextView) view.findViewById(R.id.transporNumberValueTV);
            tvNumber.setVisibility(View.VISIBLE);
            TextView tvCompany = (TextView) view.findViewById(R.id.companyValueTV);
            tvCompany.setVisibility(View.VISIBLE);
            View compAndNumLL = view.findViewById(R.id.compNumberTL);
            compAndNumLL.setVisibility(View.VISIBLE);

            // Four cases: both values show both views, neither hides the whole row, and one alone
            // hides the other's view. The views are set visible just above, so a rebind starts
            // from all visible.
            if (hasCompany && hasNumber) {
                tvNumber.setText(number);
                tvCompany.setText(company);
            } else if (CommonUtils.isBlank(company) && CommonUtils.isBlank(number)) {
                // hide the whole row
                compAndNumLL.setVisibility(View.GONE);
            } else if (hasCompany) {
                tvNumber.setVisibility(View.GONE);
                tvCompany.setText(company);
            } else if (hasNumber) {
                tvCompany.setVisibility(View.GONE);
                tvNumber.setText(number);
            }

            departureAirport = transport.optString("departure_airport");
            boolean hasDepartureAirport = !CommonUtils.isBlank(departureAirport);
            String departureAddress = transport.optString("departure_address");
            // Either a terminal or an address counts as departure info. Only the address text is
            // shown later, though.
            boolean hasDepartureInfo = !CommonUtils.isBlank(transport.optString("departure_terminal")) || !CommonUtils.isBlank(
                    departureAddress);
            CommonUtils.isBlank(transport.optString("departure"));
            // only for train
            String estimatedDeparture = transport.optString("estimated_departure");
            // A departure estimate marks a delayed schedule. It changes how both the departure and
            // the arrival times are laid out.
            boolean hasEstimatedDeparture = !CommonUtils.isBlank(estimatedDeparture);

            // Date and time formats follow the device's default locale, long date and short time.
            DateFormat df = DateFormat.getDateInstance(DateFormat.LONG);
            DateFormat tf = DateFormat.getTimeInstance(DateFormat.SHORT);

            // -1 marks a time that was not parsed. Later checks test for values greater than zero,
            // so an unparsed time never produces a day offset.
            long depTime = -1, estimatedDepTime = -1, estimatedArrTime = -1, arrTime = -1;
            SimpleDateFormat dtf = null;
            boolean hasDepartureTime = false;
            // The comparison ignores case, so "train" or "TRAIN" also enable the train-only update
            // button and disclaimer.
            boolean isTrain = "Train".equalsIgnoreCase(transportType);
            try {
                // The pattern has no zone field, so stamps are read in the device's default time
                // zone. A missing or malformed "departure" throws ParseException, which skips the
                // rest of this block and leaves hasDepartureTime false.
                dtf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                depTime = dtf.parse(transport.optString("departure")).getTime();

                TextView tv = (TextView) view.findViewById(R.id.dateDepartureTV);
                tv.setText(df.format(depTime));

                tv = (TextView) view.findViewById(R.id.timeDepartureTV);
                TextView tvStrTime = (TextView) view.findViewById(R.id.scheduledTimeDepartureTV);
                // Both time views are hidden before the flag check, so a rebind without a time
                // clears earlier output.
                tv.setVisibility(View.GONE);
                tvStrTime.setVisibility(View.GONE);

                boolean hasHour = transport.optBoolean("departure_has_time");
                // A departure time is shown only when the transport carries an explicit time flag.
                if (hasHour && depTime > 0) {
                    hasDepartureTime = true;
                    // only for train
                    if (hasEstimatedDeparture) {
                        tv.setVisibility(View.VISIBLE);
                        tvStrTime.setVisibility(View.VISIBLE);
                        estimatedDepTime = dtf.parse(estimatedDeparture).getTime();
                        tv.setText(tf.format(estimatedDepTime));
                        tvStrTime.setText(getString(R.string.was_STRING, tf.format(depTime)));
                    } else {
                        tv.setVisibility(View.VISIBLE);
                        tv.setText(tf.format(depTime));
                    }
                }

            } catch (ParseException e) {
                AppUtils.logThrowable(e, false);
            }

            // The provider name only labels the Location object; coordinates come from the JSON.
            // -500 lies outside the real ranges of ±90 latitude and ±180 longitude, and it is the
            // value used when a coordinate key is missing.
            departureLocation = new Location(LocationManager.NETWORK_PROVIDER);
            double latD, lonD;
            // The airport object wins whenever it exists, even if it lacks coordinates. The
            // top-level departure_lat and departure_lng are used only without it.
            if (depJo != null) {
                latD = depJo.optDouble("latitude", -500);
                lonD = depJo.optDouble("longitude", -500);
            } else {
                latD = transport.optDouble("departure_lat",  -500);
                lonD = transport.optDouble("departure_lng",  -500);
            }
            departureLocation.setLongitude(lonD);
            departureLocation.setLatitude(latD);
            boolean hasLocation = GeoUtils.isValidLocation(departureLocation);

            // abort or skip this section
            TextView tv = (TextView) view.findViewById(R.id.departureTerminalNumberTV);
            tv.setVisibility(View.VISIBLE);
            View ll = view.findViewById(R.id.depInfoLL);
            View tvTitle = view.findViewById(R.id.depInfoTitle);
            ll.setVisibility(View.VISIBLE);
            tvTitle.setVisibility(View.VISIBLE);

            // With no airport, no terminal or address, and no departure time, the section is
            // dropped unless a departure city exists. In that case the city fills the name view
            // and the terminal view is hidden.
            if (!hasDepartureAirport && !hasDepartureInfo && !hasDepartureTime) {
                if (CommonUtils.isBlank(departureCity)) {
                    ll.setVisibility(View.GONE);
                    tvTitle.setVisibility(View.GONE);
                } else {
                    TextView tvCity = (TextView) view.findViewById(R.id.departureCityNameTV);
                    tvCity.setText(departureCity);
                    tv.setVisibility(View.GONE);
                }
            } else {
                if (hasDepartureAirport) {
                    tv = (TextView) view.findViewById(R.id.departureCityNameTV);
                    tv.setText(departureAirport);
                } else {
                    view.findViewById(R.id.departureCityNameTV).setVisibility(View.GONE);
                }
                // The address is shown only when it adds something. With airport "Central Station"
                // and address "central station", the case-insensitive match hides the terminal
                // view.
                if (hasDepartureInfo && (!hasDepartureAirport || !departureAirport.equalsIgnoreCase(departureAddress))) {
                    tv = (TextView) view.findViewById(R.id.departureTerminalNumberTV);
                    tv.setText(departureAddress);
                } else {
                    view.findViewById(R.id.departureTerminalNumberTV).setVisibility(View.GONE);
                }
            }

            // arrival //
            boolean hasArrivalTime = !CommonUtils.isBlank(transport.optString("arrival")),
                    hasEstimatedArrival = !CommonUtils.isBlank(transport.optString("estimated_arrival"));

            boolean hasArrivalTimeDisplayed = false;

            try {
                TextView tvArrivalDayNb = (TextView) view.findViewById(R.id.timeArrivalDayNumberTV);
                TextView tvArrivalTime = (TextView) view.findViewById(R.id.timeArrivalTV);
                TextView scheduledArrivalTime = (TextView) view.findViewById(R.id.scheduledTimeArrivalTV);
                scheduledArrivalTime.setVisibility(View.GONE);
                TextView tvStrArrivalDayNb = (TextView) view.findViewById(R.id.scheduledTimeArrivalDayNumberTV);
                tvArrivalTime.setVisibility(View.GONE);
                tvArrivalDayNb.setVisibility(View.GONE);
                tvStrArrivalDayNb.setVisibility(View.GONE);

                // Parsing is tried when an arrival string exists or the arrival time flag is set.
                // If the flag is set but the string is empty, parse throws and the catch below
                // leaves every arrival time view hidden.
                if (hasArrivalTime || transport.optBoolean("arrival_has_time")) {
                    if (dtf == null) {
                        dtf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    }

                    arrTime = dtf.parse(transport.optString("arrival")).getTime();
                }

                boolean hasHour = transport.optBoolean("arrival_has_time");

                // Times show only when the arrival carries the time flag and parsed to a positive
                // stamp, the same rule as departure.
                if (hasHour && arrTime > 0) {
                    if (hasEstimatedArrival) {
                        estimatedArrTime = dtf.parse(transport.optString("estimated_arrival")).getTime();

                        tvArrivalTime.setVisibility(View.VISIBLE);
                        tvArrivalTime.setText(tf.format(estimatedArrTime));

                        int dayDiff = 0;

                        // This offset is computed only when both estimates are known.
                        if (estimatedDepTime > 0 && estimatedArrTime > 0) {
                            dayDiff = (int) CommonUtils.daysDifference(CommonUtils.startOfDay(estimatedDepTime),
                                    CommonUtils.startOfDay(estimatedArrTime));
                        }

                        // A zero difference shows no marker, so same-day trips have no day label.
                        if (dayDiff != 0) {
                            tvArrivalDayNb.setVisibility(View.VISIBLE);
                            tvArrivalDayNb.setText(dayDiff > 0 ? "(+" + dayDiff + ")" : "(" + dayDiff + ")");
                        }

                        // only for train
                        scheduledArrivalTime.setVisibility(View.VISIBLE);

                        // The scheduled offset is computed the same way, from the scheduled
                        // stamps. estimatedDepTime stays -1 when departure had no estimate, which
                        // keeps the estimated offset at zero.
                        dayDiff = 0;
                        if (depTime > 0 && arrTime > 0) {
                            dayDiff = (int) CommonUtils.daysDifference(CommonUtils.startOfDay(depTime),
                                    CommonUtils.startOfDay(arrTime));
                        }

                        // With a scheduled day change, the "was" wording wraps the day marker and
                        // the plain scheduled time goes in its own view. Otherwise the "was"
                        // wording wraps the scheduled time.
                        if (dayDiff != 0) {
                            tvStrArrivalDayNb.setVisibility(View.VISIBLE);
                            tvStrArrivalDayNb.setText(
                                    getString(R.string.was_STRING, dayDiff > 0 ? "(+" + dayDiff + ")" : "(" + dayDiff + ")"));
                            scheduledArrivalTime.setText(tf.format(arrTime));
                        } else {
                            scheduledArrivalTime.setText(getString(R.string.was_STRING, tf.format(arrTime)));
                        }

                    } else {
                        tvArrivalTime.setVisibility(View.VISIBLE);
                        tvArrivalTime.setText(tf.format(arrTime));

                        // Without an estimate, the offset uses the scheduled departure only when
                        // it parsed. Otherwise it is zero and no marker appears.
                        int dayDiff = depTime > 0 ? (int) CommonUtils.daysDifference(CommonUtils.startOfDay(depTime),
                                CommonUtils.startOfDay(arrTime)) : 0;

                        if (dayDiff != 0) {
                            tvArrivalDayNb.setVisibility(View.VISIBLE);
                            tvArrivalDayNb.setText(dayDiff > 0 ? "(+" + dayDiff + ")" : "(" + dayDiff + ")");
                        }
                    }
                    // Only reached after the arrival time was placed, so the arrival section below
                    // is kept when a time is shown even without an airport or address.
                    hasArrivalTimeDisplayed = true;
                }
            } catch (ParseException e) {
                // arrival time stays hidden
            }

            String arrivalAirportCode = transport.optString("arrival_airport");
            String arrivalAddress = transport.optString("arrival_address");
            boolean hasArrivalAirport = !CommonUtils.isBlank(arrivalAirportCode);
            boolean hasArrivalInfo = !CommonUtils.isBlank(transport.optString("arrival_terminal")) || !CommonUtils.isBlank(
                    arrivalAddress);

            TextView tvArrivalCityCode = (TextView) view.findViewById(R.id.arrivalCityNameTV);
            TextView tvArrivalTerminal = (TextView) view.findViewById(R.id.arrivalTerminalNumberTV);
            tvArrivalCityCode.setVisibility(View.VISIBLE);

            tvArrivalTerminal.setVisibility(View.VISIBLE);
            View arrivalLayout = view.findViewById(R.id.arrInfoLL);
            View arrialInfoTitle = view.findViewById(R.id.arrivalInfoTitle);

            arrivalLayout.setVisibility(View.VISIBLE);
            arrialInfoTitle.setVisibility(View.VISIBLE);

            // Mirrors the departure section. The arrival city is the fallback text, and the
            // section disappears when nothing at all is known about arrival.
            if (!hasArrivalAirport && !hasArrivalInfo && !hasArrivalTimeDisplayed) {
                if (CommonUtils.isBlank(arrivalCity)) {
                    arrivalLayout.setVisibility(View.GONE);
                    arrialInfoTitle.setVisibility(View.GONE);
                } else {
                    tvArrivalCityCode.setText(arrivalCity);
                    tvArrivalTerminal.setVisibility(View.GONE);
                }
            } else {
                if (hasArrivalAirport) {
                    tvArrivalCityCode.setText(arrivalAirportCode);
                } else {
                    tvArrivalCityCode.setVisibility(View.GONE);
                }
                // The same rule as departure: the address is shown only if it differs, ignoring
                // case, from the arrival airport name.
                if (hasArrivalInfo && (!hasArrivalAirport || !arrivalAirportCode.equalsIgnoreCase(arrivalAddress))) {
                    tvArrivalTerminal.setText(arrivalAddress);
                } else {
                    tvArrivalTerminal.setVisibility(View.GONE);
                }
            }

            // -- Class + Seat
            View classLL = view.findViewById(R.id.classLL);
            View seatLL = view.findViewById(R.id.seatLL);
            boolean hasClass = false;
            boolean hasSeat = false;
            classLL.setVisibility(View.GONE);
            seatLL.setVisibility(View.GONE);
            // Class and seat come only from a non-empty "user_infos" object. Each row is shown on
            // its own when its value is not blank.
            if (transport.has("user_infos")) {
                JSONObject jsUInfos = transport.optJSONObject("user_infos");
                if (jsUInfos != null && jsUInfos.length() > 0) {
                    String clSt = jsUInfos.optString("transport_class");
                    String seatSt = jsUInfos.optString("seat_number");
                    hasClass = !CommonUtils.isBlank(clSt);
                    hasSeat = !CommonUtils.isBlank(seatSt);
                    if (hasSeat) {
                        seatLL.setVisibility(View.VISIBLE);
                        tv = (TextView) view.findViewById(R.id.seatRefTV);
                        tv.setText(seatSt);
                    }
                    if (hasClass) {
                        classLL.setVisibility(View.VISIBLE);
                        tv = (TextView) view.findViewById(R.id.classRefTV);
                        tv.setText(clSt);
                    }
                }
            }

            // duration
            View flightDurationLL = view.findViewById(R.id.flightDurationLL);
            flightDurationLL.setVisibility(View.GONE);
            // The duration is in seconds. 5400 seconds becomes 5,400,000 ms before formatting.
            long seconds = transport.optLong("transport_duration");
            boolean hasDuration = false;
            // The duration row appears only when the two time flags agree, both set or both unset.
            // A trip with a departure time but no arrival time hides it.
            if (seconds > 0 && ((transport.optBoolean("departure_has_time") && transport.optBoolean("arrival_has_time")
                                        || (!transport.optBoolean("departure_has_time") && !transport.optBoolean(
                    "arrival_has_time"))))) {
                tv = (TextView) view.findViewById(R.id.flightDurationRefTV);
                tv.setText(AppUtils.formatPeriodShort(context, seconds * 1000));
                flightDurationLL.setVisibility(View.VISIBLE);
                hasDuration = true;
            }

            // The base class fills the comments area and reports whether anything was shown. The
            // result feeds the decision on the additional info block.
            boolean hasComments = bindComments(view, transport);

            // -- reservation number
            String reservationNbr = transport.optString("reservation_reference");
            // A non-blank reservation reference in "user_infos" replaces the top-level one.
            // Otherwise the top-level value, possibly empty, is kept.
            if (transport.has("user_infos") && transport.optJSONObject("user_infos") != null
                    && transport.optJSONObject("user_infos").length() > 0 && !CommonUtils.isBlank(
                    transport.optJSONObject("user_infos").optString("reservation_reference"))) {
                reservationNbr = transport.optJSONObject("user_infos").optString("reservation_reference");
            }
            boolean hasReservation = !CommonUtils.isBlank(reservationNbr);
            View reservationLL = view.findViewById(R.id.reservationLL);
            if (hasReservation) {
                reservationLL.setVisibility(View.VISIBLE);
                TextView reservationTV = (TextView) view.findViewById(R.id.reservationRefTV);
                reservationTV.setText(reservationNbr);
            } else {
                reservationLL.setVisibility(View.GONE);
            }

            // -- transport craft
            String craft = transport.optString("transport_craft");
            boolean hasCraft = !CommonUtils.isBlank(craft);
            View transportCraft = view.findViewById(R.id.transportCraftLL);
            if (hasCraft) {
                transportCraft.setVisibility(View.VISIBLE);
                TextView transportCraftTV = (TextView) view.findViewById(R.id.transportCraftRefTV);
                transportCraftTV.setText(craft);
            } else {
                transportCraft.setVisibility(View.GONE);
            }

            // These copies exist so the anonymous task can capture them. The decision on the
            // additional info block waits for the tags, which are only known once the background
            // load ends.
            final boolean fHasReservation = hasReservation;
            final boolean fHasDuration = hasDuration;
            final boolean fHasSeat = hasSeat;
            final boolean fHasClass = hasClass;
            final boolean fHasComments = hasComments;

            // -- tags
            BackgroundTask tt = new BackgroundTask() {
                @Override
                protected final Object doInBackground() {
                    String tagString = null;
                    try {
                        tagString = TravelTags.loadTagNames(TripDao.getInstance(getContext()),
                                transport.optJSONArray("tags"));
                    } catch (Exception e) {
                        AppUtils.logThrowable(e, false);
                    }
                    return tagString;
                }

                @Override
                protected final void onPostExecute(Object result) {
                    String tagsString = (String) result;
                    super.onPostExecute(tagsString);

                    // The fragment may have gone away while the load ran, so views are touched
                    // only if it is still available.
                    if (isUnavailable()) {
                        return;
                    }

                    VoyageItemViews.addTags((FlexboxLayout) view.findViewById(R.id.tagFL), tagsString);

                    boolean hasTags = !CommonUtils.isBlank(tagsString);

                    // The whole additional info block hides only when none of the seven extras
                    // exist: reservation, comments, tags, duration, craft, class or seat.
                    if (!fHasReservation && !fHasComments && !hasTags && !fHasDuration && !hasCraft && !fHasClass
                            && !fHasSeat) {
                        view.findViewById(R.id.additionalInfoLL).setVisibility(View.GONE);
                    } else {
                        view.findViewById(R.id.additionalInfoLL).setVisibility(View.VISIBLE);
                    }
                }
            };

            tt.execute(new Void[0]);

            // -- Delete action
            WaitingButton deleteBtn = (WaitingButton) view.findViewById(R.id.waitingDeleteBtn);
            deleteBtn.setVisibility(View.GONE);
            // The has check matters because optInt returns 0 for a missing key, which could
            // otherwise match a stored user id of 0. Only the creator sees edit and delete.
            if (transport.has("hk_and_creator_id") && transport.optInt("hk_and_creator_id")
                    == AppPreferences.getInstance(context).loadUserData(context).userId) {
                editButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                deleteBtn.setVisibility(View.VISIBLE);

                // The edit listener gets this dialog, the transport type and the JSON so it can
                // open the edit form for this transport.
                editButton.setOnClickListener(new ReservationLinkClickListener(this, transportType, transport));

                deleteBtn.setWaitingTask(new WaitingButton.WaitingTask() {
                    @Override
                    public void onBeforeTask() {
                        // The delete button stays disabled while the call runs. isSuccessful
                        // re-enables it on failure.
                        deleteButton.setEnabled(false);
                    }

                    @Override
                    public boolean canStart() {
                        return true;
                    }

                    @Override
                    public Object computeResult() {
                        Object result = null;
                        try {
                            int voyageId = transport.optInt("voyage_id");
                            // A non-null result from the delete call triggers a resync of the
                            // whole voyage, so the local data drops the transport. Failures are
                            // only logged, and the task returns the delete call's result.
                            result = TransportApi.deleteTransport(context, voyageId,
                                    transport.optInt("id"));

                            if (result != null) {
                                // sync this voyage
                                VoyageImporter.syncVoyageById(voyageId, (BaseMtripActivity) getActivity());
                            }
                        } catch (Exception e) {
                            AppUtils.logThrowable(e, true);
                        }
                        return result;
                    }

                    // Returning false in every branch leaves the waiting button to its failure
                    // path. The dialog itself is dismissed here after the parent is notified.
                    @Override
                    public boolean isSuccessful(Object result) {
                        // If the fragment is no longer available, nothing is touched and the task
                        // reports failure.
                        if (isUnavailable()) {
                            return false;
                        }

                        // Offline or refused, the delete call still returns a result, only not a successful one.
                        if (result == null || !((HttpResult<?>) result).isSuccess()) {
                            deleteButton.setEnabled(true);
                            return false;
                        }

                        deleteButton.setEnabled(false);

                        // The parent fragment is preferred as the listener. The activity is told
                        // only when the parent is not a form callback, so at most one of them gets
                        // onDeleted.
                        if (getParentFragment() instanceof TransportFormFragment.FormCallback) {
                            TransportFormFragment.FormCallback f = (TransportFormFragment.FormCallback) getParentFragment();
                            transport.optString("transport_type");
                            f.onDeleted();
                        } else if (getActivity() instanceof TransportFormFragment.FormCallback) {
                            TransportFormFragment.FormCallback f = (TransportFormFragment.FormCallback) getActivity();
                            transport.optString("transport_type");
                            f.onDeleted();
                        }

                        // hide this dialog
                        dismiss();
                        return false;
                    }
                });
            }

            //  -- Uber RB button
            View rb = view.findViewById(R.id.uberRB);
            // The ride button starts hidden. Only the background task below may reveal it, and
            // only when a non-blank API key string is configured.
            rb.setVisibility(View.GONE);

            // Directions need either valid departure coordinates or an airport name. With neither,
            // the whole directions row is hidden.
            if (!hasLocation && CommonUtils.isBlank(departureAirport)) {
                view.findViewById(R.id.directionLL).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.directionLL).setVisibility(View.VISIBLE);

                String apiKey = getString(R.string.uber_api_key);
                if (!CommonUtils.isBlank(apiKey)) {
                    new LinkVisibilityTask(this, rb, apiKey, depJo).execute(new Void[0]);
                }

                // The route button's listener ends up in the location request whose result is
                // handled in onLocationResult.
                view.findViewById(R.id.mapRouteBtn).setOnClickListener(
                        new ReservationDismissClickListener(this));
            }

            // -- open weather fragment
            boolean hasWeatherFragment = true;

            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            try {
                double lat, lon;
                // Arrival coordinates follow the same rule as departure. The airport object wins
                // when present, and -500 is used for any missing key.
                if (arrJo != null) {
                    lat = arrJo.optDouble("latitude", -500);
                    lon = arrJo.optDouble("longitude", -500);
                } else {
                    lat = transport.optDouble("arrival_lat",  -500);
                    lon = transport.optDouble("arrival_lng",  -500);
                }
                TransportWeatherFragment fragment = (TransportWeatherFragment) getChildFragmentManager().findFragmentByTag(
                        TransportWeatherFragment.class.toString());

                // A weather view is worth showing when the coordinates are valid or an arrival
                // city name exists for a lookup by name.
                hasWeatherFragment =
                        GeoUtils.isValidCoordinate(lat, lon) || !CommonUtils.isBlank(arrivalCity);

                // Three outcomes: add a new child fragment, reload the existing one for the new
                // place, or remove it when nothing is known. The reload branch covers a rebind
                // after a train update. With no fragment and no location, the transaction is left
                // uncommitted.
                if (fragment == null && hasWeatherFragment) {
                    fragment = TransportWeatherFragment.newInstance(arrivalCity, lat, lon);
                    ft.add(R.id.fragment_container_weather, fragment, TransportWeatherFragment.class.toString());
                    ft.commit();
                } else if (fragment != null) {
                    if (hasWeatherFragment) {
                        // reload weather for this location
                        fragment.loadWeatherAt(arrivalCity, lat, lon);
                    } else {
                        ft.remove(fragment);
                        ft.commit();
                    }
                }

            } catch (Exception e) {
                AppUtils.logThrowable(e, false);
            }

            // share button //
            // hide it
            view.findViewById(R.id.shareBtn).setVisibility(View.GONE);
            
            // -- update button (only for train) //
            WaitingButton updateBtn = (WaitingButton) view.findViewById(R.id.waitingUpdateBtn);

            if (isTrain) {
                updateBtn.setVisibility(View.VISIBLE);
                final View updateButton = view.findViewById(R.id.updateBtn);
                // The update button follows the same task sequence as the delete button. The work
                // re-syncs the voyage, then reads this transport's fresh JSON text back from local
                // data.
                updateBtn.setWaitingTask(new WaitingButton.WaitingTask() {
                    @Override
                    public void onBeforeTask() {
                        updateButton.setEnabled(false);
                    }

                    @Override
                    public boolean canStart() {
                        return true;
                    }

                    @Override
                    public Object computeResult() {
                        // A failure in sync or lookup is logged and yields null, which
                        // isSuccessful treats as no new data.
                        return syncAndLoadVisits();
                    }

                    private String syncAndLoadVisits() {
                        try {
                            VoyageImporter.syncVoyageById(transport.optInt("voyage_id"),
                                    (BaseMtripActivity) getActivity());
                            // load voyage visits
                            return DestinationQueries.getVisitsByIdmtrip(TripDao.getInstance(getContext()),
                                    transport.optInt("id"));
                        } catch (Exception e) {
                            AppUtils.logThrowable(e, true);
                        }
                        return null;
                    }

                    @Override
                    public boolean isSuccessful(Object result) {
                        final String mess = (String) result;

                        if (!isUnavailable()) {
                            // Only non-blank JSON text re-enables the button and rebinds. The
                            // rebind happens on the current view, so every section is recomputed
                            // from the new data.
                            if (!CommonUtils.isBlank(mess)) {

                                updateButton.setEnabled(true);

                                bindTransport(getView(), mess);

                                // notify parent it was updated
                                if (!isUnavailable()) {
                                    if (getParentFragment() instanceof TransportFormFragment.FormCallback) {
                                        ((TransportFormFragment.FormCallback) getParentFragment()).onUpdated();
                                    } else if (getActivity() instanceof TransportFormFragment.FormCallback) {
                                        ((TransportFormFragment.FormCallback) getActivity()).onUpdated();
                                    }
                                }
                            }
                        }
                        // Always false, so the waiting button never enters its success path. The
                        // refreshed content comes from the rebind above.
                        return false;
                    }
                });
            } else {
                updateBtn.setVisibility(View.GONE);
            }

            // -- disclamer text : (only for train) //
            if (isTrain) {
                // The disclaimer appears for train transports only, the same test that shows the
                // update button.
                view.findViewById(R.id.disclamerTV).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.disclamerTV).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
    }

    /**
     * Opens the add/edit dialog on this dialog's child fragment manager, passing mode 1, the
     * transport type and the transport serialized back to JSON text.
     */
    static void openEditForm(TransportInfoDialog dialog, String transportType, JSONObject transport) {
        AddCarDialog.showAddDialog(dialog.getChildFragmentManager(), 1, transportType, transport.toString());
    }

    /**
     * Asks the base fragment for the current position under the route button id. The answer
     * arrives in onLocationResult, which opens the directions link.
     */
    static void requestLocationForRoute(TransportInfoDialog dialog) {
        dialog.requestCurrentLocation(R.id.mapRouteBtn, true);
    }
}
