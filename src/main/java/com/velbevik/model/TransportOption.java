/*
 * Turns route data from a transport's JSON into transport options saved through DownloadDao, reads
 * ZTRANSPORTOPTION rows back for an accommodation, and formats their prices. saveDistanceRoutes
 * walks the routes and vehicles arrays and, for each route not on foot, builds an option with the
 * private constructor, which fills title, duration, price range and symbol from that route.
 * loadTransportOptions maps the stored rows, ordered by position, into plain entity objects and
 * derives a color from each row's ZKING value. formatPriceRange and formatAmount turn prices into
 * text, converting between currencies when a NumberFormat is given.
 */
package com.velbevik.model;

import android.database.Cursor;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.dao.BaseDao;
import com.velbevik.dao.DownloadDao;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.TravelGuideUtils;

import java.text.NumberFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TransportOption extends com.velbevik.dao.entity.TransportOption {

    /**
     * Builds an option from one route object; a null routeData returns early and leaves every
     * field at its default. The accommodation id is the transport's id, the departure id is the
     * stretch id and position is the route's index in the routes array.
     */
    private TransportOption(int poiId, int stretchId, int position, String vehicle, JSONObject routeData) {
        if (routeData == null)
            return;

        this.accommodationId = poiId;
        this.departureTransportId = stretchId;
        this.position = position;

        this.title = routeData.optString("name");
        // A missing totalDuration is stored as -1.
        this.totalDuration = routeData.optDouble("totalDuration", -1d);

        // If price parsing fails, the three price fields keep their defaults.
        double[] prices = parsePriceRange(routeData);
        if (prices != null) {
            this.price = prices[0];
            this.priceLow = prices[1];
            this.priceHigh = prices[2];
        }

        // The symbol starts at the first literal and is replaced according to the type code
        // parseTransportType gives for the vehicle kind; codes with no case keep it.
        String symbol = "\u00c9";
        switch (parseTransportType(vehicle)) {
            case 1:
            case 5:
            case 7:
                symbol = "\u1ea2";
                break;
            case 3:
                symbol = "Ä";
                break;
            case 4:
                symbol = "Å";
                break;
            case 6:
                symbol = "\ue601";
                break;
            case 8:
            case 11:
                symbol = "\u01cd";
                break;
            case 9:
            case 10:
                symbol = "Ã";
                break;
            case 12:
                symbol = "\u0226";
                break;
            case 13:
                symbol = "5";
                break;
        }
        this.symbol = symbol;
        // kingCode keeps the raw vehicle kind, which is null when no segment pointed at a vehicle.
        this.kingCode = vehicle;
    }

    /**
     * Nothing is saved unless distance_transport_id is positive and distance_data is non-blank
     * JSON. Any exception while parsing or saving is logged and skips the remaining routes.
     */
    public static void saveDistanceRoutes(JSONObject transport, BaseDao baseDao) {

        try {

            if (transport != null) {

                int idStretch = transport.optInt("distance_transport_id");
                if (idStretch > 0) {
                    String distanceData = transport.optString("distance_data");
                    if (!AppUtils.isBlank(distanceData)) {
                        JSONObject routeData = new JSONObject(distanceData);
                        JSONArray jsRoutes = routeData.optJSONArray("routes");
                        JSONArray jsVehicles = routeData.optJSONArray("vehicles");

                        for (int usi = 0; usi < jsRoutes.length(); usi++) {

                            JSONObject routeDescr = jsRoutes.optJSONObject(usi);
                            if (routeDescr != null) {

                                String vehicle = findVehicleKind(routeDescr, jsVehicles);
                                // Only the foot kind is skipped, case-insensitively; a route whose
                                // vehicle kind is null is still saved.
                                if (!"foot".equalsIgnoreCase(vehicle)) {

                                    DownloadDao dtd = DownloadDao.getInstance(baseDao.appContext);

                                    dtd.save(new TransportOption(transport.optInt("id"), idStretch, usi, vehicle, routeDescr), false);
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception ex) {
            AppUtils.logThrowable(ex, false);
        } finally {
            try {
                // Sits in finally so the DownloadDao instance is reset after every call, whether
                // routes were saved, skipped or failed; a failing reset is logged as well.
                DownloadDao.getInstance(baseDao.appContext).reset();
            } catch (Exception ex) {
                AppUtils.logThrowable(ex, false);
            }
        }
    }

    /**
     * Returns the kind of the vehicle named by the first segment whose index is inside the
     * vehicles array; with two vehicles, segments with indexes 5 then 1 yield vehicle 1's kind.
     * Null when vehicles is missing or empty or no index is in range; a segment without a vehicle
     * field reads as 0 and so picks vehicle 0.
     */
    private static String findVehicleKind(JSONObject routeDescr, JSONArray jsVehicles) {
        if (jsVehicles == null) {
            return null;
        }

        int len = jsVehicles.length();
        if (len <= 0) {
            return null;
        }

        JSONArray jsSegments = routeDescr.optJSONArray("segments");
        for (int i = 0; jsSegments != null && i < jsSegments.length(); i++) {
            JSONObject jsSegment = jsSegments.optJSONObject(i);
            int indexVehicle = jsSegment.optInt("vehicle");
            if (indexVehicle >= 0 && indexVehicle < len) {
                JSONObject jsVehicle = jsVehicles.optJSONObject(indexVehicle);
                return jsVehicle.optString("kind");
            }
        }
        return null;
    }

    /**
     * Takes price from the last entry, the smallest priceLow and the largest priceHigh. With no
     * entries the result is {0, Double.MAX_VALUE, -1}, which formatPriceRange never shows as a
     * range because priceHigh is not positive. A missing key reads as NaN through optDouble, and
     * NaN carries through Math.min and Math.max.
     */
    private static double[] parsePriceRange(JSONObject routeDescr) {
        try {
            JSONArray jsPrices = routeDescr.optJSONArray("indicativePrices");
            double price = 0d;
            double priceLow = Double.MAX_VALUE;
            double priceHigh = -1;

            for (int i = 0; jsPrices != null && i < jsPrices.length(); i++) {
                JSONObject jsPrice = jsPrices.optJSONObject(i);

                price = jsPrice.optDouble("price");
                priceLow = Math.min(priceLow, jsPrice.optDouble("priceLow"));
                priceHigh = Math.max(priceHigh, jsPrice.optDouble("priceHigh"));
            }
            return new double[]{price, priceLow, priceHigh};

        } catch (Exception ex) {
            AppUtils.logThrowable(ex, false);
            return null;
        }
    }


    /**
     * A non-positive id returns an empty list without querying; a query failure returns the rows
     * read so far.
     */
    public static ArrayList<com.velbevik.dao.entity.TransportOption> loadTransportOptions(int poiId, BaseDao baseDao) {
        ArrayList<com.velbevik.dao.entity.TransportOption> result = new ArrayList<>();
        if (poiId <= 0)
            return result;

        Cursor c = null;
        try {
            // A row whose title equals the fixed name in the CASE is kept only when the main
            // voyage's group has an ancillary of the named type with a positive id; every other
            // row passes through 1==1. Column 7 is the accommodation name and hck_json is the
            // zvisits JSON of the departure destination.
            c = baseDao.rawQuery("" +
                    "select " +
                    "ZTRANSPORTOPTION.ZTITLE," +
                    "ZTRANSPORTOPTION.ZSYMBOL," +
                    "ZTRANSPORTOPTION.ZTOTALDURATION," +
                    "ZTRANSPORTOPTION.ZPRICE," +
                    "ZTRANSPORTOPTION.ZPRICELOW," +
                    "ZTRANSPORTOPTION.ZPRICEHIGH," +
                    "ZTRANSPORTOPTION.ZCOLOR," +
                    " (select ZACCOMMODATION.ZNAME from ZACCOMMODATION where ZACCOMMODATION.zidmtrip=ZTRANSPORTOPTION.ZACCOMMODATIONID limit 1) ," +
                    "ZTRANSPORTOPTION.ZKING," +
                    " (select zdestinations.zvisits  from zdestinations where zidmtrip=ZTRANSPORTOPTION.ZDEPTRANSPORTID limit 1) as hck_json" +
                    " from ZTRANSPORTOPTION" +
                    " where " +
                    " ZTRANSPORTOPTION.ZACCOMMODATIONID=" + poiId +

                    " and case when ztransportoption.ztitle='Uber' then ( " +
                    "                                (" +
                    "                                 SELECT zancillary.zidmtrip" +
                    "                                   FROM ZGROUPANCILLARY" +
                    "                                        LEFT JOIN " +
                    "                                        zancillary ON zancillary.z_pk = ZGROUPANCILLARY.zancillarypk  left join zvoyage on zvoyage.zismain=1" +
                    "                                  WHERE ZGROUPANCILLARY.ZGROUPID = zvoyage.ZGROUPID AND " +
                    "                                         zancillary.ztype = 'car_service_uber'" +
                    "                                  LIMIT 1" +
                    "                             ) > " +
                    "                           0  " +
                    ") else 1==1" +
                    " end " +

                    " order by " +
                    " ZTRANSPORTOPTION.zposition asc ", null);

            while (c != null && c.moveToNext()) {
                com.velbevik.dao.entity.TransportOption value = new com.velbevik.dao.entity.TransportOption();
                value.title = c.getString(0);
                value.symbol = c.getString(1);
                value.totalDuration = c.getFloat(2);
                value.price = c.getFloat(3);
                value.priceLow = c.getFloat(4);
                value.priceHigh = c.getFloat(5);

                // Types 8 to 12 keep the initial color, listed types get their own, and any other
                // code takes the default branch.
                int transportType = parseTransportType(c.getString(8));
                String color = "#5D2D71";
                switch (transportType) {
                    case 3:
                        color = "#DA5D26";
                        break;
                    case 4:
                        color = "#FD9E0A";
                        break;
                    case 5:
                    case 7:
                        color = "#000000";
                        break;
                    case 6:
                        color = "#D40A2F";
                        break;
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                        break;
                    case 13:
                        color = "#191A19";
                        break;
                    default:
                        color = "#4E4E4E";
                        break;
                }

                value.transportMode = color;

                // Only the row at cursor position 0 gets a remark, formatted as the
                // transport_arrival_airport name, the localized To string and the accommodation
                // name. A parse failure is logged and leaves the remark unset.
                String jsVisits = c.getString(c.getColumnIndex("hck_json"));
                if (!CommonUtils.isBlank(jsVisits) && c.getPosition() == 0) {
                    try {
                        JSONObject json = new JSONObject(jsVisits);
                        json = json.optJSONObject("transport_arrival_airport");
                        value.remark = String.format("%s %s %s", json.optString("name"), baseDao.appContext.getString(R.string.To), c.getString(7));

                    } catch (Exception ex) {
                        AppUtils.logThrowable(ex, false);
                    }
                }

                result.add(value);
            }

        } catch (Exception ex) {
            AppUtils.logThrowable(ex, false);
        } finally {
            AppUtils.closeCursor(c);
        }

        return result;
    }

    /**
     * With unequal currencies and a NumberFormat, the price becomes price * from.rate / to.rate,
     * truncated to int and formatted with no currency text; 10 at rate 2 into rate 4 gives 5.
     * Otherwise the price keeps its value, loses a trailing ".0" (12.0 becomes 12, 12.5 stays) and
     * is followed by the currency name when usesDecimalPrices holds, else by the symbol. Any
     * exception gives an empty string.
     */
    private static String formatAmount(Currency fromCurrency, Currency toCurrency, NumberFormat decFormat, double price) {
        try {
            if (!fromCurrency.equals(toCurrency) && decFormat != null) {
                return decFormat.format((int) ((price * fromCurrency.rate) / toCurrency.rate));
            }

            String sPrice = String.valueOf(price);
            int len = sPrice.length();
            if (sPrice.charAt(len - 2) == '.' && sPrice.charAt(len - 1) == '0') {
                sPrice = sPrice.substring(0, len - 2);
            }

            String symbol = toCurrency.symbol;
            if (TravelGuideUtils.usesDecimalPrices(toCurrency)) {
                return sPrice + " " + toCurrency.name;
            }

            return sPrice + " " + symbol;

        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Gives "low-high" when both bounds are positive and both format to non-blank text; 20.0 and
     * 35.0 with no conversion and symbol S give "20 S-35 S". Otherwise it gives the single price
     * if it is positive, else an empty string. appCurrency is converted from and voyageCurrency
     * converted to.
     */
    public static String formatPriceRange(Currency appCurrency, Currency voyageCurrency, NumberFormat decFormat, double price, double priceLow, double priceHigh) {

        if (priceLow > 0d && priceHigh > 0d) {
            String lower = formatAmount(appCurrency, voyageCurrency, decFormat, priceLow);
            String higher = formatAmount(appCurrency, voyageCurrency, decFormat, priceHigh);

            if (!CommonUtils.isBlank(lower) && !CommonUtils.isBlank(higher)) {
                return String.format("%s-%s", lower, higher);
            }
        }

        if (price > 0d) {
            String formatted = formatAmount(appCurrency, voyageCurrency, decFormat, price);
            if (!CommonUtils.isBlank(formatted)) {
                return formatted;
            }
        }

        return "";
    }

}
