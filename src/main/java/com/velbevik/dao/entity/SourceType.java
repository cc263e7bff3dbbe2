/*
 * Imports source types from a JSON payload into ZSOURCETYPE, and each type may carry one
 * SourceConfItem. importSources reads the "Source" array and passes each object's JSON to the
 * DAO's hasRecord as a SourceType. bind first imports the nested conf item under this type's id,
 * then fills the type's own four parameters.
 */
package com.velbevik.dao.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.guide.sync.BaseDbEntity;
import com.velbevik.dao.sqlite.BindableStatement;
import com.velbevik.tools.CommonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SourceType extends BaseDbEntity {
    @JsonProperty("name")
    public String name;
    @JsonProperty("id")
    public int id;
    /**
     * bind sets its sourceType to this type's id before importing it.
     */
    @JsonProperty("SourceConfItem")
    public SourceConfItem sourceConfItem;

    @JsonProperty("Ancillary")
    public int[] ancillary;

    public static void importSources(final String content, final CatalogDao catalogDao) throws Exception {
        if (CommonUtils.isBlank(content)) {
            return;
        }
        JSONObject sObject = new JSONObject(content);
        JSONArray arr = sObject.optJSONArray("Source");
        // A positive top-level id makes hasIndex receive a delete of that conf's ZSOURCECONFITEM
        // rows before any source is passed on. A missing id reads as 0 and skips the delete.
        int del = sObject.optInt("id");
        if (del > 0) {
            catalogDao.hasIndex("delete from ZSOURCECONFITEM where ZSOURCECONF=" + del);
        }
        // optJSONObject returns null for elements that are not objects, and those are skipped.
        for (int i = 0; arr != null && i < arr.length(); i++) {
            final JSONObject category = arr.optJSONObject(i);
            if (category != null)
                catalogDao.hasRecord(category.toString(), SourceType.class);
        }

    }

    @Override
    public String getSql() {
        return "insert or replace into ZSOURCETYPE ( ZNAME,ZIDMTRIP,ZAncillary,ZISACTIVE) VALUES (?,?,?,?)";
    }

    @Override
    public void bind(BindableStatement statement, int rowNumber, CatalogDao dao) throws Exception {
        if (sourceConfItem != null) {
            int sourceType = this.id;
            sourceConfItem.sourceType = sourceType;
            dao.importItem(sourceConfItem, sourceType);
        }
        statement.bindString(1, name);
        statement.bindInt(2, id);
        // Only the first ancillary id is kept: [7, 9] binds 7, and a null or empty array binds -1.
        int anci = -1;
        if (ancillary != null && ancillary.length > 0) {
            anci = ancillary[0];
        }
        statement.bindInt(3, anci);
        // ZISACTIVE is always written as 1.
        statement.bindInt(4, 1);
    }
}
