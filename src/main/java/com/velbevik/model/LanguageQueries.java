/*
 * Works out which language codes the app should use by running SQLite queries through a DAO over
 * the guide, language configuration and language tables. The methods that pick one language rank
 * their candidates with COALESCE, so the first non-null source wins. Each of them falls back to
 * "es" when the query gives nothing usable or throws. setUserLanguage writes the ZUSERLANGUAGE
 * flag that the readers treat as the user's choice. Cursors are closed in finally blocks, and
 * errors are logged rather than rethrown.
 */
package com.velbevik.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.velbevik.dao.BaseDao;
import com.velbevik.dao.TripDao;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;

import java.util.ArrayList;
import java.util.Locale;

public final class LanguageQueries {


    /**
     * Returns the caller's codes first, in their given order, then adds codes from the database:
     * the default language of the guide whose SKU is guideCode, the default language of every
     * configuration item, and the user-chosen language. A null array just starts the list empty,
     * and on a query error the codes gathered so far are still returned. For example, languages
     * {"en"} with query rows "en" and "es" give {"en","es"}.
     */
    public static String[] queryLanguageCodes(TripDao dao, String[] languages, String guideCode) {
        ArrayList<String> languageCodeList = new ArrayList<>();
        Cursor cursor = null;
        try {
            for (int i = 0; languages != null && i < languages.length; i++) {
                languageCodeList.add(languages[i]);
            }

            cursor = dao.rawQuery(" SELECT LANGUAGEDEFAULT.zcode FROM zguide " +
                            " LEFT JOIN ZLANGUAGECONFITEM ON ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF" +
                            " AND ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 " +
                            " LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON LANGUAGEDEFAULT.ZIDMTRIP=ZLANGUAGECONFITEM.ZLANGUAGE " +
                            " WHERE  zguide.zsku= ?" +
                            " union " +

                            " SELECT LANGUAGEDEFAULT.zcode FROM ZLANGUAGECONFITEM " +
                            " LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON LANGUAGEDEFAULT.ZIDMTRIP=ZLANGUAGECONFITEM.ZLANGUAGE " +
                            " WHERE ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 "+

                            " union "+

                            " select languageuserdefault.zcode from ZLANGUAGE " +
                            " languageuserdefault WHERE languageuserdefault.zuserlanguage=1 ",
                    new String[]{guideCode});
            while (cursor != null && cursor.moveToNext()) {
                String code = cursor.getString(0);
                // UNION only removes duplicates inside the query, so this check also drops codes
                // the caller already supplied. A LEFT JOIN miss yields a null code, which can be
                // added once.
                if (!languageCodeList.contains(code)) {
                    languageCodeList.add(code);
                }
            }
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        String[] retVal = languageCodeList.toArray(new String[0]);
        return retVal;
    }


    /**
     * Returns true only when at least one row received the flag, and false when nothing matched or
     * any step threw.
     */
    public static boolean setUserLanguage(BaseDao dao, String code) {
        int rows = 0;
        try {

            ContentValues cv = new ContentValues();
            cv.clear();
            cv.put("ZUSERLANGUAGE", 0);
            // Clearing every flagged row first means that, after both updates, only rows whose
            // code matches carry the flag. An unknown code leaves no row flagged.
            dao.update("ZLANGUAGE", "ZUSERLANGUAGE=1", cv);

            // Putting the key again in the reused cv replaces 0 with 1. String.valueOf makes a
            // null code match the text "null".
            cv.put("ZUSERLANGUAGE", 1);
            // quotes in the code are doubled so it stays a single SQL literal
            rows = dao.update("ZLANGUAGE", "ZCODE='" + String.valueOf(code).replace("'", "''") + "'", cv);

        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
            return false;
        }
        return rows > 0;
    }

    /**
     * Returns the first non-null of these, in order: languageCode if an app-type guide's
     * configuration lists it, then the user-chosen language, then the default from the first row
     * of the guide-default subquery, then 'es'. For example, "fr" not configured, no user language
     * and a guide default of "en" give "en".
     */
    public static String getSupportedLanguage(BaseDao dao, String languageCode) {

        Cursor cursor = null;
        try {
            StringBuilder sqlBuilder = new StringBuilder();
            sqlBuilder.append(" SELECT coalesce ");
            sqlBuilder.append("((");
            sqlBuilder.append(" select zlanguage.zcode ");
            sqlBuilder.append(" from zguide ");
            sqlBuilder.append(" left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF ");
            sqlBuilder.append(" " );
            sqlBuilder.append(" left join ZLANGUAGE ");
            sqlBuilder.append("  on ZLANGUAGE.ZIDMTRIP=ZLANGUAGECONFITEM.ZLANGUAGE ");
            sqlBuilder.append(" where ");
            sqlBuilder.append(" zguide.zguidetype='app' ");
            // quotes in the code are doubled so it stays a single SQL literal
            sqlBuilder.append(" and zlanguage.zcode='" + String.valueOf(languageCode).replace("'", "''") + "'");
            sqlBuilder.append(" limit 1 ");

            sqlBuilder.append(") ");

            sqlBuilder.append(", (select zcode FROM ZLANGUAGE WHERE ZLANGUAGE.ZUSERLANGUAGE=1 LIMIT 1) ");//user
            //default guide language
            sqlBuilder.append(",(select LANGUAGEDEFAULT.zcode from zguide ");
            // The default-item condition sits in the join rather than a WHERE clause. A guide
            // without a default item therefore still gives a row, with a null code, and COALESCE
            // moves on to 'es'.
            sqlBuilder.append(" left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF AND ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 ");
            sqlBuilder.append(" left join ZLANGUAGE LANGUAGEDEFAULT on LANGUAGEDEFAULT.ZIDMTRIP=ZLANGUAGECONFITEM.ZLANGUAGE ) ");

            //final option Spanish
            sqlBuilder.append("," + "'es'" + " ");
            sqlBuilder.append(") ");

            cursor = dao.rawQuery(sqlBuilder.toString(), null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String queryResult = cursor.getString(0);
                    // A blank but non-null code would stop COALESCE early, so it gets the same
                    // "es" fallback as an error.
                    if (!CommonUtils.isBlank(queryResult)) {
                        return queryResult;
                    }
                }

            }
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return "es";
    }

    /** Priority:
     * 1. User language
     * 2. Device language ( if available )
     * 3. Guide's default language
     * 4. Spanish, if available and the device country is Spain
     * 5. Spanish
     */
    public static String getDefaultLanguage(BaseDao dao) {
        Cursor cursor = null;
        try {
            String countryQuery="";
            // getCountry returns the region code, typically upper case like "ES", hence the
            // case-insensitive test. The app guide's Spanish entry is added only in that case,
            // after the guide default and before the literal 'es'.
            String country = Locale.getDefault().getCountry();
            if ("es".equalsIgnoreCase(country)) {
                countryQuery=" , ( select zlanguage.zcode " +
                        " from zguide " +
                        " left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF  " +
                        " left join ZLANGUAGE " +
                        "  on ZLANGUAGE.ZIDMTRIP=ZLANGUAGECONFITEM.ZLANGUAGE " +
                        " where " +
                        " zguide.zguidetype='app' " +
                        " and zlanguage.zcode='es' " +
                        " limit 1" +

                        " )";
            }

            // The device candidate compares Locale.getLanguage(), for example "de", with the
            // languages of an app-type guide. If that language is not configured, the subquery is
            // null and the guide default is tried next.
            cursor = dao.rawQuery(" SELECT coalesce " +
                    "(   "
                    + "(select zcode FROM ZLANGUAGE WHERE ZLANGUAGE.ZUSERLANGUAGE=1 LIMIT 1) "

                    + " , ( select zlanguage.zcode " +
                    " from zguide " +
                    " left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF  " +
                    " left join ZLANGUAGE " +
                    "  on ZLANGUAGE.ZIDMTRIP=ZLANGUAGECONFITEM.ZLANGUAGE " +
                    " where " +
                    " zguide.zguidetype='app' " +
                    " and zlanguage.zcode='" + Locale.getDefault().getLanguage() + "' " +
                    " limit 1" +

                    " )" +


                    //default guide language
                    ",(select LANGUAGEDEFAULT.zcode" +
                    " from zguide " +
                    " left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF AND ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 " +
                    " left join ZLANGUAGE LANGUAGEDEFAULT on LANGUAGEDEFAULT.ZIDMTRIP=ZLANGUAGECONFITEM.ZLANGUAGE )"
                    + countryQuery
                    + " , 'es' "
                    +
                    ") "


                    , null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String queryResult = cursor.getString(0);
                    if (!CommonUtils.isBlank(queryResult)) {
                        return queryResult;
                    }
                }

            }
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return "es";
    }

}
