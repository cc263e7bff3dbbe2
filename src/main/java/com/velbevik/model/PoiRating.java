/*
 * Reads user ratings of a city's POIs as JSON, flags them once handed out, and saves one rating
 * per POI. loadRatingsJson returns ratings whose ZALREADYSUGGESTED is 0 or null, markSuggested
 * sets that flag to 1 so the rows it touches stop passing that filter, and saveRating inserts new
 * ratings with the flag cleared so the next load picks them up. Every method logs and swallows its
 * errors instead of throwing.
 */
package com.velbevik.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.velbevik.dao.BaseDao;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PoiRating {
    public int poiId;
    public float rating;

    public static JSONArray loadRatingsJson(BaseDao dao, String citySKU, String iphonePoiId) {
        JSONArray result = new JSONArray();

        Cursor cursor = null;
        try {
            // The SKU is inlined as a SQL literal with single quotes doubled, so O'Hare becomes
            // 'O''Hare', and a null SKU becomes the text null through String.valueOf. Only
            // unsuggested ratings tied to a POI with a positive id are returned.
            cursor = dao.queryGrouped("ZUSERRATING",
                    " LEFT JOIN ZPOI ON ZUSERRATING.ZPOI=ZPOI.zidmtrip " +
                    " LEFT JOIN zcity ON ZPOI.ZCITY=ZCITY.ZIDMTRIP ", new String[]{
                    "ZUSERRATING.zrating",
                    "ZPOI.zidmtrip"
            }, "zcity.ZSKU ='" + String.valueOf(citySKU).replace("'", "''") + "' " +
                    " AND (ZUSERRATING.ZALREADYSUGGESTED=0 " +
                    " OR ZUSERRATING.ZALREADYSUGGESTED is null) " +
                    " AND ZPOI.zidmtrip>0 ", null, null);

            while (cursor != null && cursor.moveToNext()) {
                // A JSONException on one row is logged and drops only that row; any other
                // exception ends the loop and the array built so far is returned.
                try {
                    PoiRating poiRating = new PoiRating();
                    poiRating.rating = cursor.getFloat(0);
                    poiRating.poiId = cursor.getInt(1);
                    result.put(new JSONObject(poiRating.toJson(iphonePoiId)));
                } catch (JSONException e) {
                    AppUtils.logThrowable(e, false);
                }
            }


        } catch (Exception ex) {
            AppUtils.logThrowable(ex, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }

        return result;
    }

    /**
     * Serializes the rating, its POI id and the caller-supplied id into a JSON string, or logs and
     * returns null if building it fails.
     */
    private String toJson(String iphonePoiId) {
        JSONObject json = new JSONObject();
        try {
            json.put("value", rating);
            json.put("poi_id", poiId);
            json.put("iphone_poi_id", iphonePoiId);
            return json.toString();
        } catch (JSONException e) {
            AppUtils.logThrowable(e, false);
            return null;
        }
    }

    /**
     * Sets ZALREADYSUGGESTED to 1 on unsuggested ratings whose POI belongs to the city with this
     * SKU, quoted as in loadRatingsJson. True only when at least one row changed, so false means
     * nothing to mark or an error.
     */
    public static boolean markSuggested(BaseDao dao, String sku) {
        boolean result = false;
        try {
            ContentValues values = new ContentValues();
            values.put("ZALREADYSUGGESTED", 1);
            result = dao.update("ZUSERRATING",
                    "(ZUSERRATING.ZALREADYSUGGESTED=0 OR ZUSERRATING.ZALREADYSUGGESTED is null)" +
                            " AND ZUSERRATING.ZPOI IN " +
                            " ( select ZPOI.z_pk " +
                            " FROM ZUSERRATING " +
                            " LEFT JOIN " +
                            " ZPOI ON ZUSERRATING.ZPOI=ZPOI.z_pk " +
                            " LEFT JOIN " +
                            " zcity ON ZPOI.ZCITY=ZCITY.ZIDMTRIP " +
                            " WHERE " +
                            " zcity.ZSKU ='" + String.valueOf(sku).replace("'", "''") + "')", values) > 0;
        } catch (Throwable t) {
            AppUtils.logThrowable(t, false);
        }
        return result;
    }

    /**
     * Returns -1 when an existing rating was updated, 1 when a new one was added, -9 on error.
     */
    public static int saveRating(BaseDao dao, int poiId, float value) {
        try {
            ContentValues values = new ContentValues();
            values.put("ZRATING", value);
            values.put("ZPOI", poiId);
            // ZCREATEDAT is written on every call, so updating a rating also refreshes its
            // timestamp.
            values.put("ZCREATEDAT", CommonUtils.currentUnixSeconds());

            // An existing rating is updated in place, falling back to insert when the update
            // changes no row.
            if (hasRating(dao, poiId)) {
                // The update leaves ZALREADYSUGGESTED as it was, so an already suggested rating
                // stays suggested; the fallback insert leaves it null, which loadRatingsJson
                // counts as unsuggested.
                if (dao.update("ZUSERRATING",
                        "ZPOI=" + String.valueOf(poiId), values) <= 0)
                    dao.insert("ZUSERRATING", values);
                return -1;
            }

            // New ratings start unsuggested so the next loadRatingsJson for the POI's city returns
            // them.
            values.put("ZALREADYSUGGESTED", Boolean.FALSE);
            dao.insert("ZUSERRATING", values);
            return 1;

        } catch (Throwable t) {
            AppUtils.logThrowable(t, false);
            return -9;
        }
    }

    /**
     * True when any ZUSERRATING row exists for the POI; a failed query counts as none, which sends
     * saveRating down the insert path.
     */
    private static boolean hasRating(BaseDao dao, int poiId) {
        Cursor c = null;
        boolean result = false;
        try {
            c = dao.query("zuserrating", new String[]{"z_pk"}, "ZPOI=?", new String[]{String.valueOf(poiId)});
            if (c != null && c.moveToFirst()) {
                result = true;
            }
        } catch (Throwable t) {
            AppUtils.logThrowable(t, false);
        } finally {
            AppUtils.closeCursor(c);
        }
        return result;
    }
}
