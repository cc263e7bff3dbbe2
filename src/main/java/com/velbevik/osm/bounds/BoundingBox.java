/*
 * Represents a rectangular map area by its latitude and longitude edges, with zoom limits, a
 * center, a tile title and the ids of its city and parent region, and reads and writes
 * ZBOUNDINGBOX rows. The query methods each build a long join that resolves the selected guide,
 * its display language, cities, city areas and translations. Each picks rows by the guide's
 * city-area and city filter flags and turns the first row into an instance through fromCursor.
 * getCurrent returns the box held in AppState when there is one, and otherwise loads one and
 * stores it there; findByLocation falls back to getCurrent. Instance methods derive the center
 * lazily, test whether points lie inside, and convert to and from SKBoundingBox, whose first
 * corner carries the maximum latitude and minimum longitude.
 */
package com.velbevik.osm.bounds;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;

import com.velbevik.dao.BaseDao;
import com.velbevik.dao.PoiQueryColumns;
import com.velbevik.dao.SqlJoins;
import com.velbevik.dao.query.BoundingBoxColumns;
import com.velbevik.model.City;
import com.velbevik.model.CityRepository;
import com.velbevik.model.MapAnnotation;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppSettings;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.tools.GeoUtils;
import com.velbevik.view.fragment.dialog.CityAreaFilterFragment.CityAreaItem;
import com.zentatec.ngx.SKCoordinate;
import com.zentatec.ngx.map.SKBoundingBox;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.mapsforge.core.model.GeoPoint;

/**
 * The four edges are public fields that callers may set directly. The constructors set only the
 * edges, while fromCursor also fills the zoom limits, center, tile, model-type flags, cityId and
 * parentRegionId.
 */
public class BoundingBox implements Serializable {

    /**
     * Read from the CITY_ID column in fromCursor; this is the only field that equals compares.
     */
    public int cityId;
    /**
     * True when the row's model type is city_area. Boxes built from raw coordinates, SK boxes or
     * JSON keep false.
     */
    public boolean cityArea = false;
    /**
     * Keys read by the JSONObject constructor, one per edge.
     */
    final private static String KEY_MAX_LATITUDE = "lat_max";
    final private static String KEY_MIN_LATITUDE = "lat_min";
    final private static String KEY_MAX_LONGITUDE = "lon_max";
    final private static String KEY_MIN_LONGITUDE = "lon_min";
    public double minLatitude;
    public double maxLatitude;
    public double minLongitude;
    public double maxLongitude;
    /**
     * Title read from the ZBOUNDINGBOX_TILE column; getTile swaps in fallbackTile when this is
     * blank.
     */
    private String tile;
    public int minZoom;
    public int maxZoom;
    public String fallbackTile;
    /**
     * Either taken from the stored center columns in fromCursor or computed once by getCenter,
     * then kept.
     */
    private GeoPoint center;
    /**
     * Read from the CITYAREA_zparentregion column of the joined city-area row.
     */
    public int parentRegionId;
    /**
     * Defaults to true; fromCursor clears it for city and city_area rows, so only guide-level rows
     * keep it.
     */
    public boolean guide = true;


    /**
     * Leaves every edge at 0. isValid is then false, so getCenter returns null until the edges are
     * set.
     */
    public BoundingBox() {

    }

    /**
     * The arguments are in the order min latitude, max latitude, min longitude, max longitude.
     * This is not the corner order that SKBoundingBox uses.
     */
    public BoundingBox(double minLatitude, double maxLatitude, double minLongitude, double maxLongitude) {
        this.minLatitude = minLatitude;
        this.maxLatitude = maxLatitude;
        this.minLongitude = minLongitude;
        this.maxLongitude = maxLongitude;
    }

    /**
     * In an SK box the top-left corner is the north-west one, so its latitude is the maximum and
     * its longitude the minimum. The bottom-right corner gives the minimum latitude and maximum
     * longitude. toSkBoundingBox reverses this mapping.
     */
    public BoundingBox(SKBoundingBox bb) {
        this(
                bb.getBottomRight().getLatitude(),
                bb.getTopLeft().getLatitude(),
                bb.getTopLeft().getLongitude(),
                bb.getBottomRight().getLongitude());
    }

    /**
     * optDouble yields NaN for a missing key. Every comparison with NaN is false, so such a box
     * fails isValid, gets no center from getCenter, and contains no point in containsCoordinates
     * or containsLocation.
     */
    public BoundingBox(JSONObject bb) {
        this(
                bb.optDouble(KEY_MIN_LATITUDE),
                bb.optDouble(KEY_MAX_LATITUDE),
                bb.optDouble(KEY_MIN_LONGITUDE),
                bb.optDouble(KEY_MAX_LONGITUDE));
    }


    /**
     * Sets zismain=1 on at most one zcity row, and only when no city area of region type regionsku
     * under the guide with sku value is already main. The row must be a child of that guide's city
     * and be its first city area by name. The five placeholders are bound in order regionsku,
     * value, value, regionsku, value, which matches the order of the ? marks in the text. Failures
     * propagate from execSqlOrThrow.
     */
    public static void markMainCity(String value, String regionsku, BaseDao dao) {
        dao.execSqlOrThrow(
                " update zcity set zismain=1 WHERE "
                        + " (SELECT cityarea.zidmtrip FROM zguide"
                        + " LEFT JOIN zregiontype ON zregiontype.zsku=? "
                        + " LEFT JOIN zcity ON zcity.zguide=zguide.zidmtrip "
                        + " LEFT JOIN zcity cityarea ON cityarea.zparentregion=zcity.zidmtrip  AND zregiontype.zidmtrip=cityarea.zregiontype "
                        + " WHERE  cityarea.zismain=1 "
                        + " AND zguide.zsku = ? "
                        + " limit 1 ) is null "
                        + " AND zparentregion =( SELECT zcity.zidmtrip FROM zguide LEFT JOIN zcity ON zcity.zguide=zguide.zidmtrip WHERE zguide.zsku = ? "
                        + " limit 1  ) "
                        + " AND zidmtrip = (SELECT cityarea.zidmtrip"
                        + " FROM zguide "
                        + " LEFT JOIN zregiontype ON zregiontype.zsku=? "
                        + " LEFT JOIN zcity ON zcity.zguide=zguide.zidmtrip "
                        + " LEFT JOIN zcity cityarea ON cityarea.zparentregion=zcity.zidmtrip AND zregiontype.zidmtrip=cityarea.zregiontype "
                        + " WHERE  zguide.zsku = ? "
                        + " order by cityarea.zname "
                        + " limit 1) ", new String[]{regionsku, value, value, regionsku, value});
    }

    /**
     * Looks for a box containing the point, with a strict lower bound and an inclusive upper bound
     * on both axes. The guide's flags decide the wanted model type: city_area if the city-area
     * flag is set, otherwise city if the city filter is set, otherwise guide. Ties are ordered by
     * city-area or city position. When the point is null, fails the check below, matches nothing,
     * or the query throws, the result comes from getCurrent instead.
     */
    public static BoundingBox findByLocation(GeoPoint geoPoint, BaseDao dao) {

        try {

            if (geoPoint != null && geoPoint.i()) {
                double longitude = geoPoint.getLongitude();
                double latitude = geoPoint.getLatitude();
                // The coordinates are written into the SQL text as Java doubles. For example,
                // latitude 59.9 matches a row with min 59.8 and max 59.9, because the upper edge
                // is inclusive, but not a row whose minimum is 59.9.
                BoundingBox box = queryFirst(" ZBOUNDINGBOX.ZMODELID>0 " +
                                " AND " + latitude + " > ZBOUNDINGBOX.ZMINLATITUDE AND " + latitude + " <= ZBOUNDINGBOX.ZMAXLATITUDE" +
                                " AND " + longitude + " > ZBOUNDINGBOX.ZMINLONGITUDE AND " + longitude + " <= ZBOUNDINGBOX.ZMAXLONGITUDE" +
                                " AND " + " ( CASE WHEN ZGUIDE.ZHASCITYAREAFILTER ==1 THEN ZBOUNDINGBOX.zmodeltype='city_area' ELSE " +
                                " CASE WHEN ZGUIDE.ZHASCITYFILTER ==1 THEN ZBOUNDINGBOX.zmodeltype='city' else ZBOUNDINGBOX.zmodeltype='guide' END " +
                                " END) ",
                        "    ( CASE WHEN ZGUIDE.ZHASCITYAREAFILTER ==1 THEN cityarea.zposition ELSE city.zposition END )  asc ",
                        dao);
                if (box != null) {
                    return box;
                }
            }

        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(null);
        }

        return BoundingBox.getCurrent(dao);
    }

    /**
     * Runs the shared bounding-box join against ZBOUNDINGBOX with the caller's selection and
     * order, and converts only the first row. Returns null when there is no row or anything
     * throws. The cursor is closed in finally on every path, including after fromCursor has
     * returned.
     */
    private static BoundingBox queryFirst(String selection, String order, BaseDao dao) {
        Cursor cursor = null;

        EmptyHolder holder = new EmptyHolder();

        try {
            // LANGUAGEDEFAULT is the default language of the selected guide's config. When that
            // config has no default item, it is the default of the first guide of type app.
            // LANGUAGE is the user's language (ZUSERLANGUAGE=1) when its code is among the guide's
            // configured languages, and LANGUAGEDEFAULT otherwise; translations are then joined on
            // that language's code.
            cursor = dao.queryGrouped("ZBOUNDINGBOX", new StringBuilder()
                    .append(" left join zguide on zguide.zisselected=1 ")
                    .append(" left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 " +
                            " LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE " +
                            " or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = ( " +
                            " select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 " +
                            " and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 ) " +
                            " left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1 " +
                            " AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE " +
                            " WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1 " +
                            " then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end ")
                    .append(SqlJoins.leftJoinCityArea("ZBOUNDINGBOX.ZMODELID"))
                    .append("left join zregiontype CITYregiontype on CITYregiontype.zsku='guide' ")
                    .append(" left join ZCITY CITY on (ZBOUNDINGBOX.ZMODELID=CITY.zidmtrip and CITY.ZREGIONTYPE = CITYregiontype.ZIDMTRIP and ZBOUNDINGBOX.zmodeltype!='guide') ")
                    .append("or (ZBOUNDINGBOX.ZMODELID=CITY.zguide and ZBOUNDINGBOX.zmodeltype='guide'   ) ")
                    .append(" left join ZTRANSLATION CITYTRANSLATION on CITYTRANSLATION.ZMODELTYPE='city'  and CITYTRANSLATION.zlanguage=LANGUAGE.ZCODE  and CITY.zidmtrip=CITYTRANSLATION.ZMODELID ")
                    .append(" left join ZTRANSLATION GUIDETRANSLATION on GUIDETRANSLATION.ZMODELTYPE='guide'  and GUIDETRANSLATION.zlanguage=LANGUAGE.ZCODE  and zguide.zidmtrip=GUIDETRANSLATION.ZMODELID ")
                    .append(" left join ZCITY CITYPARENT on CITYAREA.zparentregion=CITYPARENT.zidmtrip ")
                    .toString(),
                    BoundingBoxColumns.getBoundingBoxColumns(dao.appContext), selection, null, order);

            if (cursor != null) {
                if (cursor.moveToNext()) {
                    return fromCursor(cursor);
                }
            }
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }

        return null;
    }

    /**
     * Returns the box cached in AppState when present. Otherwise it loads one, stores the result
     * back in AppState, and returns it; the result may be null.
     */
    public static BoundingBox getCurrent(BaseDao dao) {

        BoundingBox box = AppState.getState(dao.appContext).getMapBounds();

        if (box != null) {
            return box;

        } else {
            AppSettings prefs = AppSettings.getInstance(dao.appContext);
            String app = AppSettings.getAppName();

            // A blank app name or ghost_city (case-insensitive) uses the Destination row keyed by
            // the legacy code. Any other app uses the selected guide's own box.
            if ("ghost_city".equalsIgnoreCase(app) ||
                    CommonUtils.isBlank(app)) {
                // The legacy code is concatenated into the selection, and LIMIT 1 rides inside it
                // because the order argument is null.
                box = queryFirst(" ZBOUNDINGBOX.ZMODELID ="+AppSettings.getLegacyCode(dao.appContext)+" AND ZBOUNDINGBOX.ZMODELTYPE='Destination' LIMIT 1 ", null, dao);
            } else {
                box = BoundingBox.loadSelectedGuide(dao);
            }

            AppState.getState(dao.appContext).setMapBounds(box);
        }

        return box;
    }

    /**
     * Does nothing for a null dao. Otherwise it closes the dao, resets main cities, clears the
     * main city and clears the secondary profile in that order; any Throwable is logged rather
     * than thrown.
     */
    public static void resetSelection(BaseDao dao) {

        if (dao == null)
            return;

        try{

            dao.close();

            CityRepository.resetMainCities(dao);

            // Clear city selection:
            City.clearMainCity(null, dao);
            // Clear saved Profiles :
            AppState.getState(dao.appContext).setSecondaryProfile(null);


        } catch (Throwable t) {
            AppUtils.logThrowable(t, false);
        } finally {
            // This runs even after a failure. The transaction is marked successful and a new one
            // is begun, so the caller is left inside an open transaction.
            dao.setTransactionSuccessful();
            dao.beginTransaction();
        }
    }

    /**
     * Selects the guide by sku through a bound parameter, not by the zisselected flag. With the
     * city-area flag set, it wants the main city_area row whose parent city belongs to that guide.
     * With the city flag set, it wants the main city row, also tied to the guide through
     * CITYPARENT. Otherwise it wants the guide's own box. Returns the first row, or null on no row
     * or error.
     */
    public static BoundingBox loadBySku(String guideSku, BaseDao dao) {
        Cursor cursor = null;

        try {

            cursor = dao.rawQuery(
                    " SELECT " + PoiQueryColumns.joinColumns(BoundingBoxColumns.getBoundingBoxColumns(dao.appContext)) +
                            " FROM ZBOUNDINGBOX " +
                            " LEFT JOIN zguide ON zguide.zsku=?" +
                            " left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 " +
                            " LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE " +
                            " or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = ( " +
                            " select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 " +
                            " and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 ) " +
                            " left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1 " +
                            " AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE " +
                            " WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1 " +
                            " then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end " +
                            SqlJoins.leftJoinCityTranslation("ZBOUNDINGBOX.ZMODELID") +
                            SqlJoins.leftJoinCityArea("ZBOUNDINGBOX.ZMODELID") +
                            " left join ZTRANSLATION GUIDETRANSLATION on GUIDETRANSLATION.ZMODELTYPE='guide' " +
                            " and GUIDETRANSLATION.zlanguage=LANGUAGE.ZCODE " +
                            " and zguide.zidmtrip=GUIDETRANSLATION.ZMODELID " +
                            " LEFT JOIN ZCITY CITYPARENT ON CITYAREA.zparentregion=CITYPARENT.zidmtrip " +
                            " WHERE  ZBOUNDINGBOX.ZMODELID>0 " +
                            " AND ( CASE WHEN ZGUIDE.ZHASCITYAREAFILTER ==1 THEN CITYAREA.zismain=1 AND ZBOUNDINGBOX.zmodeltype='city_area' AND CITYPARENT.zguide=zguide.zidmtrip " +
                            " ELSE  CASE WHEN ZGUIDE.ZHASCITYFILTER ==1 THEN CITY.zismain=1 AND ZBOUNDINGBOX.zmodeltype='city' AND CITYPARENT.zguide=zguide.zidmtrip " +
                            " ELSE zguide.zidmtrip=ZBOUNDINGBOX.zmodelid AND ZBOUNDINGBOX.zmodeltype='guide' END  end) ",
                    new String[]{guideSku});

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return fromCursor(cursor);
                }
            }
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }

        return null;
    }

    /**
     * Reads columns by the aliases that BoundingBoxColumns supplies, so a renamed alias makes
     * getColumnIndex return -1 and the read throw. The throw is caught and logged by each caller,
     * which then returns null. Model types compare case-insensitively, and any type other than
     * city or city_area, including null, leaves guide true.
     */
    private static BoundingBox fromCursor(Cursor cursor) {
        BoundingBox box = new BoundingBox();

        box.cityArea = "city_area".equalsIgnoreCase(
                cursor.getString(cursor.getColumnIndex("ZBOUNDINGBOX_ZMODELTYPE")));
        boolean city = "city".equalsIgnoreCase(
                cursor.getString(cursor.getColumnIndex("ZBOUNDINGBOX_ZMODELTYPE")));
        box.guide = !(city || box.cityArea);

        box.cityId = cursor.getInt(cursor.getColumnIndex("CITY_ID"));

        // HALF_UP rounding to a whole number, e.g. a stored 12.5 becomes 13 and 12.4 becomes 12.
        box.minZoom = new BigDecimal(cursor.getDouble(cursor.getColumnIndex("ZBOUNDINGBOX_ZMINZOOM"))).setScale(0, RoundingMode.HALF_UP).intValue();
        box.maxZoom = new BigDecimal(cursor.getDouble(cursor.getColumnIndex("ZBOUNDINGBOX_ZMAXZOOM"))).setScale(1, RoundingMode.HALF_UP).intValue();

        // A NULL column reads as null here, so the -500 sentinel below is kept for it.
        Double latitude = cursor.isNull(cursor.getColumnIndex("ZBOUNDINGBOX_ZCENTERLATITUDE")) ? null : cursor.getDouble(cursor.getColumnIndex("ZBOUNDINGBOX_ZCENTERLATITUDE"));
        Double longitude = cursor.isNull(cursor.getColumnIndex("ZBOUNDINGBOX_ZCENTERLONGITUDE")) ? null : cursor.getDouble(cursor.getColumnIndex("ZBOUNDINGBOX_ZCENTERLONGITUDE"));

        // The center is kept only when both columns are present. If latitude is 48.1 but longitude
        // is NULL, lon stays at the sentinel, center stays null, and getCenter later derives it
        // from the edges. A stored value exactly equal to the sentinel is treated as missing as
        // well.
        double lat = -500d, lon = -500d;

        if (latitude != null) {
            lat = latitude.doubleValue();
        }

        if (longitude != null) {
            lon = longitude.doubleValue();
        }
        if (lat != -500d && lon != -500d) {
            box.center = new GeoPoint(lat, lon);
        }

        // The edges are read after the center, but getCenter prefers a stored center, so stored
        // center columns win over the midpoint of these edges.
        box.maxLatitude = cursor.getDouble(cursor.getColumnIndex("ZBOUNDINGBOX_ZMAXLATITUDE"));
        box.maxLongitude = cursor.getDouble(cursor.getColumnIndex("ZBOUNDINGBOX_ZMAXLONGITUDE"));
        box.minLatitude = cursor.getDouble(cursor.getColumnIndex("ZBOUNDINGBOX_ZMINLATITUDE"));
        box.minLongitude = cursor.getDouble(cursor.getColumnIndex("ZBOUNDINGBOX_ZMINLONGITUDE"));
        box.tile = cursor.getString(cursor.getColumnIndex("ZBOUNDINGBOX_TILE"));
        box.parentRegionId = cursor.getInt(cursor.getColumnIndex("CITYAREA_zparentregion"));

        return box;
    }

    /**
     * Loads the selected guide's own box (model type guide whose model id is the guide id),
     * ignoring the city and city-area filter flags. getCurrent uses this for every app other than
     * ghost_city or a blank name.
     */
    public static BoundingBox loadSelectedGuide(BaseDao dao) {
        Cursor cursor = null;

        try {

            cursor = dao.rawQuery(
                    " SELECT " + PoiQueryColumns.joinColumns(BoundingBoxColumns.getBoundingBoxColumns(dao.appContext)) +
                            " FROM ZBOUNDINGBOX " +
                            " left join zguide on zguide.zisselected=1 " +
                            " left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 " +
                            " LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE " +
                            " or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = ( " +
                            " select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 " +
                            " and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 ) " +
                            " left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1 " +
                            " AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE " +
                            " WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1 " +
                            " then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end " +
                            SqlJoins.leftJoinCityTranslation("ZBOUNDINGBOX.ZMODELID") +
                            SqlJoins.leftJoinCityArea("ZBOUNDINGBOX.ZMODELID") +
                            " left join ZTRANSLATION GUIDETRANSLATION on GUIDETRANSLATION.ZMODELTYPE='guide' " +
                            " and GUIDETRANSLATION.zlanguage=LANGUAGE.ZCODE " +
                            " and zguide.zidmtrip=GUIDETRANSLATION.ZMODELID " +
                            " LEFT JOIN ZCITY CITYPARENT ON CITYAREA.zparentregion=CITYPARENT.zidmtrip " +
                            " WHERE  ZBOUNDINGBOX.ZMODELID>0  and  zguide.zidmtrip=ZBOUNDINGBOX.zmodelid "
                            + " AND ZBOUNDINGBOX.zmodeltype='guide'"
                    , null);

            if (cursor != null) {
                if (cursor.moveToFirst() ) {
                    return fromCursor(cursor);
                }
            }
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }

        return null;
    }

    /**
     * Returns null when no row matches, or when the row has no stored center and its edges fail
     * isValid.
     */
    public static GeoPoint getSelectedCenter(BaseDao dao){
        BoundingBox bb = loadSelectedWithCity(dao);
        if(bb != null) {
             return bb.getCenter();

        }
        return null;
    }

    /**
     * Same selection as loadBySku but for the guide with zisselected=1. In the city-filter branch
     * it requires only that the city is main, without checking that its parent belongs to the
     * guide.
     */
    public static BoundingBox loadSelectedWithCity(BaseDao dao){
        Cursor cursor = null;

        try {

            cursor = dao.rawQuery(
                    " SELECT " + PoiQueryColumns.joinColumns(BoundingBoxColumns.getBoundingBoxColumns(dao.appContext)) +
                            " FROM ZBOUNDINGBOX " +
                            " left join zguide on zguide.zisselected=1 " +
                            " left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 " +
                            " LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE " +
                            " or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = ( " +
                            " select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 " +
                            " and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 ) " +
                            " left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1 " +
                            " AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE " +
                            " WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1 " +
                            " then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end " +
                            SqlJoins.leftJoinCityTranslation("ZBOUNDINGBOX.ZMODELID") +
                            SqlJoins.leftJoinCityArea("ZBOUNDINGBOX.ZMODELID") +
                            " left join ZTRANSLATION GUIDETRANSLATION on GUIDETRANSLATION.ZMODELTYPE='guide' " +
                            " and GUIDETRANSLATION.zlanguage=LANGUAGE.ZCODE " +
                            " and zguide.zidmtrip=GUIDETRANSLATION.ZMODELID "+
                            " LEFT JOIN ZCITY CITYPARENT ON CITYAREA.zparentregion=CITYPARENT.zidmtrip " +

                            " WHERE  ZBOUNDINGBOX.ZMODELID>0 " +
                            " AND ( CASE WHEN ZGUIDE.ZHASCITYAREAFILTER ==1 THEN CITYAREA.zismain=1 AND ZBOUNDINGBOX.zmodeltype='city_area' AND CITYPARENT.zguide=zguide.zidmtrip " +
                            " ELSE  CASE WHEN ZGUIDE.ZHASCITYFILTER ==1 THEN CITY.zismain=1 AND ZBOUNDINGBOX.zmodeltype='city' " +
                            " ELSE zguide.zidmtrip=ZBOUNDINGBOX.zmodelid AND ZBOUNDINGBOX.zmodeltype='guide' END  end) "
                    , null);

            if (cursor != null) {
                if (cursor.moveToFirst() ) {
                    return fromCursor(cursor);
                }
            }
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }

        return null;
    }

    /**
     * Uses the midpoint of each axis, e.g. latitudes 10 to 20 and longitudes 4 to 6 give (15, 5).
     * The divisor is a float literal promoted to double, so no precision is lost. Once set, the
     * center is kept even if the edges change later. It stays null for an invalid box.
     */
    public final GeoPoint getCenter() {
        if (center == null && isValid()) {
            center = new GeoPoint(
                    minLatitude + ((maxLatitude - minLatitude) / 2f),
                    minLongitude + ((maxLongitude - minLongitude) / 2f));
        }

        return center;
    }

    /**
     * Both spans must be strictly positive; a box with min equal to max on either axis, or any NaN
     * edge, is invalid.
     */
    private boolean isValid() {
        return minLatitude < maxLatitude && minLongitude < maxLongitude;

    }

    /**
     * Writes the edges, the center when one can be had, fixed zoom values, the map package and the
     * model id as a Destination row, which is the type getCurrent and existsDestination look for.
     * Returns true only when replaceOrThrow reports a positive row id; any Throwable is logged and
     * gives false.
     */
    public static boolean insertPackageBox(BoundingBox box, String mapPackage, int modelId, BaseDao dao) {
        ContentValues values = new ContentValues();
        try {

            values.put("ZMAXLATITUDE", box.maxLatitude);
            values.put("ZMINLATITUDE", box.minLatitude);
            values.put("ZMAXLONGITUDE", box.maxLongitude);
            values.put("ZMINLONGITUDE", box.minLongitude);

            GeoPoint center = box.getCenter();

            if (center != null) {
                values.put("ZCENTERLATITUDE", center.getLatitude());
                values.put("ZCENTERLONGITUDE", center.getLongitude());
            }

            values.put("ZMINZOOM", 19f);
            values.put("ZMAXZOOM", 1f);
            values.put("ZMAPPACKAGE", mapPackage);
            values.put("ZMODELID", modelId);
            values.put("ZMODELTYPE", "Destination");

            long res = dao.replaceOrThrow("ZBOUNDINGBOX", values);


            if (res>0) {
                return true;
            }

        } catch (Throwable t) {
            AppUtils.logThrowable(t, false);
        }

        return false;
    }

    /**
     * modelId is an int concatenated into the text, while mapPackage is bound as a parameter.
     * Returns true as soon as one matching row exists, and false on none or on error.
     */
    public static boolean existsDestination(String mapPackage, int modelId, BaseDao dao) {
        Cursor c = null;

        try {
            c = dao.rawQuery(
                    " SELECT ZBOUNDINGBOX.ZIDMTRIP" +
                            " FROM ZBOUNDINGBOX" +
                            " WHERE ZMODELTYPE='Destination'" +
                            " AND ZMODELID = "+modelId +
                            " AND ZMAPPACKAGE = ?",
                    new String[]{mapPackage});

            if (c != null && c.moveToFirst() ) {
                return true;
            }
        } catch (Throwable t) {
            AppUtils.logThrowable(t, false);
        } finally {
            AppUtils.closeCursor(c);
        }

        return false;
    }

    /**
     * Same as insertPackageBox except that no ZMAPPACKAGE value is written.
     */
    public static boolean insertDestination(BoundingBox box, int modelId, BaseDao dao) {
        ContentValues values = new ContentValues();
        try {

            values.put("ZMAXLATITUDE", box.maxLatitude);
            values.put("ZMINLATITUDE", box.minLatitude);
            values.put("ZMAXLONGITUDE", box.maxLongitude);
            values.put("ZMINLONGITUDE", box.minLongitude);

            GeoPoint center = box.getCenter();

            if (center != null) {
                values.put("ZCENTERLATITUDE", center.getLatitude());
                values.put("ZCENTERLONGITUDE", center.getLongitude());
            }

            values.put("ZMINZOOM", 19f);
            values.put("ZMAXZOOM", 1f);
            values.put("ZMODELID", modelId);
            values.put("ZMODELTYPE", "Destination");

            long res = dao.replaceOrThrow("ZBOUNDINGBOX", values);

            if (res>0) {
                return true;
            }

        } catch (Throwable t) {
            AppUtils.logThrowable(t, false);
        }

        return false;
    }

    /**
     * Checks every box regardless of model type, using the same half-open bounds as
     * findByLocation, with no ordering. The guide join applies only to guide rows, so when the
     * first match is a city or city-area box the sku column is NULL and getString returns null. An
     * empty string comes back when nothing matches or the query fails.
     */
    public static String findGuideSku(double latitude, double longitude, BaseDao dao) {

        EmptyHolder holder = new EmptyHolder();

        Cursor cursor = null;
        try {
            cursor = dao.rawQuery(
                    " SELECT zguide.zsku " +
                            " FROM ZBOUNDINGBOX " +
                            " LEFT JOIN zguide ON zguide.zidmtrip=ZBOUNDINGBOX.ZMODELID  AND ZBOUNDINGBOX.zmodeltype='guide' "
                            +" WHERE "+latitude +" > ZBOUNDINGBOX.ZMINLATITUDE " +
                            " AND " + latitude +" <= ZBOUNDINGBOX.ZMAXLATITUDE " +
                            " AND " + longitude +" > ZBOUNDINGBOX.ZMINLONGITUDE " +
                            " AND " + longitude +" <= ZBOUNDINGBOX.ZMAXLONGITUDE " +
                            " LIMIT 1 ",null);

            if (cursor != null && cursor.moveToFirst() ) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return "";
    }

    /**
     * Builds the entries for the city-area filter list of the selected guide, skipping boxes with
     * a NULL max latitude or longitude. withGuide adds the guide's own box through an OR before
     * the flag-driven filter. Rows are ordered with that guide row first when the city-area flag
     * is set, then top-ten rows, then city-area or city position, then title. Errors are logged
     * and whatever was collected so far is returned.
     */
    public static ArrayList<CityAreaItem> listBoxes(boolean withGuide, BaseDao dao) {
        ArrayList<CityAreaItem> ret = new ArrayList<>();

        Cursor cursor = null;

        try {
            cursor = dao.rawQuery(
                    " SELECT " + PoiQueryColumns.joinColumns(BoundingBoxColumns.getBoundingBoxColumns(dao.appContext)) +
                            " FROM ZBOUNDINGBOX " +
                            " left join zguide on zguide.zisselected=1 " +
                            " left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 " +
                            " LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE " +
                            " or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = ( " +
                            " select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 " +
                            " and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 ) " +
                            " left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1 " +
                            " AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE " +
                            " WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1 " +
                            " then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end " +
                            SqlJoins.leftJoinCityArea("ZBOUNDINGBOX.ZMODELID") +
                            SqlJoins.leftJoinCityTranslation("ZBOUNDINGBOX.ZMODELID") +
                            " left join ZTRANSLATION GUIDETRANSLATION on GUIDETRANSLATION.ZMODELTYPE='guide' " +
                            " and GUIDETRANSLATION.zlanguage=LANGUAGE.ZCODE " +
                            " and zguide.zidmtrip=GUIDETRANSLATION.ZMODELID " +
                            " WHERE  zguide.zidmtrip>0 " +
                            " AND ZBOUNDINGBOX.ZMAXLATITUDE NOT NULL " +
                            " AND ZBOUNDINGBOX.ZMAXLONGITUDE NOT NULL " +
                            " AND ( " + (withGuide ? " ZBOUNDINGBOX.zmodeltype = 'guide' "+" and ZBOUNDINGBOX.zmodelid=zguide.zidmtrip OR " : "") +
                            " " + " CASE WHEN ZGUIDE.ZHASCITYAREAFILTER == 1 THEN  ZBOUNDINGBOX.zmodeltype ='city_area' " +
                            " and CITYAREA.zparentregion=(select zidmtrip from zcity where zcity.zguide=zguide.zidmtrip) " +
                            " ELSE CASE WHEN ZGUIDE.ZHASCITYFILTER == 1 THEN  ZBOUNDINGBOX.zmodeltype ='city' " +
                            " and CITY.zguide=zguide.zidmtrip " +
                            " ELSE ZBOUNDINGBOX.zmodeltype ='guide' " +
                            " END  END )" +
                            "  ORDER BY " +
                            " CASE WHEN ZGUIDE.ZHASCITYAREAFILTER == 1 and ZBOUNDINGBOX.zmodeltype =='guide"+"'  then 1 else 2 end asc "+
                            ", ZBOUNDINGBOX.zistopten DESC " +
                            " ,(CASE WHEN ZGUIDE.ZHASCITYAREAFILTER == 1  THEN cityarea.zposition  ELSE city.zposition  END) ASC " +
                            " , ZBOUNDINGBOX_TILE  ASC ", null);

            // Free-mode marking applies only when the free-guide preference is on and the guide
            // row was requested.
            boolean freeAddTen = AppPreferences.isFreeGuideV4(dao.appContext) && withGuide;

            boolean topTen;
            boolean hasCityAreas = false;

            if (cursor != null) {
                // Places the cursor before the first row so that the first moveToNext lands on row
                // 0.
                cursor.moveToPosition(-1);
            }

            while (cursor != null && (cursor.moveToNext())) {

                int poiCount = cursor.getInt(cursor.getColumnIndex("ZBOUNDINGBOX_ZMODELID"));
                String modelType = cursor.getString(cursor.getColumnIndex("ZBOUNDINGBOX_ZMODELTYPE"));

                topTen = cursor.getInt(cursor.getColumnIndex("ZBOUNDINGBOX_ZISTOPTEN")) == 1;

                String title = cursor.getString(cursor.getColumnIndex("ZBOUNDINGBOX_TILE"));

                // byCityMod marks city rows and byGuideAreaMod marks every guide row. byGuideMod
                // marks guide rows only in free mode, and is otherwise set by the main-city check
                // below.
                boolean byGuideMod = (freeAddTen && "guide".equalsIgnoreCase(modelType));
                boolean byCityMod = "city".equalsIgnoreCase(modelType);
                boolean byGuideAreaMod = "guide".equalsIgnoreCase(modelType);

                // Outside free mode only the first row of a main city is flagged
                if(!freeAddTen && !hasCityAreas){
                    // Once a main-city row has been seen, hasCityAreas stays true and this column
                    // is not read again for later rows.
                    hasCityAreas = (cursor.getInt(cursor.getColumnIndex("ZISMAIN_ZCITY")) == 1);
                    if(hasCityAreas){
                        byGuideMod = true;
                    }
                }


                // The center columns are read without a NULL check, unlike in fromCursor.
                double lat = cursor.getDouble(cursor.getColumnIndex("ZBOUNDINGBOX_ZCENTERLATITUDE"));
                double lon= cursor.getDouble(cursor.getColumnIndex("ZBOUNDINGBOX_ZCENTERLONGITUDE"));
                GeoPoint geoPoint = new GeoPoint(lat, lon);
                double zoom = cursor.getDouble(cursor.getColumnIndex("ZBOUNDINGBOX_ZMINZOOM"));
                // Rounds HALF_UP to a whole zoom before the int cast, e.g. 14.5 becomes 15.
                zoom = new BigDecimal(zoom).setScale(0, RoundingMode.HALF_UP).intValue();
                ret.add(new CityAreaItem(topTen, title, poiCount, poiCount, byGuideMod, byCityMod, byGuideAreaMod, geoPoint, (int) zoom));
            }


        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }

        return ret;
    }

    /**
     * A null point is never contained.
     */
    public final boolean containsPoint(GeoPoint geoPoint) {
        if (geoPoint == null) {
            return false;
        }

        return containsCoordinates(geoPoint.getLatitude(), geoPoint.getLongitude());
    }

    /**
     * Rejects coordinates that GeoUtils deems invalid, then applies the half-open test used by the
     * SQL in findByLocation and findGuideSku. With latitudes 59.0 to 60.0, 59.0 is outside and
     * 60.0 is inside.
     */
    public final boolean containsCoordinates(double latitude, double longitude) {
        if (!GeoUtils.isValidCoordinate(latitude, longitude)) {
            return false;
        }

        return latitude > minLatitude && latitude <= maxLatitude && longitude > minLongitude && longitude <= maxLongitude;
    }

    /**
     * Folds every coordinate into running minimum and maximum latitude (B) and longitude (L). An
     * empty list skips the loop and passes the starting seeds unchanged. For (59.9, 10.7) and
     * (60.1, 10.8) the arguments become (60.1, 10.7) and then (59.9, 10.8), the same order that
     * toSkBoundingBox uses.
     */
    public static SKBoundingBox fromCoordinates(List<SKCoordinate> coordinates) {
        double minL = 10000d;
        double minB = 10000d;
        double maxL = -1000d;
        double maxB = -10000d;

        for (int i = 0; i < coordinates.size(); i++) {

            SKCoordinate skc = coordinates.get(i);
            double lat = skc.getLatitude();
            minB = Math.min(minB, lat);
            maxB = Math.max(maxB, lat);

            lat = skc.getLongitude();
            minL = Math.min(minL, lat);
            maxL = Math.max(maxL, lat);
        }

        return new SKBoundingBox(
                GeoPoint.a(maxB, minL),
                GeoPoint.a(minB, maxL));
    }



    /**
     * Same folding as fromCoordinates, over each annotation's location; a null location throws.
     */
    public static SKBoundingBox fromItems(List<MapAnnotation> items) {
        double minB = 10000d;
        double minL = 10000d;
        double maxB = -10000d;
        double maxL = -1000d;

        for (int i = 0; i < items.size(); i++) {

            SKCoordinate skc = items.get(i).getLocation();
            double lat = skc.getLatitude();
            minB = Math.min(minB, lat);
            maxB = Math.max(maxB, lat);

            lat = skc.getLongitude();
            minL = Math.min(minL, lat);
            maxL = Math.max(maxL, lat);
        }

        return new SKBoundingBox(
                GeoPoint.a(maxB, minL),
                GeoPoint.a(minB, maxL));
    }

    /**
     * Compares cityId only, so two boxes with different edges but the same cityId are equal, and
     * every box built by a constructor has cityId 0.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof BoundingBox && ((BoundingBox) o).cityId == cityId;
    }

    /**
     * The first value, the minimum latitude, has no label before it; the labels that follow
     * precede their values.
     */
    @Override
    public String toString() {
        return
                minLatitude + " latmax " +
                        maxLatitude + " lonmin " +
                        minLongitude + " lonmax " +
                        maxLongitude;
    }

    /**
     * A blank tile is replaced by fallbackTile and kept. If fallbackTile is blank too, the next
     * call tries again.
     */
    public final String getTile() {
        if (CommonUtils.isBlank(tile))
            tile = fallbackTile;

        return tile;
    }

    /**
     * Unlike containsCoordinates, this test is inclusive on all four edges and does no coordinate
     * validity check. A location exactly on the minimum latitude counts as inside here but outside
     * there.
     */
    public final boolean containsLocation(Location location) {
        if (location == null) {
            return false;
        }

        return minLatitude <= location.getLatitude() && maxLatitude >= location.getLatitude() && minLongitude <= location.getLongitude() && maxLongitude >= location.getLongitude();
    }

    /**
     * Reverses the SKBoundingBox constructor: the first corner carries the maximum latitude and
     * minimum longitude, the second the minimum latitude and maximum longitude.
     */
    public final SKBoundingBox toSkBoundingBox() {
        return new SKBoundingBox(
                GeoPoint.a(maxLatitude, minLongitude),
                GeoPoint.a(minLatitude, maxLongitude));
    }
    

}
