/*
 * Stores travel tags and their names per language from JSON, and reads the display names back for
 * a set of tags. saveTags writes one ZTAGTRAVEL row per tag and one ztranslation row per language,
 * reusing the caller's ContentValues. loadTagNames collects the tags' product SKUs, queries the
 * names in the language chosen through the selected guide and joins them with a separator.
 */
package com.velbevik.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.velbevik.dao.BaseDao;
import com.velbevik.dao.PoiQueryColumns;
import com.velbevik.dao.SqlJoins;
import com.velbevik.dao.TripDao;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TravelTags {

    /**
     * Salva le tag associate al viaggio e relativa traduzione
     *
     * @param jsTags JSONArray
     */
    public static void saveTags(BaseDao baseDao, JSONArray jsTags, ContentValues values) {
        // A null or empty array returns without touching values; otherwise values is cleared
        // before each insert and ends holding the last row written.
        if (jsTags == null || jsTags.length() <= 0)
            return;

        Integer len = jsTags.length();
        for (int i = 0; i < jsTags.length(); i++) {
            values.clear();
            JSONObject jsTag = jsTags.optJSONObject(i);
            values.put("zname", jsTag.optString("name"));
            values.put("ZSKU", jsTag.optString("product_sku"));

            // A prod tag, matched case-insensitively, stores its id in zidmtrip and any other type
            // stores it in zidshare.
            if ("prod".equalsIgnoreCase(jsTag.optString("type"))) {
                values.put("zidmtrip", jsTag.optInt("id"));
            } else {
                values.put("zidshare", jsTag.optInt("id"));
            }
            // The table's unique key replaces on conflict, so saving the same tag again overwrites
            // its row.
            baseDao.insert("ZTAGTRAVEL", values);

            // Each translations key is written as ZLANGUAGE with its value as zname; the tag id
            // goes into ZMODELID or ZMODELIDSHARE by the same prod rule, and -1 goes into the
            // other column.
            if (jsTag.has("translations")) {
                JSONObject jsTrans = jsTag.optJSONObject("translations");
                if (jsTrans != null && jsTrans.length() > 0) {
                    Iterator<String> keys = jsTrans.keys();
                    while (keys != null && keys.hasNext()) {
                        values.clear();
                        String lang = keys.next();
                        values.put("ZMODELTYPE", "tag_travel");

                        if ("prod".equalsIgnoreCase(jsTag.optString("type"))) {
                            values.put("ZMODELID", jsTag.optInt("id"));
                            values.put("ZMODELIDSHARE", -1);
                        } else {
                            values.put("ZMODELIDSHARE", jsTag.optInt("id"));
                            values.put("ZMODELID", -1);
                        }

                        values.put("ZLANGUAGE", lang);
                        values.put("zname", jsTrans.optString(lang));
                        baseDao.insert("ztranslation", values);
                    }

                }
            }

        }
    }

    /**
     * Carica i nomi delle tag, separati da "---###---"
     */
    public static String loadTagNames(TripDao dao, JSONArray jsTags) {
        // A null array gives an empty string, while a failure returns null instead.
        if (jsTags == null)
            return "";

        String productSKUs = "";
        Cursor cursor = null;
        String result = "";
        try {
            for (int i = 0; i < jsTags.length(); i++) {
                JSONObject jsTag = jsTags.optJSONObject(i);
                String productSKU = jsTag.optString("product_sku");
                if (CommonUtils.isBlank(productSKU))
                    continue;

                // The comma goes before every SKU added except the first, so blank SKUs leave no
                // stray comma.
                if (!productSKUs.isEmpty()) {
                    productSKUs += ",";
                }

                // Quotes are doubled inside each literal; SKUs a, blank and b'c give 'a','b''c'.
                productSKUs += "'" + productSKU.replace("'", "''") + "'";
            }

            // With no usable SKU there is no query and the result is empty.
            if (CommonUtils.isBlank(productSKUs)) {
                return "";
            }

            // Each name is combined by PoiQueryColumns.coalesceColumn from the translation and the
            // tag's own zname, and rows whose name is null are filtered out. LANGUAGE is the user
            // language when one matches the selected guide's configuration, else the configured
            // default language.
            cursor = dao.rawQuery(
                    " SELECT " + PoiQueryColumns.coalesceColumn("tagtranslation.zname", "ztagtravel.zname") + " AS ztag_zname " +

                            " FROM ztagtravel " +

                            " left join zguide on zguide.zisselected=1 " +
                            " left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 " +
                            " LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE " +
                            " or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 ) " +
                            " left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end " +

                            SqlJoins.leftJoinPoiTagShareTranslation("ztagtravel.zidshare") +

                            " WHERE " +
                            " ztagtravel.ZSKU IN (" + productSKUs + ")" +
                            " AND ztag_zname not null ", null);

            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(0);
                result += name;
                // The separator follows every name but the last, so rows A, B, C give
                // A---###---B---###---C.
                if (cursor.getPosition() != cursor.getCount() - 1) {
                    result += "---###---";
                }
            }

        } catch (Throwable t) {
            AppUtils.logThrowable(t, false);
            return null;
        } finally {
            AppUtils.closeCursor(cursor);
        }

        return result;
    }

}
