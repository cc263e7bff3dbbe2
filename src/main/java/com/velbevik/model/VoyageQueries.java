/*
 * Reads and writes voyage rows in the trip database, mostly in ZVOYAGE, using raw SQL and BaseDao
 * helpers, and moves data between the server's voyage JSON and those rows. At most one voyage is
 * meant to carry zismain=1, and updateVoyageOfflineState enforces that by clearing every flag
 * before setting one. Most getters below read that main row and take only its first match.
 * fillVoyageValues and updateVoyage store server responses in the columns and the zjson blob that
 * readTravel later turns into a Voyage. Many queries compare dates against the same SQL cutoff,
 * now in milliseconds minus 86400000, which is one day. Every reader logs failures and falls back
 * to a default instead of throwing.
 */
package com.velbevik.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.action.AppPaths;
import com.velbevik.action.VoyageImporter;
import com.velbevik.http.HttpResult;
import com.velbevik.api.GuideApi;
import com.velbevik.dao.BaseDao;
import com.velbevik.dao.SqlJoins;
import com.velbevik.dao.TripDao;
import com.velbevik.model.travel.Voyage;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.view.BaseMtripActivity;
import com.velbevik.view.fragment.travel.flightalert2.FlightAlert;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.mapsforge.core.model.GeoPoint;

/**
 * Holds no state: every method works only on the dao and arguments passed in, so calls can come
 * from any caller holding a dao.
 */
public final class VoyageQueries {

    /**
     * Returns true only when the voyage's ZSHOULDUPDATE is exactly 1. A negative id, a missing
     * row, a null value or any query error all give false. deleteVoyageData sets this flag to 1
     * when it keeps the row, and updateVoyage clears it to 0.
     */
    public static boolean isShouldUpdate(BaseDao tripDao, int voyageId) {
        if (voyageId < 0) {
            return false;
        }
        Cursor cursor = null;
        try {
            cursor = tripDao.rawQuery("SELECT zvoyage.ZSHOULDUPDATE  FROM zvoyage  WHERE  zvoyage.zidmtrip=" + voyageId, null);
            return cursor != null && cursor.moveToFirst() && cursor.getInt(0) == 1;
        } catch (Throwable t) {
            AppUtils.logThrowable(t, false);
            return false;
        } finally {
            AppUtils.closeCursor(cursor);
        }

    }

    /**
     * Makes the given voyage the main one and recomputes its ZISOFFLINE. Every path, including the
     * error path, returns false, so callers cannot tell success from failure by the result. A
     * negative id returns before any preference or row is touched.
     */
    public static boolean updateVoyageOfflineState(BaseDao tripDao, int voyageId) {
        if (voyageId < 0) {
            return false;
        }
        try {
            final AppPreferences appPreferences = AppPreferences.getInstance(tripDao.appContext);
            appPreferences.putBoolean("HAS_TRACKING_ACTIVED", true);
            appPreferences.removeKey("KTTSSL");
            // All zismain flags must be cleared before this voyage is set to 1, or two rows could
            // be main, and the zismain=1 readers would then pick whichever row comes first.
            resetMainFlags(tripDao);
            // SQL AND binds tighter than OR, so the test reads: ended before the cutoff, or (has a
            // download_data ancillary and is not offline). A voyage that ended two days ago gets
            // 0. An ongoing voyage with that ancillary and ZISOFFLINE 0 gets 0. The same voyage
            // with ZISOFFLINE 1, or one without the ancillary, gets 1.
            tripDao.execSql(
                    " update zvoyage  set   ZISOFFLINE= (  case when  ZVOYAGE.zenddate <  (abs(strftime('%s', datetime('now') ) )*1000 - 86400000)  or "
                            + Ancillary.groupAncillaryIdSubquery("download_data")
                            + ">0  and ZVOYAGE.ZISOFFLINE!=1 then 0  else 1  end  ) , zismain=1  where  zvoyage.zidmtrip=" + voyageId);

            TripJournal.setMainVoyage(voyageId, tripDao);
            return false;
        } catch (Throwable t) {
            AppUtils.logThrowable(t, false);
        }
        return false;
    }

    /**
     * Sets zismain to 0 on every ZVOYAGE row, because the update passes a null where clause.
     * Returns true when at least one row changed. Errors are logged and give false.
     */
    private static boolean resetMainFlags(BaseDao tripDao) {
        boolean newVoyage = false;
        ContentValues values = new ContentValues();
        try {
            values.put("zismain", "0");
            if (tripDao.update("ZVOYAGE", null, values) > 0) {
                newVoyage = true;
            }
        } catch (Throwable throwable) {
            AppUtils.logThrowable(throwable, false);
        } finally {
            values.clear();
        }
        return newVoyage;
    }

    /**
     * Returns an open cursor that the caller must close, or null on error. The _id alias is the
     * column Android's CursorAdapter requires. A null role counts as traveler through ifnull, so
     * only traveler and tour_leader voyages are listed.
     */
    public static Cursor queryVoyageList(BaseDao tripDao, boolean passed) {
        try {
            // With passed true, it lists current or upcoming voyages: no dates, or an end at or
            // after the cutoff, with undated ones sorted last, then by start and name. With passed
            // false, it lists voyages that ended before the cutoff, newest end first. A voyage
            // that ended twelve hours ago still falls in the true list.
            return tripDao.queryOrdered("ZVOYAGE",
                    new String[]{"ZVOYAGE.zidmtrip as _id", "ZVOYAGE.ZNAME",
                            "ZVOYAGE.zstartdate", "ZVOYAGE.zenddate",
                            "ZVOYAGE.zidmtrip", "ZVOYAGE.zfirst_product_sku",
                            "ZVOYAGE.ZHEADERURL", "ZVOYAGE.ZCREATORID"},
                    " ifnull(zvoyage.zrole,?) in (?,?) AND ( "
                            + (passed ? "  ZVOYAGE.zenddate is null or ZVOYAGE.zstartdate is null or ZVOYAGE.zenddate >= "
                            : "   ZVOYAGE.zenddate < ") +
                            " (abs(strftime('%s', datetime('now') ) )*1000 - 86400000) )"
                            , new String[]{"traveler", "traveler", "tour_leader"},
                    passed ? "case WHEN ZVOYAGE.zstartdate is null THEN 1 else 0 end asc , ZVOYAGE.zstartdate asc  ,ZVOYAGE.ZNAME asc "
                            : " ZVOYAGE.zenddate desc  , ZVOYAGE.ZNAME asc ");
        } catch (Throwable t) {
            AppUtils.logThrowable(t, false);
        }
        return null;
    }

    /**
     * Lists current or upcoming voyages for every role other than traveler and tour_leader, and
     * also returns ZDATA. A null zrole makes NOT IN evaluate to null in SQL, so voyages with no
     * role are left out here, while queryVoyageList keeps them. The caller closes the cursor, and
     * null comes back on error.
     */
    public static Cursor queryTravelerVoyages(BaseDao tripDao) {
        try {
            return tripDao.queryOrdered("ZVOYAGE",
                    new String[]{"ZVOYAGE.zidmtrip as _id", "ZVOYAGE.ZNAME",
                            "ZVOYAGE.zstartdate", "ZVOYAGE.zenddate",
                            "ZVOYAGE.zidmtrip", "ZVOYAGE.zfirst_product_sku",
                            "ZVOYAGE.ZHEADERURL", "ZVOYAGE.ZCREATORID", "ZVOYAGE.ZDATA"},
                    " zvoyage.zrole not in (?,?)  and (  ZVOYAGE.zenddate is null or ZVOYAGE.zstartdate is null or ZVOYAGE.zenddate >=  (abs(strftime('%s', datetime('now') ) )*1000 - 86400000) )"
                            , new String[]{"traveler", "tour_leader"},

                    "case WHEN ZVOYAGE.zstartdate is null THEN 1 else 0 end asc , ZVOYAGE.zstartdate asc  ,ZVOYAGE.ZNAME asc ");
        } catch (Throwable t) {
            AppUtils.logThrowable(t, false);
        }
        return null;
    }

    /**
     * Takes the earliest-starting voyage whose end is at or after one day before the current date
     * stamp, and converts the time until its start into days. Returns -1 when there is no such
     * voyage, when its start is 0 or less, when the computed difference is not positive, or when
     * an error occurs.
     */
    public static int getDaysUntilNextTrip(BaseDao tripDao) {
        int day = -1;
        Cursor cursor = null;
        try {
            cursor = tripDao.queryOrdered("ZVOYAGE",
                    new String[]{"ZVOYAGE.zstartdate", "ZVOYAGE.zenddate"},
                    "  ZVOYAGE.zenddate >= "
                            + (CommonUtils.currentDateStamp() - 86400000L),
                    null,
                    " ZVOYAGE.zstartdate asc ,ZVOYAGE.ZNAME asc ");

            if (cursor != null && cursor.moveToFirst()) {
                long date = cursor.getLong(0);
                if (date > 0) {
                    // The reference point is shifted back one day, matching the filter above, so
                    // the day count is measured from that earlier moment and not from now.
                    final long difference = CommonUtils.millisDifference(CommonUtils.currentDateStamp() - 86400000L,
                            date);
                    if (difference > 0) {
                        day = AppUtils.millisToDays(difference);
                    }
                }
            }
        } catch (Throwable t) {
            AppUtils.logThrowable(t, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return day;
    }

    /**
     * Returns the main voyage's ZDESCRIPTION, or null when there is no main row or an error
     * occurs.
     */
    public static String getMainDescription(BaseDao tripDao) {
        String description = null;
        Cursor cursor = null;
        try {
            cursor = tripDao.queryOrdered("ZVOYAGE",
                    new String[]{"ZDESCRIPTION"},
                    "zvoyage.zismain=1",
                    null,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                description = cursor.getString(0);
            }

        } catch (Throwable t) {
            AppUtils.logThrowable(t, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return description;
    }

    /**
     * Reads a single integer flag from the main voyage; any positive value means true. When there
     * is no main row, a null value or an error, it returns false.
     */
    public static boolean getMainHasUber(BaseDao tripDao) {
        boolean hasUber = false;
        Cursor cursor = null;
        try {
            cursor = tripDao.rawQuery(" SELECT zhas_uber FROM ZVOYAGE WHERE zvoyage.zismain=1 ", null);
            if (cursor != null && cursor.moveToFirst()) {
                hasUber = cursor.getInt(0) > 0;
            }
        } catch (Throwable t) {
            AppUtils.logThrowable(t, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return hasUber;
    }

    /**
     * Returns the identifier key from the main voyage's zjson. A blank JSON or a missing row gives
     * an empty string, not null. Malformed JSON is logged, and the empty string is returned.
     */
    public static String getMainIdentifier(BaseDao tripDao) {
        String identifier = "";
        Cursor cursor = null;
        try {
            cursor = tripDao.rawQuery(" SELECT zjson FROM ZVOYAGE WHERE zvoyage.zismain=1 ", null);
            if (cursor != null && cursor.moveToFirst()) {
                final String json = cursor.getString(0);
                if (!CommonUtils.isBlank(json)) {
                    final JSONObject jsonObject = new JSONObject(json);
                    identifier = jsonObject.optString("identifier");
                }
            }
        } catch (Throwable t) {
            AppUtils.logThrowable(t, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return identifier;
    }

    /**
     * Returns two flags from the main voyage's zjson, in the order user_can_manage_flight then
     * user_can_online_check_in. Missing keys read as false through optBoolean, and any failure
     * gives two FALSE values, never null.
     */
    public static Boolean[] getMainUserFlags(BaseDao tripDao) {
        Cursor cursor = null;
        try {
            cursor = tripDao.rawQuery(" SELECT zjson FROM ZVOYAGE WHERE zvoyage.zismain=1 ", null);
            if (cursor != null && cursor.moveToFirst()) {
                final String json = cursor.getString(0);
                if (!CommonUtils.isBlank(json)) {
                    final JSONObject jsonObject = new JSONObject(json);
                    return new Boolean[]{jsonObject.optBoolean("user_can_manage_flight"),
                            jsonObject.optBoolean("user_can_online_check_in")};
                }
            }
        } catch (Throwable t) {
            AppUtils.logThrowable(t, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return new Boolean[]{Boolean.FALSE, Boolean.FALSE};
    }

    /**
     * Looks only at the first row SQLite returns. That row's id must be positive, so a table whose
     * first row has id 0 reports false.
     */
    public static boolean hasAnyVoyage(BaseDao tripDao) {
        boolean hasVoyage = false;
        Cursor cursor = null;
        try {
            cursor = tripDao.rawQuery(" SELECT zidmtrip FROM ZVOYAGE limit 1", null);
            if (cursor != null && cursor.moveToFirst()) {
                hasVoyage = cursor.getInt(0) > 0;
            }
        } catch (Throwable t) {
            AppUtils.logThrowable(t, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return hasVoyage;
    }

    /**
     * Uses getCount instead of moveToFirst, so any number of main rows, including more than one,
     * counts as true.
     */
    public static boolean hasMainVoyage(BaseDao tripDao) {
        boolean hasIt = false;
        Cursor cursor = null;
        try {
            cursor = tripDao.rawQuery(" SELECT zidmtrip FROM ZVOYAGE WHERE zvoyage.zismain=1 ", null);
            hasIt = cursor != null && cursor.getCount() > 0;
        } catch (Throwable t) {
            AppUtils.logThrowable(t, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return hasIt;
    }

    /**
     * Returns null when ZVOYAGE has no rows or on error. Otherwise the array holds: the first
     * voyage's id is positive; some voyage is undated or starts at or after the current date
     * stamp; and whether the fixed guide sku's travel data needs refreshing. A null subquery
     * result reads as 0 through getInt or getLong, so that flag comes out false.
     */
    public static boolean[] getVoyageFlags(BaseDao tripDao) {
        Cursor cursor = null;
        try {
            cursor = tripDao.rawQuery(" SELECT  zvoyage.zidmtrip , (SELECT ZVOYAGE.zidmtrip FROM zvoyage  WHERE ZVOYAGE.zstartdate is null  or ZVOYAGE.zstartdate >= "
                    + CommonUtils.currentDateStamp()
                    + " limit 1 ) , (select ZGUIDE.ZTRAVELUPDATE from zguide  where  zsku='buenos_aires_buenos_aires' )  FROM ZVOYAGE  limit 1 ", null);
            if (cursor != null && cursor.moveToFirst()) {
                long travelUpate = cursor.getLong(2);
                // ZTRAVELUPDATE is stored in seconds and multiplied by 1000 below. A value under 1
                // means it was never set, and that always asks for a refresh.
                boolean shouldUpdateTravel = travelUpate < 1;
                if (!shouldUpdateTravel && AppUtils.isNetworkConnected(tripDao.appContext)) {
                    // With a valid stamp, a refresh is asked for only when the device is online
                    // and at least 3600 seconds have passed. A stamp from 7200 seconds ago gives
                    // true, 1800 seconds ago gives false, and offline it stays false.
                    shouldUpdateTravel = CommonUtils.secondsBetween(travelUpate * 1000, System.currentTimeMillis()) >= (3600);
                }
                return new boolean[]{cursor.getInt(0) > 0, cursor.getInt(1) > 0, shouldUpdateTravel};
            }
        } catch (Throwable t) {
            AppUtils.logThrowable(t, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return null;
    }

    public static boolean hasVoyages(BaseDao tripDao) {
        boolean result = false;
        try {
            result = tripDao.executeWithArgs("zvoyage", null, null);
        } catch (Throwable t) {
            AppUtils.logThrowable(t, false);
        }
        return result;
    }

    /**
     * The first subquery returns a picture filename for an advertising subject of the selected
     * guide's subject configuration. The second counts visits on the main trip whose start and end
     * dates are both set. The result is {has picture, has visits}, and both are FALSE when no row
     * comes back or an error occurs.
     */
    public static Boolean[] getPromoFlags(BaseDao tripDao) {
        Cursor cursor = null;
        try {
            cursor = tripDao.rawQuery(" select ( SELECT " + BaseDao.pictureFilenameColumns()
                    + " as ZA_ZPICTURE FROM zsubject  left join zguide on zguide.zisselected=1  left join ZCITY CITY on zguide.zidmtrip=CITY.zguide  left join zpoi on zpoi.zcity=city.zidmtrip "
                    + SqlJoins.leftJoinSubjectConfItem("zsubject.zidmtrip")
                    + " left join zpicture PICTUREMTRIP on ZPOI.zpicture=PICTUREMTRIP.zidmtrip  left join zpicture PICTURELOCAL on ZPOI.ZIDLOCAL=picturelocal.ZPOIIDLOCAL  left join zpicture PICTURESHARE on ZPOI.ZIDSHARE=pictureshare.ZPOIIDSHARE  WHERE  zguide.zsubjectconf=ZSUBJECTCONFITEM.zsubjectconf AND zsubject.ztype ='advertising' AND ifnull(  ZA_ZPICTURE  , '') != '' ) AS has_pub, (SELECT count(zvisit.z_pk) FROM zvisit LEFT JOIN zperiodtype ON ZPERIODTYPE.zidmtrip=zvisit.ZPERIODTYPE LEFT JOIN ztrip ON ztrip.z_pk=zvisit.ztrip WHERE  ztrip.zismain=1  AND ztrip.zstartdate>0 AND ztrip.zenddate>0) ",
                    null);

            if (cursor != null && cursor.moveToFirst()) {
                return new Boolean[]{!CommonUtils.isBlank(cursor.getString(0)), cursor.getInt(1) > 0};
            }
        } catch (Throwable t) {
            AppUtils.logThrowable(t, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return new Boolean[]{Boolean.FALSE, Boolean.FALSE};
    }

    /**
     * Writes the point and an expiration taken from DestinationQueries.getNearestStartDate onto
     * the main voyage. Returns true only when a row was updated. Nothing is written, and false
     * comes back, when the point is null or its i() call returns false.
     */
    public static boolean saveUserShipStop(GeoPoint userShipStop, BaseDao tripDao) {
        if (userShipStop != null && userShipStop.i()) {
            ContentValues values = new ContentValues();
            try {
                values.put("ZUSERSHIPSTOPLON", userShipStop.getLongitude());
                values.put("ZUSERSHIPSTOPLAT", userShipStop.getLatitude());
                values.put("ZUSERSHIPSTOPEXPIRATION", DestinationQueries.getNearestStartDate(tripDao));
                return tripDao.update("ZVOYAGE",
                        "ZVOYAGE.zismain=1",
                        values) > 0;
            } catch (Throwable t) {
                AppUtils.logThrowable(t, false);
            } finally {
                values.clear();
            }
        }
        return false;
    }

    /**
     * Resets the stored point on the main voyage to -500 for both coordinates, which lies outside
     * any valid latitude or longitude, and sets the expiration to -1. Returns whether a main row
     * existed to update.
     */
    public static boolean clearUserShipStop(BaseDao tripDao) {
        ContentValues values = new ContentValues();
        try {
            values.put("ZUSERSHIPSTOPLON", -500.0);
            values.put("ZUSERSHIPSTOPLAT", -500.0);
            values.put("ZUSERSHIPSTOPEXPIRATION", -1);
            return tripDao.update("ZVOYAGE",
                    "ZVOYAGE.zismain=1",
                    values) > 0;
        } catch (Throwable t) {
            AppUtils.logThrowable(t, false);
        } finally {
            values.clear();
        }
        return false;
    }

    /**
     * Adds the response's fields to the caller's values and writes all of them, including entries
     * the caller added earlier, to the voyage row. It then saves group infos and makes this voyage
     * the main one. A null response writes nothing. A date parse error or a JSON error propagates
     * to the caller, and then nothing is written.
     */
    public static void fillVoyageValues(BaseDao tripDao, JSONObject response,
                                        int voyageId, ContentValues values) throws Throwable {
        if (response == null) {
            return;
        }

        // A yyyy-MM-dd string parsed in GMT becomes midnight UTC of that day, so the stored
        // milliseconds do not depend on the device time zone. Blank dates leave the existing
        // column values untouched.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        String startDate = response.optString("start_date");
        if (!CommonUtils.isBlank(startDate)) {
            values.put("zstartdate", simpleDateFormat.parse(startDate).getTime());
        }
        String endDate = response.optString("end_date");
        if (!CommonUtils.isBlank(endDate)) {
            values.put("zenddate", simpleDateFormat.parse(endDate).getTime());
        }
        values.put("zname", response.optString("name"));
        values.put("zdescription", response.optString("description"));

        values.put("zhas_acco_checkin", response.optBoolean("has_accommodation_checkin") ? 1 : 0);
        values.put("zhas_uber", response.optBoolean("allow_uber") ? 1 : 0);
        values.put("ZTRAVELTYPE", response.optString("voyage_type"));
        values.put("ZCREATORID", response.optInt("creator_id"));

        // zjson is rebuilt from scratch on every call, so keys not set here are dropped.
        // readTravel and the getMain* readers depend on these key names.
        JSONObject jsonExtra = new JSONObject();
        jsonExtra.put("voyage_type", response.optString("voyage_type"));
        jsonExtra.put("has_journal", response.optBoolean("has_journal"));
        jsonExtra.put("mobile_header_pictures", response.optJSONArray("mobile_header_pictures"));
        jsonExtra.put("manage_allow_travellers_tracking",
                response.optBoolean("manage_allow_travellers_tracking"));
        jsonExtra.put("prompt_travellers_before_tracking_gps",
                response.optBoolean("prompt_travellers_before_tracking_gps"));
        jsonExtra.put("user_can_edit_destination_itinerary",
                response.optBoolean("user_can_edit_destination_itinerary"));
        jsonExtra.put("allow_uber", response.optBoolean("allow_uber"));
        jsonExtra.put("user_can_manage_flight", response.optBoolean("user_can_manage_flight"));
        jsonExtra.put("user_can_online_check_in", response.optBoolean("user_can_online_check_in"));
        jsonExtra.put("is_tour_leader", response.optBoolean("is_tour_leader"));

        jsonExtra.put("smooch_token", response.optString("smooch_token"));
        // The group id comes from the first group_infos entry, or -1 when there is none.
        jsonExtra.put("group_id", getGroupId(response));
        jsonExtra.put("is_tour_leader", response.optBoolean("is_tour_leader"));
        jsonExtra.put("has_accommodation_checkin", response.optBoolean("has_accommodation_checkin"));
        jsonExtra.put("public_url", response.optString("public_url"));
        jsonExtra.put("identifier", response.optString("identifier"));
        jsonExtra.put("description", response.optString("description"));

        jsonExtra.put("menu_items", response.optJSONArray("menu_items"));
        jsonExtra.put("group_infos", response.optJSONArray("group_infos"));
        jsonExtra.put("creator_id", response.optInt("creator_id"));
        // An empty role string is stored as traveler. queryVoyageList and getTripTabs filter on
        // these role values.
        jsonExtra.put("role", CommonUtils.nonBlankOrDefault(response.optString("role"), "traveler"));

        values.put("zjson", jsonExtra.toString());

        // Unlike updateVoyage, this method ignores the update count, so a missing row is not
        // reported.
        tripDao.update("ZVOYAGE", "zidmtrip=" + voyageId,
                values);
        GroupInfo.saveFromJson(tripDao, response.optJSONArray("group_infos"), -1, true);
        TripJournal.setMainVoyage(voyageId, tripDao);
    }

    /**
     * Returns group_id from the first element of group_infos. If the array or its first element is
     * missing, it returns -1. If the element exists but has no group_id, optInt gives 0.
     */
    public static int getGroupId(JSONObject response) {
        JSONArray array = response.optJSONArray("group_infos");
        if (array != null) {
            JSONObject json = array.optJSONObject(0);
            if (json != null) {
                return json.optInt("group_id");
            }
        }
        return -1;
    }

    /**
     * Refreshes an existing voyage row from a server response. It returns true only when a row was
     * updated and the merged zjson text differs from what was stored. Errors from saving group
     * infos or building ZDATA propagate, and then the row is left unchanged.
     */
    public static boolean updateVoyage(BaseDao tripDao, JSONObject response,
                                       int voyageId) throws Throwable {

        boolean hasChanged = false;
        AppPreferences appPreferences = AppPreferences.getInstance(tripDao.appContext);
        GroupInfo.saveFromJson(tripDao, response.optJSONArray("group_infos"), -1, true);
        ContentValues values = new ContentValues();
        values.put("zdescription", response.optString("description"));
        // Clearing zshouldupdate makes isShouldUpdate return false for this voyage afterward.
        values.put("zshouldupdate", "0");

        values.put("zhas_uber", response.optBoolean("allow_uber") ? 1 : 0);
        values.put("ZROLE",
                CommonUtils.nonBlankOrDefault(response.optString("role"), "traveler"));

        // ZDATA holds the response's travelers string encrypted through CommonUtils, using a key
        // produced from three string resources. queryTravelerVoyages returns this column.
        values.put("ZDATA",
                CommonUtils.encryptDesHex(CommonUtils.tryDecryptDesCbc(
                        tripDao.appContext.getString(R.string.ASDADFGTT_sk),
                        tripDao.appContext.getString(R.string.ASDADFGTT_em),
                        tripDao.appContext.getString(R.string.ASDADFGTT_ss)),
                        response.optString("travelers")));

        // The update merges into the stored JSON instead of replacing it, so keys this method does
        // not set, such as identifier and creator_id, survive. When nothing is stored, zjson is
        // left unwritten and the method returns false even if the row changes.
        String originalTravelJson = getVoyageJson(tripDao, voyageId);
        if (!CommonUtils.isBlank(originalTravelJson)) {
            try {

                final boolean auth = response.optBoolean("user_can_edit_destination_itinerary");

                String finalJson = new JSONObject(originalTravelJson).
                        put("description", response.optString("description")).
                        put("public_url", response.optString("public_url")).
                        put("has_journal", response.optBoolean("has_journal")).
                        put("has_accommodation_checkin", response.optBoolean("has_accommodation_checkin")).
                        put("manage_allow_travellers_tracking", response.optBoolean("manage_allow_travellers_tracking")).
                        put("prompt_travellers_before_tracking_gps", response.optBoolean("prompt_travellers_before_tracking_gps")).
                        put("user_can_edit_destination_itinerary", auth).
                        put("menu_items", response.optJSONArray("menu_items")).
                        put("role", CommonUtils.nonBlankOrDefault(response.optString("role"), "traveler")).
                        put("mobile_header_pictures", response.optJSONArray("mobile_header_pictures")).toString();

                values.put("zjson", finalJson);
                // The comparison ignores case, so a change that only alters letter case counts as
                // no change.
                hasChanged = !originalTravelJson.equalsIgnoreCase(finalJson);

            } catch (Throwable t) {
                AppUtils.logThrowable(t, false);
            } finally {
                // The finally block runs whenever a stored JSON existed, even if the merge threw.
                // It resets the same two preferences that updateVoyageOfflineState sets.
                appPreferences.removeKey("KTTSSL");
                appPreferences.putBoolean("HAS_TRACKING_ACTIVED", true);

            }
        }
        // The && does not short-circuit the update, because the update runs first. The row is
        // written even when hasChanged is false.
        return tripDao.update("ZVOYAGE",
                "zidmtrip=" + voyageId,
                values) > 0 && hasChanged;

    }

    /**
     * Returns the voyage's raw zjson, or null when there is no row, the value is null, or an error
     * occurs.
     */
    private static String getVoyageJson(BaseDao tripDao, int voyageId) {
        String json = null;
        Cursor cursor = null;
        try {
            cursor = tripDao.rawQuery(" SELECT zjson  FROM ZVOYAGE  WHERE  zvoyage.ZIDMTRIP=" + voyageId, null);
            if (cursor != null && cursor.moveToFirst()) {
                json = cursor.getString(0);
            }
        } catch (Throwable t) {
            AppUtils.logThrowable(t, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return json;
    }

    /**
     * Returns {ZTIMESTAMP or -1, the larger of ZTIMESTAMP and ZUSERUPDATE with -1 for null, pk of
     * any one destination}. For example, a null timestamp with a user update of 500 gives {-1,
     * 500, pk}. With no destinations the third value reads as 0. A negative id, a missing row or
     * an error gives {-1, -1, -1}.
     */
    public static long[] getVoyageTimestamps(BaseDao tripDao,
                                             int zVoyageId) {
        long[] timeSteaps = new long[]{-1, -1, -1};
        if (zVoyageId < 0) {
            return timeSteaps;
        }
        Cursor cursor = null;
        try {
            cursor = tripDao.rawQuery("SELECT  COALESCE(ZTIMESTAMP,-1),max(COALESCE(ZTIMESTAMP,-1),COALESCE(ZUSERUPDATE,-1)) , (select z_pk from zdestinations where zdestinations.zvoyageid=zvoyage.zidmtrip limit 1) as HAS_AT_LEASE_ONE_DESTINATIONS FROM ZVOYAGE WHERE zidmtrip="
                    + zVoyageId, null);

            if (cursor != null && cursor.moveToFirst()) {
                timeSteaps = new long[]{cursor.getLong(0),
                        cursor.getLong(1),
                        cursor.getLong(cursor.getColumnIndex("HAS_AT_LEASE_ONE_DESTINATIONS"))};
            }
        } catch (Throwable t) {
            AppUtils.logThrowable(t, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return timeSteaps;
    }

    /**
     * Removes the voyage's destinations, and either deletes the row or keeps it marked for a fresh
     * download. Before that, it deletes the guide and airport data that no other current voyage
     * still uses. Returns true once the deletes ran, and false when any step threw.
     */
    public static boolean deleteVoyageData(int voyageId, boolean deleteVoyage, BaseDao guidesDao) {
        Cursor cursor = null;
        try {
            // The result is one string of quoted skus joined by commas. It holds guide skus from
            // this voyage's non-plane legs that no other current voyage uses. It also holds
            // lowercased departure and arrival IATA codes with _airport appended, taken from the
            // main voyage's plane legs, that no current non-main voyage uses.
            cursor = guidesDao.rawQuery(" SELECT  group_concat( '''' || sku || '''' ) from(  select distinct zdestinations.zguidesku as sku from zvoyage left join zdestinations on zdestinations.zvoyageid=zvoyage.zidmtrip  where  zvoyage.zidmtrip= "
                    + voyageId
                    + " and  ifnull(zdestinations.ztransport_type,'') != 'Plane' and ifnull(zdestinations.zguidesku,'')!=''  and zdestinations.zguidesku not in (  select distinct zdestinations.zguidesku   from zvoyage  left join zdestinations on zdestinations.zvoyageid=zvoyage.zidmtrip  where  zvoyage.zidmtrip!= "
                    + voyageId
                    + " AND (  ZVOYAGE.zenddate is null  or ZVOYAGE.zstartdate is null  or ZVOYAGE.zenddate >=  (abs(strftime('%s', datetime('now') ) )*1000 - 86400000) )  and ifnull(zdestinations.zguidesku,'')!=''  and  ifnull(zdestinations.ztransport_type,'') !=  'Plane'  )  union    select distinct LOWER(zdestinations.zdeparture_iata) || '_airport'  as sku  from zvoyage  left join zdestinations on zdestinations.zvoyageid=zvoyage.zidmtrip  where zvoyage.zismain=1 and  ifnull(zdestinations.ztransport_type,'') =  'Plane'  and zdestinations.zdeparture_iata not in (  select distinct zdestinations.zdeparture_iata   from zvoyage  left join zdestinations on zdestinations.zvoyageid=zvoyage.zidmtrip  where  zvoyage.zismain!=1   and ifnull(zdestinations.zdeparture_iata,'')!=''  AND (  ZVOYAGE.zenddate is null  or ZVOYAGE.zstartdate is null  or ZVOYAGE.zenddate >=  (abs(strftime('%s', datetime('now') ) )*1000 - 86400000) ) and  ifnull(zdestinations.ztransport_type,'')  =  'Plane' )  union    select distinct LOWER(zdestinations.zarrival_iata) || '_airport'  as sku  from zvoyage  left join zdestinations on zdestinations.zvoyageid=zvoyage.zidmtrip  where zvoyage.zismain=1  and  ifnull(zdestinations.ztransport_type,'')   =  'Plane'  and zdestinations.zarrival_iata not in (  select distinct zdestinations.zarrival_iata   from zvoyage  left join zdestinations on zdestinations.zvoyageid=zvoyage.zidmtrip  where  zvoyage.zismain!=1  AND (  ZVOYAGE.zenddate is null  or ZVOYAGE.zstartdate is null  or ZVOYAGE.zenddate >=  (abs(strftime('%s', datetime('now') ) )*1000 - 86400000) )  and ifnull(zdestinations.zarrival_iata,'')!=''  and  ifnull(zdestinations.ztransport_type,'')   =  'Plane' ) ) ",
                    null);

            if (cursor != null && cursor.moveToFirst()) {
                final Context context = guidesDao.appContext;
                // The quoted list goes to GuideQueries.deleteGuideSkus as it is. It is then
                // unquoted and split for the per-sku file work, so the text "'a','b'" yields a and
                // b.
                String unusedGuideSkusCondition = cursor.getString(0);
                if (!CommonUtils.isBlank(unusedGuideSkusCondition)) {

                    final AppPreferences appPreferences = AppPreferences.getInstance(context);
                    GuideQueries.deleteGuideSkus(guidesDao, unusedGuideSkusCondition);
                    final AppPaths appPaths = AppPaths.getInstance(context);
                    final File dbDir = new File(appPaths.getDbDir() + "/");
                    dbDir.mkdirs();
                    for (String guideSku : unusedGuideSkusCondition.replace("'", "").split(",")) {
                        new File(appPaths.getMapPath(guideSku)).delete();
                        CommonUtils.deleteRecursively(new File(appPaths.getRoutePath(guideSku)));
                        appPreferences.putBooleanEncrypted("KY_DO_NOT_CHECK_WIKI_n" +
                                guideSku, false);
                    }
                    // The timer key is removed only when some sku was deleted. A voyage whose
                    // guides are all shared keeps its key.
                    appPreferences.removeKey("TIMER_SET_" + voyageId);
                }
            }
            // Destinations are deleted after the sku query, which reads them, has finished.
            guidesDao.execute("ZDESTINATIONS", "zvoyageid=" + voyageId);
            if (deleteVoyage) {
                guidesDao.execute("ZVOYAGE", "zidmtrip=" + voyageId);
            } else {
                // The kept row is marked stale. Its timestamps become -1, so getVoyageTimestamps
                // reports -1 and isShouldUpdate reports true until updateVoyage runs again.
                ContentValues values = new ContentValues();
                values.put("zshouldupdate", "1");
                values.put("ZUSERUPDATE", -1);
                values.put("ZTIMESTAMP", -1);
                guidesDao.update("ZVOYAGE",
                        "zidmtrip=" + voyageId, values);
            }
            return true;
        } catch (Throwable t) {
            AppUtils.logThrowable(t, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return false;
    }

    /**
     * Returns the id of the first main row, or -1 when none exists or on error.
     */
    public static int getMainVoyageId(BaseDao tripDao) {
        int mainVoyageId = -1;
        Cursor cursor = null;
        try {
            cursor = tripDao.rawQuery(" SELECT zidmtrip FROM ZVOYAGE  WHERE zvoyage.zismain=1 ", null);

            if (cursor != null && cursor.moveToFirst()) {
                mainVoyageId = cursor.getInt(0);
            }
        } catch (Throwable t) {
            AppUtils.logThrowable(t, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return mainVoyageId;
    }

    /**
     * Fetches the user's voyages from the server, blocking until GuideApi returns, and imports
     * them. A code of 204, a missing activity or a finishing activity returns false without
     * touching result. A successful import sets result.code to 220 and returns true. An
     * unsupported-version reply sets 505 and returns true. A failed import is logged and returns
     * false. result must be non-null on the paths that set its code.
     */
    public static boolean applyRemoteStatus(final HttpResult<?> result,
                                            final BaseMtripActivity activity) {
        if (activity != null && !activity.isFinishing()) {

            final HttpResult<?> voyageResult = GuideApi.getUserVoyages(activity.getApplicationContext());

            if (voyageResult != null && voyageResult.code == 204) {
                return false;
            }
            if (voyageResult != null && voyageResult.isSuccess()
                    && !CommonUtils.isBlank((String) voyageResult.body)) {
                try {

                    JSONObject response = new JSONObject((String) voyageResult.body);
                    VoyageImporter.importVoyages(response, activity);
                    result.code = 220;
                    return true;
                } catch (Exception e) {
                    AppUtils.logThrowable(e, false);
                }
            } else if (voyageResult != null && voyageResult.isVersionUnsupported()) {
                result.code = 505;
                return true;
            }
        }
        return false;
    }

    /**
     * Always returns false, and toggleMainOffline passes that value on to AppState.setPendingFlag.
     */
    public static boolean clearMainVoyageCache(BaseDao baseDao) {
        baseDao.getClass().getName();
        new EmptyHolder();
        AppUtils.closeCursor(null);
        return false;
    }

    /**
     * Builds the main voyage row with the aliases that readTravel looks up by name. Renaming an
     * alias here without changing readTravel breaks the mapping. Returns null when there is no
     * main voyage or when mapping throws, for example on a malformed zjson.
     */
    public static Voyage getMainTravel(BaseDao tripDao) {
        tripDao.getClass().getName();
        new EmptyHolder();
        Cursor cursor = null;
        try {
            // readTravel reads ZHAS_BOOKING, HAS_CREATE_TRAVEL and the ZVOYAGE_ aliases without
            // checking for -1, so these columns must always be selected. Optional columns such as
            // ZISONLINE are checked before use.
            cursor = tripDao.rawQuery(
                    " SELECT  ZSTARTDATE as ZVOYAGE_ZSTARTDATE ,ZENDDATE as ZVOYAGE_ZENDDATE ,ZNAME as ZVOYAGE_ZNAME ,ZIDMTRIP as ZVOYAGE_ZIDMTRIP ,zjson as ZZVOYAGEJSON ,ZDESCRIPTION as ZVOYAGE_ZDESCRIPTION ,ZVOYAGE.ZUSERSHIPSTOPEXPIRATION as  ZVOYAGE_ZEXPIRATION ,ZVOYAGE.ZUSERSHIPSTOPLAT as  ZVOYAGE_ZSHIPLAT ,ZVOYAGE.ZUSERSHIPSTOPLON as  ZVOYAGE_ZSHIPLON ,ZVOYAGE.zgroupid  as ZVOYAGE_ZGROUPID  , zvoyage.ZSHOULDUPDATE as ZVOYAGE_ZSHOULDUPDATE , zvoyage.ZTRAVELTYPE as ZVOYAGE_ZTRAVELTYPE , zvoyage.ZROLE as ZVOYAGE_ZROLE,"
                            + VoyageQueries.isOnlineColumnSql() + ","
                            + VoyageQueries.shareFlightStatusColumnSql() + ","
                            + VoyageQueries.bookingColumnSql() + ","
                            + Ancillary.hasCreateTravelColumn("create_new_voyage")
                            + " FROM ZVOYAGE  WHERE zvoyage.zismain=1 ",
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                return readTravel(tripDao.appContext, cursor);
            }
        } catch (Throwable throwable) {
            AppUtils.logThrowable(throwable, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return null;
    }

    /**
     * Produces the ZISONLINE column, which is 1 when the voyage ended before the cutoff, or when
     * it has a download_data ancillary and ZISOFFLINE is 0 or null. AND binds before OR here, as
     * in updateVoyageOfflineState.
     */
    public static String isOnlineColumnSql() {
        return " ( ZVOYAGE.zenddate<   (abs(strftime('%s', datetime('now') ) )*1000 - 86400000)  or "
                + Ancillary.groupAncillaryIdSubquery("download_data") + "  >0  and  ifnull(zvoyage.ZISOFFLINE,0)==0 )  as ZISONLINE";
    }

    /**
     * Produces ZHASSHAREFLIGHTSTATUS, which is 1 only for a voyage not yet past the cutoff that
     * also has a share_flight_status ancillary.
     */
    public static String shareFlightStatusColumnSql() {
        return " ( ZVOYAGE.zenddate>=   (abs(strftime('%s', datetime('now') ) )*1000 - 86400000)  and "
                + Ancillary.groupAncillaryIdSubquery("share_flight_status") + "  >0  ) as ZHASSHAREFLIGHTSTATUS";
    }

    /**
     * Maps one cursor row onto a new Voyage, looking every column up by alias. Required columns
     * must be present, because a missing one gives index -1 and the read throws. Optional ones are
     * tested for -1 first, so the same method can take cursors from differently shaped queries.
     * JSON or number parse errors propagate to the caller.
     */
    public static Voyage readTravel(Context context, Cursor cursor) throws Exception {

        Voyage travel = new Voyage();
        travel.referenceCode = cursor.getString(cursor.getColumnIndex("ZVOYAGE_ZROLE"));
        final long startDate = cursor.getLong(cursor.getColumnIndex("ZVOYAGE_ZSTARTDATE"));
        final long endDate = cursor.getLong(cursor.getColumnIndex("ZVOYAGE_ZENDDATE"));
        int index = cursor.getColumnIndex("ZVOYAGE_HAS_CRUISE");
        if (index != -1) {
            travel.hasMap = cursor.getInt(index) == 1;
        }
        // Dates, ship location and expiry are filled only when both dates are above 1. Undated
        // voyages leave these fields at their defaults.
        if (startDate > 1 && endDate > 1) {

            travel.dates = new Date[]{
                    new Date(CommonUtils.convertTimeZone(startDate, true)),
                    new Date(CommonUtils.convertTimeZone(endDate, true))};
            travel.shipLocation = new GeoPoint(
                    cursor.getDouble(cursor.getColumnIndex("ZVOYAGE_ZSHIPLAT")),
                    cursor.getDouble(cursor.getColumnIndex("ZVOYAGE_ZSHIPLON")));
            travel.mapExpiry = cursor.getLong(cursor.getColumnIndex("ZVOYAGE_ZEXPIRATION"));
        }

        travel.destination = cursor.getString(cursor.getColumnIndex("ZVOYAGE_ZNAME"));
        travel.status = cursor.getInt(cursor.getColumnIndex("ZVOYAGE_ZIDMTRIP"));
        // This compares the device clock with the raw end date. Further down, the value is ANDed
        // with addItemsAvailable, so it stays true only if both hold.
        travel.archived = Calendar.getInstance().getTimeInMillis() <= endDate;
        // The wiki configuration file must exist on disk for a positive id. A voyage with no local
        // file gets false even if it has a guide.
        travel.guideEnabled = travel.status > 0
                && new File(AppPaths.getInstance(context).getWikiConfPath(travel.status)).exists();
        travel.aboutAllowed = !CommonUtils.isBlank(cursor.getString(cursor.getColumnIndex("ZVOYAGE_ZDESCRIPTION")));
        travel.hasTours = cursor.getInt(cursor.getColumnIndex("ZVOYAGE_ZSHOULDUPDATE")) == 1;
        boolean hasBooking = cursor.getInt(
                cursor.getColumnIndex("ZHAS_BOOKING")) > 0;

        int ancIdx = cursor.getColumnIndex("ZANCIDASATIS");
        travel.hasSchedule = ancIdx != -1 && !CommonUtils.isBlank(cursor.getString(ancIdx));

        travel.position = cursor.getInt(cursor.getColumnIndex("ZVOYAGE_ZGROUPID"));

        // The create-travel ancillary column sets downloaded. A null column reads as 0, which
        // gives false.
        boolean createTravelAllowed = cursor.getInt(cursor.getColumnIndex("HAS_CREATE_TRAVEL")) > 0;
        travel.downloaded = createTravelAllowed;
        String json = cursor.getString(cursor.getColumnIndex("ZZVOYAGEJSON"));

        if (!CommonUtils.isBlank(json)) {

            final JSONObject jsonObject = new JSONObject(json);
            travel.loadImages(jsonObject.optJSONArray("mobile_header_pictures"));

            boolean refreshGuideList = false;
            // The packed group info is used only when no header image slots were loaded from the
            // JSON. When the string does not split into exactly four parts, it is ignored. A
            // non-numeric id or flag throws NumberFormatException out of this method.
            if (!travel.hasImageSlots() && (index =
                    cursor.getColumnIndex("ZVOYAGE_ZGROUPINFO_DATA")) != -1) {
                final String string = cursor.getString(index);
                if (!CommonUtils.isBlank(string)) {
                    // Packed group info: name, id, picture, refresh flag
                    final String[] split = string.split("---###---");
                    if (split.length == 4) {
                        travel.legacyInfo = new GroupInfo(Integer.valueOf(split[1]));
                        travel.legacyInfo.groupName = split[0];
                        travel.legacyInfo.pictureBig = split[2];
                        refreshGuideList = Integer.valueOf(split[3]) == 1;
                    }
                }
            }

            travel.premium = jsonObject.optBoolean("manage_allow_travellers_tracking");
            travel.shared = jsonObject.optBoolean("prompt_travellers_before_tracking_gps");
            travel.offline = jsonObject.optBoolean("user_can_edit_destination_itinerary");
            travel.visible = jsonObject.optBoolean("user_can_online_check_in");

            travel.description = jsonObject.optString("smooch_token");
            travel.restricted = jsonObject.optBoolean("is_tour_leader");

            travel.shortName = jsonObject.optString("public_url");
            travel.title = jsonObject.optString("identifier");

            travel.count = jsonObject.optInt("creator_id");
            // The schedule flag survives only when the creator is unknown (0 or less) or is not
            // the current share user. For example, a creator of 42 with a user of 42 clears it.
            travel.hasSchedule = travel.hasSchedule && (travel.count <= 0 || travel.count != AppPreferences.getUserIdShare(context));
            travel.buildMenu(jsonObject.optJSONArray("menu_items"), false,
                    hasBooking, context, refreshGuideList,
                    (index = cursor.getColumnIndex("ZVOYAGE_ZHAS_AT_LEASE_ONE_GUIDE")) != -1 && cursor.getInt(index) > 0);
            travel.travelType = cursor.getString(cursor.getColumnIndex("ZVOYAGE_ZTRAVELTYPE"));
        }
        // addItemsAvailable is read after the JSON block, so for a blank zjson it keeps its
        // default value.
        travel.archived = travel.archived && travel.addItemsAvailable;
        boolean hasAirport = (index = cursor.getColumnIndex("ZVOYAGE_ZHAS_AT_LEASE_ONE_GUIDE_2")) != -1
                && cursor.getInt(index) > 0;
        if (hasAirport) {
            travel.dataDownloadItem = Ancillary.fromCursorColumn(context, cursor,
                    "download_data");
        }
        // A ZISONLINE column, when present, also updates the global pending flag in AppState as a
        // side effect of mapping.
        if ((index = cursor.getColumnIndex("ZISONLINE")) != -1) {
            travel.showDetails = cursor.getInt(index) == 1;
            AppState.setPendingFlag(travel.showDetails);
        }
        // A share-flight item is built only when the voyage qualifies and the cursor also reports
        // at least one flight. Both columns are optional here.
        if ((index = cursor.getColumnIndex("ZHASSHAREFLIGHTSTATUS")) != -1) {
            if (cursor.getInt(index) > 0) {
                if ((index = cursor.getColumnIndex("ZHAS_AT_LEASE_ONE_FLIGHT")) != -1 && cursor.getInt(index) > 0) {
                    travel.shareFlightItem = Ancillary.fromCursorColumn(context, cursor,
                            "share_flight_status");
                }
            }
        }
        return travel;
    }

    /**
     * Flips ZISOFFLINE on the main voyage: 1 becomes 0, and 0 or null becomes 1. Returns whatever
     * AppState.setPendingFlag gives for false, or true when the update throws.
     */
    public static boolean toggleMainOffline(final BaseDao baseDao) {
        try {
            baseDao.execSql(" update zvoyage set ZISOFFLINE= (case when ZISOFFLINE==1 then 0 else 1 end) where zvoyage.zismain=1 ");
            return AppState.setPendingFlag(VoyageQueries.clearMainVoyageCache(baseDao));

        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
        return true;
    }

    /**
     * For every sku that DestinationQueries.queryUnusedGuideSkus returns, it deletes the guide's
     * picture files and its route directory. The query runs on the TripDao singleton, while the
     * file deletes use the given dao. Blank skus and the value -1 are skipped.
     */
    public static void deleteAllDownloads(BaseDao baseDao) {
        Cursor cursor = null;
        try {
            final AppPaths appPaths = AppPaths.getInstance(baseDao.appContext);

            cursor = DestinationQueries.queryUnusedGuideSkus(TripDao.getInstance(baseDao.appContext));
            String guideSku;
            while (cursor != null && cursor.moveToNext()) {
                guideSku = cursor.getString(cursor.getColumnIndex("ZGUIDE_SKU"));
                if (!CommonUtils.isBlank(guideSku) &&
                        !"-1".equalsIgnoreCase(guideSku)) {
                    // Picture.deleteFiles takes a quoted sku, the same form as the concatenated
                    // list in deleteVoyageData.
                    Picture.deleteFiles("'" + guideSku + "'", baseDao, false);
                    CommonUtils.deleteRecursively(new File(appPaths.getRoutePath(guideSku)));
                }
            }
        } catch (Exception e) {
            AppUtils.logThrowable(e, true);
        } finally {
            try {
                AppUtils.closeCursor(cursor);
            } catch (Exception e) {
                AppUtils.logThrowable(e, false);
            }
        }
    }

    /**
     * Appends the main voyage's unexpired flight legs to the caller's list, and returns that same
     * list. Only plane legs with both IATA codes set are read, ordered by day and then by start. A
     * bad visits JSON stops the loop, but legs already added stay in the list.
     */
    public static ArrayList<FlightAlert> addFlightDestinations(ArrayList<FlightAlert> flights,
                                                               BaseDao baseDao) {

        baseDao.getClass().getName();
        new EmptyHolder();
        Cursor cursor = null;
        try {
            // No time zone is set, so FlightAlert parses these timestamps in the device's default
            // zone. The one formatter is shared by every alert built in this loop.
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            cursor = baseDao.rawQuery(" select zdestinations.zidmtrip as ZDS_ZIDM, zdestinations.zvisits as ZDEST_ZVISITS from zvoyage  left join zdestinations on zdestinations.zvoyageid=zvoyage.zidmtrip   where  zvoyage.zismain=1  and zdestinations.ztransport_type= ?  and ifnull(zdestinations.ZDEPARTURE_IATA,'')!=''  and ifnull(zdestinations.ZARRIVAL_IATA,'')!=''  order by  zdestinations.zday asc,zdestinations.zstartdate asc ",
                    new String[]{"Plane"});
            String json;
            while (cursor != null && cursor.moveToNext()) {
                json = cursor.getString(
                        cursor.getColumnIndex("ZDEST_ZVISITS"));
                if (!CommonUtils.isBlank(json)) {
                    final FlightAlert flight = new FlightAlert(
                            cursor.getInt(
                                    cursor.getColumnIndex("ZDS_ZIDM")),
                            new JSONObject(json),
                            simpleDateFormat, baseDao.appContext);
                    if (!flight.expired) {
                        flights.add(flight);
                    }
                }
            }
        } catch (Throwable throwable) {
            AppUtils.logThrowable(throwable, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return flights;
    }

    /**
     * COMING_TRIP is always the first tab, even on error. Each later tab needs a matching voyage:
     * a past traveler or tour_leader voyage, a current voyage with another role, or a current
     * approver voyage.
     */
    public static LinkedList<String> getTripTabs(BaseDao baseDao) {
        LinkedList<String> tabs = new LinkedList<String>();
        Cursor cursor = null;
        try {

            String where = " AND (  ZVOYAGE.zenddate is null  or ZVOYAGE.zstartdate is null  or ZVOYAGE.zenddate >= "
                    + " (abs(strftime('%s', datetime('now') ) )*1000 - 86400000) " + ")";
            // Unlike queryVoyageList, the past-trip subquery has no ifnull, so voyages with a null
            // role are not counted, and NOT IN with a null role excludes them too.
            cursor = baseDao.rawQuery(" select     (   SELECT ZVOYAGE.zidmtrip     FROM ZVOYAGE    where    zrole in ( ? ,?)   and (   ZVOYAGE.zenddate <   (abs(strftime('%s', datetime('now') ) )*1000 - 86400000) )   limit 1  )   as ZPASTRIP  , (  SELECT ZVOYAGE.zidmtrip     FROM ZVOYAGE    where    zrole not in ( ? ,?)  "
                    + where
                    + " limit 1  )   as ZHASMYTRAVELERS  , (  SELECT ZVOYAGE.zidmtrip     FROM ZVOYAGE    where    zrole = ?  "
                    + where + " limit 1  )   as ZHASAPPOVER  "
                    , new String[]{"traveler", "tour_leader", "traveler", "tour_leader", "approver"});

            tabs.add("COMING_TRIP");
            if (cursor != null && cursor.moveToFirst()) {
                // A tab is added only when its subquery yields an id greater than 1. A null result
                // reads as 0 and adds no tab.
                if (cursor.getInt(cursor.getColumnIndex("ZPASTRIP")) > 1) {
                    tabs.add("PAST_TRIP");
                }
                if (cursor.getInt(cursor.getColumnIndex("ZHASMYTRAVELERS")) > 1) {
                    tabs.add("APPROUVER");
                }
                if (cursor.getInt(cursor.getColumnIndex("ZHASAPPOVER")) > 1) {
                    tabs.add("APPROUVAL_REQUEST");
                }
            }
        } catch (Throwable t) {
            AppUtils.logThrowable(t, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return tabs;
    }

    /**
     * Produces ZHAS_BOOKING, the id of the first booking-type ancillary linked to the voyage's
     * group, or null when there is none. In readTravel, null reads as 0 and gives no booking.
     */
    public static String bookingColumnSql() {

        return " ( select zancillary.zidmtrip from zgroupancillary  left join zancillary on zancillary.z_pk=zgroupancillary.zancillarypk  where  zgroupancillary.zgroupid=zvoyage.zgroupid  and   zancillary.ztype in('flights', 'accommodation', 'car_rental', 'airport_transfer', 'insurance', 'visa', 'train', 'airport_lounge') limit 1 ) as ZHAS_BOOKING ";
    }

}
