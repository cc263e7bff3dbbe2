/*
 * Shows one transport booking in a full-screen dialog, built from a JSON string placed in the
 * arguments by newInstance. onViewCreated binds each section (header, company and number,
 * departure, arrival, class, duration, reservation, craft) and hides any section whose fields are
 * blank. It then hands the resulting visibility flags to a TagsLoadTask, which hides the
 * additional-info block if tags also turn out empty. The departure coordinates and airport name
 * are kept in fields for the ride and map-route listeners and for onLocationResult, and onDestroy
 * clears both. A map-route tap goes through requestCurrentLocation; the answer comes back in
 * onLocationResult, or the request is repeated after a permission grant.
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

import com.velbevik.AppNavigator;
import com.velbevik.action.AppPaths;
import com.velbevik.dao.MapPoiHelper;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.FontManager;
import com.velbevik.tools.GeoUtils;
import com.velbevik.tools.TravelGuideUtils;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.component.ImageLoader;
import com.velbevik.view.component.police.WaitingButton;
import com.velbevik.view.fragment.weather.TransportWeatherFragment;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class TransportDetailDialog extends BaseTravelFragment {

    /**
     * Set in onViewCreated from "departure_airport". It is used as the text fallback for
     * directions and enables the direction buttons when no valid coordinates exist.
     */
    private String departureAirport;
    /**
     * Package-private so RouteUberClickListener can read it. It holds the departure coordinates,
     * or -500 for both when the booking has none, and is null after onDestroy.
     */
    Location location;

    /**
     * Creates, configures and immediately shows the dialog under its class-name tag. The argument
     * "mess" carries the transport JSON, and "from_edit" is always false from here.
     */
    public static TransportDetailDialog newInstance(
            FragmentManager fm, String transportInfos
    ) {
        // Uses the same tag string as the show call below, so it targets a previously shown
        // instance of this dialog.
        dismissTag(fm, TransportDetailDialog.class.toString());
        TransportDetailDialog ret = new TransportDetailDialog();
        ret.setStyle(DialogFragment.STYLE_NORMAL, R.style.Theme_Mtrip_Dialog_FullScreen);
        Bundle args = new Bundle();
        args.putString("mess", transportInfos);
        args.putBoolean("from_edit", false);
        ret.setArguments(args);
        ret.show(fm, TransportDetailDialog.class.toString());
        return ret;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        return inflater.inflate(
                R.layout.voyage_transport_car_dialog, container
        );
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Any exception in this block, such as invalid JSON or a missing view, is logged and stops
        // the remaining binding, leaving the dialog partly filled.
        try {
            String message = getArguments().getString("mess");
            // Throws a JSONException, caught below, when the argument is not a JSON object.
            JSONObject jo = new JSONObject(message);

            String url = jo.optString("company_logo_small");
            Context ctx = v.getContext();
            if (!CommonUtils.isBlank(url)) {
                // The cache key is the fixed prefix plus the URL's file name in lower case, so the
                // key does not depend on the letter case of that name.
                final String cacheKey = "picture_company_logo_img_".concat(CommonUtils.getFileName(url).toLowerCase());
                ImageLoader.loadFromUrl(cacheKey, url, (ImageView) v.findViewById(R.id.hearderTransportLogoIV), AppPaths.getInstance(ctx).getGraphicsDir());
            } else {
                v.findViewById(R.id.hearderTransportLogoIV).setVisibility(View.GONE);
            }
            String transportType = jo.optString("transport_type");
            final TextView departureTitle = v.findViewById(R.id.departureTitleHeaderTV);
            final TextView arrivalTitle = v.findViewById(R.id.arrivalTitleHeaderTV);
            // The header labels are pick-up and drop-off whatever the transport type.
            departureTitle.setText(R.string.Pick_up);
            arrivalTitle.setText(R.string.Drop_off);

            ImageView hearderTransportImage = v.findViewById(R.id.travelHeaderIV);
            hearderTransportImage.setImageResource(TravelGuideUtils.getTransportDrawable(transportType));

            final TextView transportModeTV = v.findViewById(R.id.iconTransportMode);
            transportModeTV.setText(TravelGuideUtils.getTransportIcon(transportType));
            transportModeTV.setTypeface(FontManager.getMtripFont(ctx));
            transportModeTV.setBackgroundColor(AppUtils.getColorValue(ctx, R.color.darkGreyColor_pressed));

            String departureCity = jo.optString("departure_city");
            String arrivalCity = jo.optString("arrival_city");
            boolean hasDepartureCity = !CommonUtils.isBlank(departureCity);
            boolean hasArrivalCity = !CommonUtils.isBlank(arrivalCity);
            final TextView departureCityTitleTV = v.findViewById(R.id.departureTitleTV);
            final TextView arrivalCityTitleTV = v.findViewById(R.id.arrivalTitleTV);
            // There are four cases. With both cities set, they become the titles, and the separate
            // arrival info and mode icon are hidden. With one city set, the other title is
            // blanked. With neither, both titles are blanked and the same two views are hidden.
            if (hasDepartureCity && hasArrivalCity) {
                departureCityTitleTV.setText(departureCity);
                arrivalCityTitleTV.setText(arrivalCity);
                v.findViewById(R.id.arrivalInfoLL).setVisibility(View.GONE);
                transportModeTV.setVisibility(View.GONE);
            } else if (hasDepartureCity) {
                departureCityTitleTV.setText(departureCity);
                arrivalCityTitleTV.setText("");
            } else if (hasArrivalCity) {
                departureCityTitleTV.setText("");
                arrivalCityTitleTV.setText(arrivalCity);
            } else {
                arrivalCityTitleTV.setText("");
                departureCityTitleTV.setText("");
                v.findViewById(R.id.arrivalInfoLL).setVisibility(View.GONE);
                transportModeTV.setVisibility(View.GONE);
            }

            String airlineCompany = jo.optString("airline_company");
            boolean hasAirlineCompany = !CommonUtils.isBlank(airlineCompany);
            String transportNumber = jo.optString("transport_number");
            boolean hasTransportNumber = !CommonUtils.isBlank(transportNumber);

            final TextView tn = v.findViewById(R.id.transporNumberValueTV);
            // With both company and number, both are shown. With neither, the whole row is hidden.
            // With only one, the other's view is hidden.
            if (hasAirlineCompany && hasTransportNumber) {
                tn.setText(transportNumber);
                ((TextView) v.findViewById(R.id.companyValueTV)).setText(airlineCompany);
            } else if (CommonUtils.isBlank(airlineCompany) && CommonUtils.isBlank(transportNumber)) {
                v.findViewById(R.id.compNumberTL).setVisibility(View.GONE);
            } else if (hasAirlineCompany) {
                tn.setVisibility(View.GONE);
                ((TextView) v.findViewById(R.id.companyValueTV)).setText(airlineCompany);
            } else if (hasTransportNumber) {
                final View cp = v.findViewById(R.id.companyValueTV);
                cp.setVisibility(View.GONE);
                tn.setText(transportNumber);
            }

            // Stored in the field as well as used here, because later clicks and location results
            // read it.
            departureAirport = jo.optString("departure_airport");
            boolean hasDepartureAirport = !CommonUtils.isBlank(departureAirport);
            String departureAddress = jo.optString("departure_address");
            String departureTerminal = jo.optString("departure_terminal");
            // A departure location exists when either the terminal or the address is non-blank.
            boolean hasDepartureLocation = !CommonUtils.isBlank(departureTerminal)
                    || !CommonUtils.isBlank(departureAddress);

            final String depTime = jo.optString("departure");
            boolean hasDepartureTime = !CommonUtils.isBlank(depTime);
            // These formats follow the device's default locale.
            final DateFormat df = DateFormat.getDateInstance(DateFormat.LONG);
            final DateFormat time = DateFormat.getTimeInstance(DateFormat.SHORT);
            // -1 marks a departure that was not parsed. Later checks use >= 1, so both -1 and 0
            // count as absent.
            long departureTs = -1;
            SimpleDateFormat sdf = null;
            try {
                // The pattern has no time zone, so the value is read in the device's zone. A blank
                // "departure" makes parse throw a ParseException, which clears hasDepartureTime
                // and skips the date and time texts.
                sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                departureTs = sdf.parse(depTime).getTime();
                final TextView selectedDeparture = v.findViewById(R.id.dateDepartureTV);
                selectedDeparture.setText(df.format(departureTs));

                final TextView selectedTimeDeparture = v.findViewById(R.id.timeDepartureTV);
                // Without "departure_has_time", only the date is shown and the time text is
                // cleared.
                if (jo.optBoolean("departure_has_time")) {
                    selectedTimeDeparture.setText(time.format(departureTs));
                } else {
                    selectedTimeDeparture.setText("");
                }
            } catch (ParseException ignore) {
                hasDepartureTime = false;
            }
            // && binds tighter than ||, so the block shows for an airport, a location, or a parsed
            // departure time.
            boolean showDepartureInfo = hasDepartureAirport || hasDepartureLocation
                    || hasDepartureTime && departureTs >= 1;
            if (!showDepartureInfo) {
                v.findViewById(R.id.depInfoLL).setVisibility(View.GONE);
                v.findViewById(R.id.depInfoTitle).setVisibility(View.GONE);
            } else {

                if (hasDepartureAirport) {
                    TextView departureCityNameTV = v.findViewById(R.id.departureCityNameTV);
                    departureCityNameTV.setText(departureAirport);
                } else {
                    v.findViewById(R.id.departureCityNameTV).setVisibility(View.GONE);
                }
                if (hasDepartureLocation) {
                    // When the address equals the airport name, ignoring case, it is hidden so the
                    // same text is not shown twice.
                    boolean areSameTerminal = hasDepartureAirport
                            && departureAirport.equalsIgnoreCase(departureAddress);
                    if (areSameTerminal) {
                        v.findViewById(R.id.departureTerminalNumberTV).setVisibility(View.GONE);
                    } else {
                        TextView departurecompTV = v.findViewById(R.id.departureTerminalNumberTV);
                        departurecompTV.setText(departureAddress);
                    }
                } else {
                    v.findViewById(R.id.departureTerminalNumberTV).setVisibility(View.GONE);
                }
            }

            long arrivalTs = -1;
            String arrTime = jo.optString("arrival");
            boolean hasArrivalTime = !CommonUtils.isBlank(arrTime);
            try {
                final TextView timeArrivalDayNumberTV = v.findViewById(R.id.timeArrivalDayNumberTV);
                final TextView timeArrivalTV = v.findViewById(R.id.timeArrivalTV);
                // These are cleared first, so if parsing fails below they stay empty instead of
                // keeping layout text.
                timeArrivalTV.setText("");
                timeArrivalDayNumberTV.setText("");
                // Parsing is also tried when only "arrival_has_time" is set. A blank "arrival"
                // then throws, and the catch below skips the rest of the arrival texts.
                if (hasArrivalTime || jo.optBoolean("arrival_has_time")) {
                    if (sdf == null) {
                        sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    }
                    // The same pattern and default time zone as the departure are used. The
                    // formatter is reused when the departure block already created it.
                    arrivalTs = sdf.parse(arrTime).getTime();
                }


                if (hasArrivalTime) {
                    Object arrivalDateView = v.findViewById(R.id.dateArrivalTV);
                    if (arrivalDateView != null) {
                        final TextView selectedDateArrival = (TextView) arrivalDateView;
                        selectedDateArrival.setText(df.format(arrivalTs));
                    }
                }

                if (jo.optBoolean("arrival_has_time")) {
                    timeArrivalTV.setText(time.format(arrivalTs));
                    // The day offset compares the start of each calendar day, not the raw times. A
                    // departure at 23:00 and an arrival at 01:00 the next day shows "(+1)". If the
                    // departure never parsed, no offset is shown.
                    int daysDif = departureTs >= 1 ? (int) CommonUtils.daysDifference(CommonUtils.startOfDay(departureTs), CommonUtils.startOfDay(arrivalTs)) : 0;
                    // The sign comes from the number itself: 1 shows "(+1)", and -1 shows "(-1)"
                    // because only positive values get a "+" added. A value of 0 leaves the label
                    // empty.
                    if (daysDif != 0) {
                        if (daysDif > 0) {
                            timeArrivalDayNumberTV.setText("(+" + daysDif + ")");
                        } else {
                            timeArrivalDayNumberTV.setText("(" + daysDif + ")");
                        }

                    }
                }

            } catch (ParseException ignore) {
                hasArrivalTime = false;
            }
            // From here on, an arrival time counts only if it actually parsed to a timestamp of 1
            // or more.
            hasArrivalTime = hasArrivalTime && arrivalTs >= 1;

            String arrivalAirport = jo.optString("arrival_airport");
            String arrivalAddress = jo.optString("arrival_address");
            String arrivalTerminal = jo.optString("arrival_terminal");
            boolean hasArrivalAirport = !CommonUtils.isBlank(arrivalAirport);
            boolean hasArrivalLocation = !CommonUtils.isBlank(arrivalTerminal)
                    || !CommonUtils.isBlank(arrivalAddress);
            // The arrival block is hidden only when it has no airport, no location and no parsed
            // time.
            if (!hasArrivalAirport && !hasArrivalLocation && !hasArrivalTime) {
                v.findViewById(R.id.arrInfoLL).setVisibility(View.GONE);
            } else {
                if (hasArrivalAirport) {
                    TextView arrivalCityNameTV = v.findViewById(R.id.arrivalCityNameTV);
                    arrivalCityNameTV.setText(arrivalAirport);

                } else {
                    v.findViewById(R.id.arrivalCityNameTV).setVisibility(View.GONE);
                }
                if (hasArrivalLocation) {
                    // When the arrival address equals the airport name, ignoring case, it is
                    // hidden to avoid showing the same text twice.
                    boolean areSameTerminal = hasArrivalAirport
                            && arrivalAirport.equalsIgnoreCase(arrivalAddress);
                    if (areSameTerminal) {
                        v.findViewById(R.id.arrivalTerminalNumberTV).setVisibility(View.GONE);
                    } else {
                        TextView arrivalCompanyTV = v.findViewById(R.id.arrivalTerminalNumberTV);
                        arrivalCompanyTV.setText(arrivalAddress);
                    }
                } else {
                    v.findViewById(R.id.arrivalTerminalNumberTV).setVisibility(View.GONE);
                }

            }
            //CLASS
            final View classLabels = v.findViewById(R.id.classLL);
            // Hidden by default. It is shown only when "user_infos" is a non-empty object with a
            // non-blank "transport_class".
            classLabels.setVisibility(View.GONE);
            boolean hasClass = false;
            // If "user_infos" is present but not a JSON object, optJSONObject returns null and the
            // class stays hidden.
            if (jo.has("user_infos")) {
                JSONObject ui = jo.optJSONObject("user_infos");
                if (ui != null && ui.length() > 0) {
                    String tc = ui.optString("transport_class");
                    hasClass = !CommonUtils.isBlank(tc);
                    if (hasClass) {
                        classLabels.setVisibility(View.VISIBLE);
                        ((TextView) (v.findViewById(R.id.classRefTV))).setText(tc);
                    }
                }
            }
            //DURATION
            View duration = v.findViewById(R.id.flightDurationLL);
            // Hidden by default until the check below passes.
            duration.setVisibility(View.GONE);
            long transportDuration = jo.optLong("transport_duration");
            // A duration needs a positive "transport_duration" and both has-time flags agreeing,
            // either both true or both false. With a departure time but no arrival time, the
            // duration is not shown.
            boolean hasDuration = transportDuration > 0
                    && (jo.optBoolean("departure_has_time")
                    && jo.optBoolean("arrival_has_time")
                    || (!jo.optBoolean("departure_has_time")
                    && !jo.optBoolean("arrival_has_time"))
            );
            if (hasDuration) {
                // The stored value is multiplied by 1000 before formatting: 5400 becomes
                // 5,400,000. The timestamps passed with it may still be -1 when parsing failed.
                long transportDurationHour = transportDuration * 1000;
                String timeStringDur = AppUtils.formatRemainingTime(ctx, transportDurationHour, departureTs, arrivalTs);
                ((TextView) (v.findViewById(R.id.flightDurationRefTV))).setText(timeStringDur);
                duration.setVisibility(View.VISIBLE);
            }
            // Whether comments were shown is kept for the TagsLoadTask below.
            boolean hasComments = bindComments(v, jo);
            //RESERVATION
            String resRef = jo.optString("reservation_reference");
            // A non-blank "reservation_reference" inside "user_infos" overrides the top-level
            // value, and a blank one leaves the top-level value in place.
            if (jo.has("user_infos")) {
                final JSONObject ui = jo.optJSONObject("user_infos");
                if (ui != null && ui.length() > 0) {
                    final String val = ui.optString("reservation_reference");

                    if (!CommonUtils.isBlank(val)) {
                        resRef = val;
                    }
                }
            }
            boolean hasResRef = !CommonUtils.isBlank(resRef);
            if (hasResRef) {
                ((TextView) (v.findViewById(R.id.reservationRefTV))).setText(resRef);
            } else {
                v.findViewById(R.id.reservationLL).setVisibility(View.GONE);
            }
            //TRANSPORT CRAFT
            String aircraft = jo.optString("transport_craft");
            boolean hasAircraft = !CommonUtils.isBlank(aircraft);
            if (hasAircraft) {
                TextView tNumber = v.findViewById(R.id.transportCraftRefTV);
                tNumber.setText(aircraft);
            } else {
                v.findViewById(R.id.transportCraftLL).setVisibility(View.GONE);
            }
            // Every flag must be final by this point. The task combines them with the tag result
            // to decide whether the additional-info block is hidden.
            final TagsLoadTask t = new TagsLoadTask(this, jo, v, hasResRef,
                    hasComments, hasDuration, hasAircraft, hasClass);
            // Runs loadTags off the UI thread. The chips and the block visibility are applied in
            // onPostExecute.
            t.execute();

            // Edit and delete controls are hidden first and shown only for the booking's creator.
            v.findViewById(R.id.editBtn).setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
            final WaitingButton wd = v.findViewById(R.id.waitingDeleteBtn);
            wd.setVisibility(View.GONE);
            // The has() check matters because optInt returns 0 for a missing key, which would
            // otherwise be compared with the stored user id.
            if (jo.has("hk_and_creator_id")
                    && jo.optInt("hk_and_creator_id") ==
                    AppPreferences.getInstance(ctx).loadUserData(ctx).userId) {
                editButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
                wd.setVisibility(View.VISIBLE);
                final View.OnClickListener ocl = new TransportDetailsClickListener(this,
                        transportType, jo);
                editButton.setOnClickListener(ocl);
                // Wires the delete flow to the waiting button. WaitingDeleteListener disables and
                // re-enables deleteButton around the server call.
                wd.setWaitingTask(new WaitingDeleteListener(this, jo, ctx));
            }
            // -500 marks a missing coordinate
            double lat = -500.0;
            // Both keys must be present for the booking's coordinates to replace the -500
            // defaults.
            double lng = -500.0;
            // A new Location is created on each bind. The provider name only labels it.
            location = new Location(LocationManager.NETWORK_PROVIDER);
            if (jo.has("departure_lat") && jo.has("departure_lng")) {
                lat = jo.optDouble("departure_lat");
                // optDouble yields NaN when a value is present but not numeric.
                lng = jo.optDouble("departure_lng");

            }
            this.location.setLongitude(lng);
            this.location.setLatitude(lat);
            boolean valid = GeoUtils.isValidLocation(location);
            View uberBtn = v.findViewById(R.id.uberRB);
            // The ride button starts hidden. It is revealed only by UberAvailabilityTask, and only
            // when a non-blank API key string exists.
            uberBtn.setVisibility(View.GONE);
            // Directions are offered with valid departure coordinates or, failing that, a
            // departure airport name to route to.
            if (valid || !CommonUtils.isBlank(departureAirport)) {
                String uakey = getString(R.string.uber_api_key);
                if (!CommonUtils.isBlank(uakey)) {
                    uberBtn.setOnClickListener(new RouteUberClickListener(this, jo, uakey));
                    UberAvailabilityTask bt = new UberAvailabilityTask(this, uberBtn);
                    bt.execute();
                }
                //MAP
                View mapBtn = v.findViewById(R.id.mapRouteBtn);
                mapBtn.setOnClickListener(new MapRouteClickListener(this));

            } else {
                // With neither coordinates nor an airport name, the whole directions row is
                // hidden.
                v.findViewById(R.id.directionLL).setVisibility(View.GONE);
            }


            //WEATHER
            FragmentTransaction ft = this.getChildFragmentManager().beginTransaction();
            // This inner try keeps a weather failure from aborting the last step below, which
            // hides the share button.
            try {

                double arrivalLat = -500.0;
                double arrivalLong = -500.0;
                if (jo.has("arrival_lat") && jo.has("arrival_lng")) {
                    arrivalLat = jo.optDouble("arrival_lat");
                    arrivalLong = jo.optDouble("arrival_lng");
                }

                // The weather fragment is added when the arrival has valid coordinates or at least
                // a city name. It receives the -500 defaults when coordinates are missing.
                if (GeoUtils.isValidCoordinate(arrivalLat, arrivalLong) || !CommonUtils.isBlank(arrivalCity)) {
                    TransportWeatherFragment tw = TransportWeatherFragment.newInstance(arrivalCity, arrivalLat, arrivalLong);
                    ft.add(R.id.fragment_container_weather, tw);
                    // Committing after the host state is saved throws an IllegalStateException,
                    // which is logged by the catch below.
                    ft.commit();

                }
            } catch (Exception e) {
                AppUtils.logThrowable(e, false);
            }
            // The share button is hidden in every case that reaches this line.
            v.findViewById(R.id.shareBtn).setVisibility(View.GONE);


        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
    }

    @Override
    public final boolean canRegisterReceiver() {
        return true;
    }

    @Override
    public void onDestroy() {
        // Both fields are cleared here. After this, onLocationResult passes a null location to
        // MapPoiHelper.
        super.onDestroy();
        departureAirport = null;
        location = null;
    }


    @Override
    public final void onLocationResult(int requestId, int viewId, Location res) {
        // Only requests tagged with the map route button are handled. The current position, the
        // stored departure location and the airport name are passed to MapPoiHelper, and the
        // resulting URL is opened through the host activity.
        if (R.id.mapRouteBtn == viewId) {
            AppNavigator.openRouteUrl(
                    MapPoiHelper.buildDirectionsUrl(
                            res,
                            this.location,
                            departureAirport
                    ),
                    (BaseMtripActivity) getActivity());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Both request codes repeat the map route location request once the first permission
            // is granted. An empty grant array, which comes from a cancelled request, is skipped.
            case 5151:
            case 51:
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestCurrentLocation(R.id.mapRouteBtn, true);
                }
                break;
            // Code 12 is accepted and intentionally does nothing here.
            case 12:

                break;
        }

    }


}
