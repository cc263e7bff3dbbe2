/*
 * Imports the period types of one template JSON and writes each as a row of ZPERIODTYPE.
 * saveFromJson parses the payload with org.json, clears the template's old conf items, and hands
 * each PeriodType element back to catalogDao.hasRecord as JSON text. Binding one type first
 * imports its nested PeriodTypeConfItem, with periodType set to this type's id, and then binds the
 * three columns of getSql.
 */
package com.velbevik.dao.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.guide.sync.BaseDbEntity;
import com.velbevik.dao.sqlite.BindableStatement;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.databind.NumericBooleanDeserializer;

import org.json.JSONArray;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PeriodType extends BaseDbEntity {
    @JsonProperty("id")
    public int id;

    @JsonProperty("is_accommodation")
    @JsonDeserialize(using = NumericBooleanDeserializer.class)
    public boolean isAccommodation;

    @JsonProperty("name")
    public String name;

    /**
     * An optional nested conf item that bind imports through the dao.
     */
    @JsonProperty("PeriodTypeConfItem")
    public PeriodTypeConfItem periodTypeConfItem;

    public static void saveFromJson(String json, CatalogDao catalogDao) throws Exception {
        // A blank payload returns before any database call.
        if(CommonUtils.isBlank(json)) {
            return;
        }

        JSONObject periodTemplateData = new JSONObject(json);
        JSONArray periodTypesJSONArray = periodTemplateData.optJSONArray("PeriodType");

        // optInt yields 0 when id is absent, so the delete runs only for positive ids. It also
        // runs before the array check, so a template with an id but no PeriodType array still
        // loses its conf items.
        final int templateId = periodTemplateData.optInt("id");
        if(templateId > 0) catalogDao.hasIndex("delete from ZPERIODTYPECONFITEM where ZPERIODTYPECONF=" + templateId);

        if(periodTypesJSONArray == null) return;

        // Elements that are not JSON objects are skipped. Each object is re-serialized and passed
        // with PeriodType.class.
        for (int i = 0; i < periodTypesJSONArray.length(); i++) {
            JSONObject periodTypeJSONObject = periodTypesJSONArray.optJSONObject(i);
            if(periodTypeJSONObject == null) continue;
            catalogDao.hasRecord(periodTypeJSONObject.toString(), PeriodType.class);
        }
    }

    @Override
    public final void bind(BindableStatement stmt, int doSync, CatalogDao dao) throws Exception {
        // The conf item's own periodType is overwritten with this type's id before import, so the
        // link always points at the enclosing type.
        if(periodTypeConfItem != null){
            periodTypeConfItem.periodType = id;
            dao.importItem(periodTypeConfItem, id);
        }

        // The flag is stored as 1 or 0, and id lands in ZIDMTRIP, matching getSql's column order.
        stmt.bindInt(1, isAccommodation ? 1 : 0);
        stmt.bindString(2, name);
        stmt.bindInt(3, id);
    }

    @Override
    public final String getSql() {
        return "insert or replace into ZPERIODTYPE ( ZISACCOMMODATION,ZNAME,ZIDMTRIP)"
                + " VALUES (?,?,?)";
    }
}
