/*
 * Reads one summary row for the active guide from the trip database through a single SQL query and
 * copies its columns into a new GuideSummary. The row comes from the selected guide, or from the
 * 'app' guide when none is selected. It carries feature flags, a picture count, language codes and
 * two currencies packed as delimited strings for Currency.fromString. Missing values get defaults,
 * and any failure or empty result yields null.
 */
package com.velbevik.model;

import android.database.Cursor;

import com.velbevik.dao.TripDao;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.TravelGuideUtils;

import java.util.Locale;

public final class GuideSummary
{
    public boolean hasGenius;
    public boolean hasCityAreaFilter;
    public boolean hasCityFilter;
    public boolean hasStationName;
    /**
     * Always equal to hasStationName after load.
     */
    public boolean hasStations;
    public boolean enabled;
    /**
     * Counts POIs with a picture in the one city row joined as CITY, not across every city of the
     * guide.
     */
    public int pictureCount;
    public int arMaxDistance;
    public String sku;
    public String guideName;
    public String defaultLanguage;
    public String userLanguage;
    public Currency localCurrency; // currency in the user's country
    public Currency dbCurrency; // currency in the guide's database


    public static GuideSummary load(TripDao tripDao)
    {
        // Declared outside the try so the finally block can close it.
        Cursor cursor = null;

        try
        {
            // The code comes from the "currencyKey" preference, defaulting to the currency code
            // for the device's default locale; single quotes in it are doubled before it goes
            // inside the SQL literal.
            String currencyName = AppPreferences.getInstance(tripDao.appContext).getStringWithDefault("currencyKey",
                            TravelGuideUtils.getCurrencyForLocale(Locale.getDefault()).getCurrencyCode());

            // Packs name, long name, symbol, rate and id into one string split by "---###---",
            // which Currency.fromString reads back. A USD row is also matched and sorted last, so
            // it is used only when the chosen currency is missing.
            String localCurrencySql = " (SELECT "
                            + " zcurrency.zname"
                            + " || '"
                            + "---###---"
                            + "' "
                            + " || zcurrency.zlongname"
                            + " || '"
                            + "---###---"
                            + "' "
                            + " || zcurrency.zsymbol"
                            + " || '"
                            + "---###---"
                            + "' "
                            + " || zcurrency.zrate"
                            + " || '"
                            + "---###---"
                            + "' "
                            + " || zcurrency.zidmtrip"
                            + " FROM zcurrency "
                            + " WHERE "
                            + " zcurrency.zname='"
                            + String.valueOf(currencyName).replace("'", "''")
                            + "'"
                            + " or zcurrency.zname='USD'"
                            + " order by case when "
                            + " zcurrency.zname='USD' then 0 else 1 end desc "
                            + " LIMIT 1) as "
                            + " LOCAL_CURRENCY";

            // Each column is either a guide field or a correlated subquery. HAS_ST_NAME holds the
            // key of some station name with non-empty text in one of the guide's cities.
            // PICTURE_COUNT counts POIs with a non-empty picture in the city joined as CITY.
            // DEFAULT_LANG is the code of any language marked default in ZLANGUAGECONFITEM.
            // DB_CURRENCY packs, in the same layout as LOCAL_CURRENCY, the currency of a guide
            // city whose region type sku is 'city'.
            String sql = " SELECT "
                            + " LANGUAGE.ZCODE AS USER_NEW_LANGUAGE, "
                            + "( SELECT Z_pk FROM ZSTATIONNAME LEFT JOIN zcity ON zcity.zidmtrip=ZSTATIONNAME.zcity "
                            + "WHERE "
                            + " zguide.zidmtrip=zcity.zguide AND ifnull(ZSTATIONNAME. zname , '') != '' LIMIT 1 ) AS HAS_ST_NAME , "
                            + "( SELECT ZKEY FROM ZSTREETNAME LEFT JOIN zcity ON zcity.zidmtrip=ZSTREETNAME.zcity "
                            + "WHERE "
                            + " zguide.zidmtrip=zcity.zguide AND ifnull( ZSTREETNAME.zname , '') != '' LIMIT 1 ) AS HAS_STR_NAME , "
                            + "zguide.ZHASCITYAREAFILTER AS HASCITYAREAFILTER ,"
                            + "zguide.ZHASCITYFILTER AS HASCITYFILTER,"
                            + "zguide.ZAR_MAX_DISTANCE AS AR_MAX_DISTANCE ,"
                            + "zguide.ZHASGENIUS AS HASGENIUS,"
                            + "(select count(ZPOI.zidmtrip) FROM ZPOI WHERE  zpoi.zcity=CITY.zidmtrip  AND ifnull(zpoi.zpicture,'')!='' ) AS PICTURE_COUNT ,"
                            + "zguide.zname AS zguide_zname ,"
                            + "zguide.ZSKU AS zguide_sku , "
                            + " ( SELECT LANGUAGEDEFAULT.zcode FROM ZLANGUAGECONFITEM "
                            + " LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON LANGUAGEDEFAULT.ZIDMTRIP=ZLANGUAGECONFITEM.ZLANGUAGE "
                            + " where "
                            + " ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "
                            + " and ifnull(LANGUAGEDEFAULT.zcode,'')!='' limit 1 ) as DEFAULT_LANG,"
                            + localCurrencySql
                            + ", (SELECT "
                            + " zcurrency.zname"
                            + " || '"
                            + "---###---"
                            + "' "
                            + " || zcurrency.zlongname"
                            + " || '"
                            + "---###---"
                            + "' "
                            + " || zcurrency.zsymbol"
                            + " || '"
                            + "---###---"
                            + "' "
                            + " || zcurrency.zrate"
                            + " || '"
                            + "---###---"
                            + "' "
                            + " || zcurrency.zidmtrip"
                            + " FROM zregiontype"
                            + " LEFT JOIN zcity ON zcity.zguide=zguide.zidmtrip"
                            + " AND zregiontype.zidmtrip=zcity.zregiontype "
                            + " LEFT JOIN zcurrency ON zcurrency.zidmtrip=zcity.zcurrency"
                            + " WHERE  zregiontype.zsku='"
                            + "city"
                            + "' "
                            + "  LIMIT 1 "
                            + " ) as "
                            + " DB_CURRENCY"
                            + " FROM zguide "
                            + " left join ZCITY CITY on CITY.zguide=zguide.zidmtrip "
                            + " left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "
                            + " LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE"
                            + " or  "
                            + " ZLANGUAGECONFITEM.ZLANGUAGE is null "
                            + " and  LANGUAGEDEFAULT.ZIDMTRIP = "
                            + " ( "
                            + " select ZLANGUAGECONFITEM.ZLANGUAGE "
                            + " from ZLANGUAGECONFITEM "
                            + " where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "
                            + " and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF "
                            + " from zguide "
                            + " where "
                            + " zguide.zguidetype = 'app'"
                            + " limit 1 "
                            + " )"
                            + " limit 1 )"
                            + " left join ZLANGUAGE LANGUAGE on "
                            + " case when "
                            + " ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE "
                            + " ul.ZUSERLANGUAGE = 1 "
                            + " AND ul. zcode == ( "
                            + " SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM "
                            + " LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE "
                            + " WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode )"
                            + " LIMIT 1 "
                            + " ) ==1 "
                            + " then LANGUAGE.ZUSERLANGUAGE =1 "
                            + " else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP "
                            + " end "
                            + " WHERE "
                            + " zguide.zisselected=1  "
                            + " or zguide.zguidetype='app'"
                            + " order by "
                            + " case when zguide.zguidetype = 'app' then 0 else 1 end desc "
                            + " limit 1";

            // LANGUAGE is the user-flagged language when its code appears in the guide's language
            // configuration, otherwise the guide's default language. A guide without a default
            // falls back to the default of the 'app' guide's configuration. Rows are limited to
            // the selected guide and the 'app' guide, and the descending order puts a selected
            // non-app guide (key 1) before the app guide (key 0).
            cursor = tripDao.rawQuery(sql, null);

            // Only the first row is read; moveToFirst is false when the query returns nothing,
            // which leads to the null return.
            if (cursor != null && cursor.moveToFirst())
            {
                GuideSummary summary = new GuideSummary();
                summary.guideName = cursor.getString(cursor.getColumnIndex("zguide_zname"));
                summary.sku = cursor.getString(cursor.getColumnIndex("zguide_sku"));
                // USER_NEW_LANGUAGE is LANGUAGE.ZCODE from the conditional join, so it is null
                // when neither the user nor the default language row matched.
                summary.userLanguage = cursor.getString(cursor.getColumnIndex("USER_NEW_LANGUAGE"));
                // enabled is set true for every loaded summary; most flags come from integer
                // columns compared with 1.
                summary.enabled = true;
                summary.hasCityAreaFilter = cursor.getInt(cursor.getColumnIndex("HASCITYAREAFILTER")) == 1;
                // Any positive station-name key counts as present, and hasStations simply mirrors
                // it.
                summary.hasStationName = cursor.getInt(cursor.getColumnIndex("HAS_ST_NAME")) > 0;
                summary.hasStations = summary.hasStationName;
                summary.arMaxDistance =cursor.getInt(cursor.getColumnIndex("AR_MAX_DISTANCE"));
                // A zero or negative stored distance is replaced by 1000.
                if(summary.arMaxDistance <= 0){
                    summary.arMaxDistance = 1000;
                }
                summary.hasGenius = cursor.getInt(cursor.getColumnIndex("HASGENIUS")) == 1;
                summary.pictureCount =cursor.getInt(cursor.getColumnIndex("PICTURE_COUNT"));
                // hasCityFilter is true if either the city-area column or the city column is 1.
                summary.hasCityFilter = summary.hasCityAreaFilter || cursor.getInt(cursor.getColumnIndex("HASCITYFILTER")) == 1;
                summary.defaultLanguage =cursor.getString(cursor.getColumnIndex("DEFAULT_LANG"));
                // A blank default language code becomes "en".
                if(AppUtils.isBlank(summary.defaultLanguage)){
                    summary.defaultLanguage = "en";
                }
                // The packed text is null when no currency row matched, since SQLite concatenation
                // with NULL gives NULL; fromString receives it as is.
                summary.localCurrency = Currency.fromString(cursor.getString(cursor
                                .getColumnIndex("LOCAL_CURRENCY")));
                summary.dbCurrency = Currency.fromString(cursor.getString(cursor
                                .getColumnIndex("DB_CURRENCY")));
                return summary;
            }
        }
        catch (Throwable e)
        {
            // Catching Throwable means any error, including query or column-lookup failures, is
            // logged and ends in a null result.
            AppUtils.logThrowable(e, false);
        }
        finally
        {
            // Runs on every path, including the early return of a loaded summary.
            AppUtils.closeCursor(cursor);
        }

        return null;
    }
}
