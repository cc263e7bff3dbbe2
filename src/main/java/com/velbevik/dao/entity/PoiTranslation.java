/*
 * Holds one translated name read from server JSON through its Jackson annotations and writes it
 * into ZTRANSLATION. The static import methods parse JSON, take the array under a key and pass it
 * to CatalogDao.importJsonArray with this class, the label "Translation" and the id key name. When
 * a row is written, bindCommon fills the shared slots of getSql and bind then picks the model id
 * and type name for slots 4 and 5.
 */
package com.velbevik.dao.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.guide.sync.BaseDbEntity;
import com.velbevik.dao.sqlite.BindableStatement;
import com.velbevik.tools.CommonUtils;

import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PoiTranslation extends BaseDbEntity {
    @JsonProperty("id")
    public int id;
    @JsonProperty("lang")
    public String lang;
    @JsonProperty("name")
    public String name;
    @JsonProperty("Attraction")
    public int attraction;
    @JsonProperty("Tag")
    public int tag;
    @JsonProperty("Ancillary")
    public int ancillary;
    @JsonProperty("OperationHour")
    public int operationHour;

    @JsonProperty("SortKey")
    public int sortKey;
    @JsonProperty("PoiPriceCategory")
    public int poiPriceCategory;
    @JsonProperty("PeriodType")
    public int periodType;

    public static void importTranslations(String json, String localKey, CatalogDao dao) throws Exception {
        // A blank string returns before parsing; a malformed one makes the JSONObject constructor
        // throw to the caller.
        if (CommonUtils.isBlank(json)) return;
        JSONObject translation = new JSONObject(json);
        // optJSONArray gives null when localKey is absent or not an array, and that null is passed
        // on as is.
        dao.importJsonArray(translation.optJSONArray(localKey), PoiTranslation.class, "Translation", localKey, "id");
    }

    public static void importTranslationsQuietly(String json, String localKey, CatalogDao dao) throws Exception {
        // Any exception, from parsing or from the DAO, is caught and dropped, so a failed import
        // looks the same to the caller as an empty one.
        try {
            if (CommonUtils.isBlank(json)) return;
            JSONObject translation = new JSONObject(json);
            dao.importJsonArray(translation.optJSONArray(localKey), PoiTranslation.class, "Translation", localKey, "id");
        } catch (Exception e) {
            // ignore
        }
    }
    public static void importTranslationsChecked(String json, String localKey, CatalogDao dao) throws Exception {
        if (CommonUtils.isBlank(json)) return;
        JSONObject translation = new JSONObject(json);
        dao.importJsonArray(translation.optJSONArray(localKey), PoiTranslation.class, "Translation", localKey, "id");
    }
    public static void importAncillaryTranslations(JSONObject translation, CatalogDao dao) throws Exception {
        JSONObject client = translation.optJSONObject("Client");
        // The array is imported only when "Client" is an object with an "Ancillary" key; if that
        // key holds a non-array, null is passed on.
        if (client != null && client.has("Ancillary")) {

            dao.importJsonArray(client.optJSONArray("Ancillary"), PoiTranslation.class, "Translation", "Ancillary", "id");

        }
    }

    @Override
    public void bind(BindableStatement st, int index, CatalogDao dao) throws Exception {
        bindCommon(st);
        // The first positive id wins, in this order, which is not the declaration order:
        // attraction, sortKey, periodType, tag, ancillary, poiPriceCategory, operationHour. For
        // example tag 7 with ancillary 3 binds 7 and "tag".
        if (attraction > 0) {
            st.bindInt(4, attraction);
            st.bindString(5, "poi");
        } else if (sortKey > 0) {
            st.bindInt(4, sortKey);
            st.bindString(5, "sort_key");
        } else if (periodType > 0) {
            st.bindInt(4, periodType);
            st.bindString(5, "period_type");
        } else if (tag > 0) {
            st.bindInt(4, tag);
            st.bindString(5, "tag");
        } else if (ancillary > 0) {
            st.bindInt(4, ancillary);
            st.bindString(5, "ancillary");
        } else if (poiPriceCategory > 0) {
            st.bindInt(4, poiPriceCategory);
            st.bindString(5, "poi_price_category");
        } else if (operationHour > 0) {
            st.bindInt(4, operationHour);
            st.bindString(5, "operation_hour");
        } else {
            // With no positive id, slot 4 gets -1 and slot 5 the fixed fallback string.
            st.bindInt(4, -1);
            st.bindString(5, "unknow");
        }
    }

    /**
     * Fills slots 1, 2, 3, 6 and 7, leaving 4 and 5 to bind; ZMODELIDSHARE is always -1.
     */
    protected final void bindCommon(BindableStatement st) throws Exception {
        st.bindString(1, name);
        st.bindInt(2, id);
        st.bindString(3, lang);
        st.bindInt(6, -1);
        st.bindString(7, CommonUtils.stripAccents(name).toLowerCase());
    }


    @Override
    public final String getSql() {
        // With insert or replace, SQLite deletes a row that would break a uniqueness constraint
        // before inserting, so the new row overwrites instead of failing.
        return "insert or replace into ZTRANSLATION (  ZNAME,ZIDMTRIP,ZLANGUAGE,ZMODELID,ZMODELTYPE,ZMODELIDSHARE,ZNAME_NFD) VALUES (?,?,?,?,?,?,?)";
    }
}
