/*
 * Loads sort keys and their configuration items from a global settings JSON into ZSORTKEY and
 * ZSORTKEYCONFITEM. loadSortKeys first deletes the ZSORTKEYCONFITEM rows of the settings'
 * configuration id, then passes each SortKey element to dao.hasRecord. bind hands the nested
 * SortKeyConfItem array to dao.importItems with this id before binding its own three columns.
 */
package com.velbevik.dao.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velbevik.dao.guide.sync.BaseDbEntity;
import com.velbevik.dao.sqlite.BindableStatement;
import com.velbevik.dao.CatalogDao;
import com.velbevik.tools.CommonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

@JsonIgnoreProperties (ignoreUnknown = true)
public class SortKey
        extends BaseDbEntity {
    @JsonProperty("name")
    public String name;
    @JsonProperty("SortKeyConfItem")
    public SortKeyConfItem[] sortKeyConfItem;
    @JsonProperty("id")
    public int id;
    @JsonProperty("key")
    public String key;

    public static void loadSortKeys(final String globeSetting, CatalogDao dao)
            throws Exception {
        if (CommonUtils.isBlank(globeSetting))
            return;
        JSONObject globSettings = new JSONObject(globeSetting);
        final JSONArray categories = globSettings.optJSONArray("SortKey");
        // optInt gives 0 when "id" is missing or not a number, and then the delete is skipped and
        // older conf items stay in place.
        int sortKeyConfId = globSettings.optInt("id");
        if (sortKeyConfId > 0) {
            dao.hasIndex("delete from ZSORTKEYCONFITEM where ZSORTKEYCONF=" + sortKeyConfId);
        }
        // A missing SortKey array yields null, which ends the loop before its first pass.
        for (int i = 0; categories != null && i < categories.length(); i++) {
            String jsonData = categories.optString(i);
            dao.hasRecord(jsonData, SortKey.class);
        }
    }

    @Override
    public final void bind(BindableStatement ps, int offset, CatalogDao dao)
            throws Exception {
        // This id is passed as the parent id for the nested items, and SortKeyConfItem.setPoi
        // stores such an id as its sortKey.
        dao.importItems(sortKeyConfItem, id);
        ps.bindString(1, name);
        ps.bindInt(2, id);
        // The "key" value goes into the ZSORTKEY column and the display name into ZNAME.
        ps.bindString(3, key);
    }

    @Override
    public final String getSql() {
        return "insert or replace into ZSORTKEY ( " +
                "ZNAME,ZIDMTRIP,ZSORTKEY) VALUES (?,?,?)";
    }
}
