/*
 * Writes one link between a tag configuration and a tag into ZTAGCONFITEM, binding conf id, record
 * id and tag in the column order of the statement.
 */
package com.velbevik.dao.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.guide.sync.BaseDbEntity;
import com.velbevik.dao.sqlite.BindableStatement;

/**
 * TagConfItem.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class TagConfItem extends BaseDbEntity {
    @JsonProperty("tag_conf_id")
    public int tagConfId;
    /**
     * id mtrip entity.
     */
    @JsonProperty("id")
    public int id;

    /**
     * Tag.bind sets this from the parent tag's id before import, replacing any value from the
     * JSON.
     */
    @JsonProperty("tag")
    public int tag;

    @Override
    public String getSql() {
        return "insert or replace into ZTAGCONFITEM ( ZTAGCONF,ZIDMTRIP,ZTAG) VALUES (?,?,?)";
    }

    @Override
    public void bind(BindableStatement statement, int rowNumber, CatalogDao dao) throws Exception {
        statement.bindInt(1, tagConfId);
        statement.bindInt(2, id);
        statement.bindInt(3, tag);

    }
}
