/*
 * Imports tags into ZTAG, and each tag may carry one TagConfItem. importTags reads the "Tag" array
 * and passes each object's JSON to the DAO's hasRecord as a Tag. bind imports the nested conf item
 * under this tag's id, then binds SKU, name and id.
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

/**
 * Tag.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Tag extends BaseDbEntity {
    @JsonProperty("product_sku")
    public String productSku;
    /**
     * name.
     */
    @JsonProperty("name")
    public String name;
    /**
     * id mtrip.
     */
    @JsonProperty("id")
    public int id;

    @JsonIgnoreProperties
    @JsonProperty("parent_id")
    public int parentId;

    /**
     * bind overwrites its tag field with this tag's id.
     */
    @JsonProperty("TagConfItem")
    public TagConfItem tagConfItem;

    /**
     * Import Tags.
     *
     * @param content content
     * @param dao     CatalogDao
     * @throws Exception
     */
    public static void importTags(final String content, final CatalogDao dao) throws Exception {
        if (CommonUtils.isBlank(content)) {
            return;
        }
        JSONObject sObject = new JSONObject(content);
        JSONArray arr = sObject.optJSONArray("Tag");
        // A positive top-level id makes hasIndex receive a delete of that conf's ZTAGCONFITEM
        // rows. A missing id reads as 0 and skips the delete.
        int del = sObject.optInt("id");
        if (del > 0) {
            dao.hasIndex("delete from ZTAGCONFITEM where ZTAGCONF=" + String.valueOf(del));
        }
        // A missing "Tag" array imports no tags.
        for (int i = 0; arr != null && i < arr.length(); i++) {
            // Elements that are not objects come back null and are skipped.
            final JSONObject category = arr.optJSONObject(i);
            if (category != null)
                dao.hasRecord(category.toString(), Tag.class);
        }
    }

    @Override
    public String getSql() {
        return "insert or replace into ZTAG ( ZSKU,ZNAME,ZIDMTRIP) VALUES (?,?,?)";
    }

    @Override
    public void bind(BindableStatement statement, int rowNumber, CatalogDao dao) throws Exception {
        // The conf item is imported before this tag's own parameters are bound. A tag without a
        // TagConfItem just binds its three columns.
        if (tagConfItem != null) {
            int tag = this.id;
            tagConfItem.tag = tag;
            dao.importItem(tagConfItem, tag);
        }

        statement.bindString(1, productSku);
        statement.bindString(2, name);
        statement.bindInt(3, id);
    }
}
