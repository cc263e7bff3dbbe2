/*
 * Loads currency rows from ZCURRENCY and works out which currency the app should show. Lookups by
 * name or by ZIDMTRIP read one row. When that row is missing or the query fails, they fall back to
 * findDefault, which reads the USD row. getCurrent and findSelectedGuide store their results in
 * AppState as the main and secondary profile, so later calls reuse the stored object instead of
 * querying. findForLocale takes the name from the saved preference or the default locale, and
 * fromString rebuilds a currency from a delimited string.
 */
package com.velbevik.model;

import android.content.Context;
import android.database.Cursor;

import com.velbevik.dao.BaseDao;
import com.velbevik.dao.PoiQueryColumns;
import com.velbevik.tools.AppPreferences;
import com.velbevik.tools.AppState;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.TravelGuideUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * POJO that represents the basic data of a specific Currency.
 *
 */
public final class Currency {

    /**
     * Holds ZIDMTRIP, the id that findById matches on; 0 means the object was not filled from a
     * row, and isValid needs a positive value.
     */
    public int tripId;
    public String name;
    public String longName;
    /**
     * Read from ZSYMBOL and shown inside parentheses by toString.
     */
    public String symbol;
    /**
     * Read from ZRATE; it stays 0 when no row was read.
     */
    public double rate;

    public Currency() {
    }

    public Currency(int idmTrip) {
        this.tripId = idmTrip;
    }

    /**
     * Returns every currency row ordered by name. On a query error the rows read so far are kept,
     * so the list may be partial or empty but is never null.
     */
    public static ArrayList<Currency> loadAll(BaseDao baseDao) {
        ArrayList<Currency> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            // The result columns are looked up by name, so this relies on
            // PoiQueryColumns.keyColumns including them.
            cursor = baseDao.queryOrdered("zcurrency", PoiQueryColumns.keyColumns, null, new String[]{}, "zname");
            // The null check covers a dao that returns no cursor, in which case the list stays
            // empty.
            while (cursor != null && cursor.moveToNext()) {
                // Each row becomes a separate object, so a caller can change one entry without
                // touching the others.
                Currency currency = new Currency();
                currency.name = cursor.getString(cursor.getColumnIndex("ZNAME"));
                currency.longName = cursor.getString(cursor.getColumnIndex("ZLONGNAME"));
                currency.symbol = cursor.getString(cursor.getColumnIndex("ZSYMBOL"));
                currency.rate = cursor.getDouble(cursor.getColumnIndex("ZRATE"));
                currency.tripId = cursor.getInt(cursor.getColumnIndex("ZIDMTRIP"));
                result.add(currency);
            }
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return result;
    }

    /**
     * Falls back to the USD row if the name is not found or the query fails.
     */
    private static Currency findByName(BaseDao dao, String name) {
        Cursor cursor = null;
        Currency currency = new Currency();
        try {
            cursor = dao.query("ZCURRENCY", PoiQueryColumns.keyColumns, "ZNAME=?",
                    new String[]{name});
            // Only the first matching row is read; if several rows share the name, the rest are
            // ignored.
            if (cursor != null && cursor.moveToFirst()) {
                String zName = cursor.getString(cursor.getColumnIndex("ZNAME"));
                String zLongName = cursor.getString(cursor.getColumnIndex("ZLONGNAME"));
                String zSimbol = cursor.getString(cursor.getColumnIndex("ZSYMBOL"));
                currency.name = zName;
                currency.longName = zLongName;
                currency.symbol = zSimbol;
                currency.rate = cursor.getDouble(cursor.getColumnIndex("ZRATE"));
                currency.tripId = cursor.getInt(cursor.getColumnIndex("ZIDMTRIP"));
            } else {
                // Replaces the empty instance created above.
                currency = findDefault(dao);
            }
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
            // The catch also falls back to USD, so the result is never null. A caller asking for
            // an unknown name gets the USD row, whose name is USD, not the name it asked for.
            currency = findDefault(dao);
        } finally {
            AppUtils.closeCursor(cursor);
        }

        return currency;
    }

    /**
     * The id is matched against ZIDMTRIP, not a row id. Falls back to USD the same way as
     * findByName.
     */
    public static Currency findById(BaseDao dao, int id) {
        Cursor cursor = null;
        Currency currency = new Currency();
        try {
            // The int id is bound as its decimal string, e.g. 7 as "7".
            cursor = dao.query("ZCURRENCY", PoiQueryColumns.keyColumns, "ZIDMTRIP=?",
                    new String[]{String.valueOf(id)});
            if (cursor != null && cursor.moveToFirst()) {
                String zName = cursor.getString(cursor.getColumnIndex("ZNAME"));
                String zLongName = cursor.getString(cursor.getColumnIndex("ZLONGNAME"));
                String zSimbol = cursor.getString(cursor.getColumnIndex("ZSYMBOL"));
                currency.name = zName;
                currency.longName = zLongName;
                currency.symbol = zSimbol;
                currency.rate = cursor.getDouble(cursor.getColumnIndex("ZRATE"));
                currency.tripId = cursor.getInt(cursor.getColumnIndex("ZIDMTRIP"));
            } else {
                // A missing id gives the USD row, whose tripId differs from the requested id
                // unless the USD row was the one asked for.
                currency = findDefault(dao);
            }
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
            currency = findDefault(dao);
        } finally {
            AppUtils.closeCursor(cursor);
        }

        return currency;
    }

    /**
     * If no USD row exists, this returns an empty Currency with a null name and tripId 0, which
     * isValid() rejects. It never returns null.
     */
    public static Currency findDefault(BaseDao dao) {
        Cursor cursor = null;
        Currency currency = new Currency();
        try {
            // The name is a fixed string, so this fallback depends on a stored row named USD.
            cursor = dao.query("ZCURRENCY", PoiQueryColumns.keyColumns, "ZNAME=?",
                    new String[]{"USD"});
            if (cursor != null && cursor.moveToFirst()) {
                String zName = cursor.getString(cursor.getColumnIndex("ZNAME"));
                String zLongName = cursor.getString(cursor.getColumnIndex("ZLONGNAME"));
                String zSimbol = cursor.getString(cursor.getColumnIndex("ZSYMBOL"));
                currency.name = zName;
                currency.longName = zLongName;
                currency.symbol = zSimbol;
                currency.rate = cursor.getDouble(cursor.getColumnIndex("ZRATE"));
                currency.tripId = cursor.getInt(cursor.getColumnIndex("ZIDMTRIP"));
            }
        } catch (Throwable e) {
            // A failure here is only logged, and the empty instance built above is returned.
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }

        return currency;
    }

    public static Currency findByContextId(BaseDao dao) {
        // Uses the dao's own application context as the key into AppState.
        return findSelectedGuide(dao, dao.appContext);
    }

    /**
     * Returns the currency of the city in the selected guide. The result is cached as the
     * secondary profile. A null result is cached too, so later calls query again.
     */
    private static Currency findSelectedGuide(BaseDao dao, Context appContext) {
        Currency currency = null;

        // Any stored secondary profile is returned first, without checking whether the selected
        // guide has changed since it was stored.
        if (AppState.getState(appContext).getSecondaryProfile() != null) {
            return AppState.getState(appContext).getSecondaryProfile();
        }

        Cursor cursor = null;
        try {
            // The LEFT JOINs produce a row even when no city or currency matches; zname is null in
            // that case and the row is skipped.
            String query = " SELECT zcurrency.zname,zcurrency.zlongname,zcurrency.zsymbol,zcurrency.zrate"
                    + " FROM zguide"
                    + " LEFT JOIN zregiontype ON zregiontype.zsku='city'"
                    + " LEFT JOIN zcity ON zcity.zguide=zguide.zidmtrip AND zregiontype.zidmtrip=zcity.zregiontype"
                    + " LEFT JOIN zcurrency ON zcurrency.zidmtrip=zcity.zcurrency"
                    + " WHERE  zguide.zisselected=1 LIMIT 1 ";
            // No selection arguments are needed because every value in the query is a literal.
            cursor = dao.rawQuery(query, null);
            // LIMIT 1 allows at most one row, so the loop runs at most once, and both its continue
            // and its break end it.
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(0);
                // A blank name is handled like a missing currency and leaves the result null.
                if (CommonUtils.isBlank(name)) {
                    continue;
                }

                // tripId is not selected by this query, so it stays 0 and isValid() is false.
                currency = new Currency();
                currency.name = name;
                currency.longName = cursor.getString(1);
                currency.symbol = cursor.getString(2);
                // Columns are read by position and must follow the SELECT list: name, long name,
                // symbol, rate.
                currency.rate = cursor.getDouble(3);
                break; //ends the loop
            }
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        AppState.getState(appContext).setSecondaryProfile(currency);
        return currency;
    }

    /**
     * Returns the cached main profile if there is one; otherwise it resolves and caches the
     * currency for the locale. It returns null only if that lookup throws.
     */
    public static Currency getCurrent(BaseDao dao) {
        try {
            // The main profile is shared app state. Once set, it is returned to every later
            // caller, even after the preference or locale changes, until AppState drops it.
            Currency current = AppState.getState(dao.appContext).getMainProfile();

            if (current != null) {
                return current;
            }

            // For a non-null dao, findForLocale always returns an object, though it may be the
            // empty one from findDefault.
            current = findForLocale(dao);

            AppState.getState(dao.appContext).setMainProfile(current);
            return current;
        } catch (Exception exception) {
            AppUtils.logThrowable(exception, false);
        }
        return null;
    }

    public static Currency findForLocale(BaseDao dao) {
        try {
            // The saved "currencyKey" preference takes priority. Without it, the currency of the
            // default locale is used, e.g. EUR for a French locale.
            return findByName(dao, AppPreferences.getInstance(dao.appContext)
                    .getStringWithDefault("currencyKey", TravelGuideUtils.getCurrencyForLocale(Locale.getDefault()).getCurrencyCode()));
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }

        // The dao check stops this fallback from failing a second time when the exception came
        // from a null dao.
        return dao != null ? findDefault(dao) : null;
    }

    /**
     * Parses five fields separated by "---###---", in the order given in the comment below. Fewer
     * fields, or a non-numeric rate or id, throws. Empty input returns null.
     */
    public static Currency fromString(String serialized) {
        Currency currency = null;
        if (!AppUtils.isEmpty(serialized)) {
            // split takes a regular expression, but this separator has no special characters, so
            // it splits on the literal text. String.split also drops trailing empty fields, so an
            // empty last field counts as missing.
            String[] props = serialized.split("---###---");
            currency = new Currency();
            currency.name = props[0];
            currency.longName = props[1];
            currency.symbol = props[2];
            // For example "EUR---###---Euro---###---€---###---1.1---###---3" gives name EUR, rate
            // 1.1 and tripId 3. Fields after the fifth are ignored.
            currency.rate = Double.valueOf(props[3]);
            currency.tripId = Integer.valueOf(props[4]);
        }
        /*CurrencyCode|CurrencyName|CurrencySymbol|Rate|idmTrip*/
        return currency;
    }

    @Override
    public final boolean equals(Object o) {
        // Compares only name and symbol, ignoring case, so currencies with different rates or
        // trips are equal. hashCode is not overridden to match.
        return o != null && toString().equalsIgnoreCase(o.toString());
    }

    /**
     * Objects from findSelectedGuide and the empty USD fallback fail this check because their
     * tripId is 0.
     */
    public final boolean isValid() {
        return tripId > 0 && !CommonUtils.isBlank(name);
    }

    @Override
    public final String toString() {
        // A null name or symbol prints as null, e.g. "null(null)" for a new instance, and equals
        // compares this text.
        return name + "(" + symbol + ")";
    }
}
