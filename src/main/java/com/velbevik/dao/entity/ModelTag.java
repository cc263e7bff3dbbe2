/*
 * Writes one link between a tag and a model into ZMODELTAG, using the attraction as the model id
 * when one is present.
 */
package com.velbevik.dao.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.guide.sync.BaseDbEntity;
import com.velbevik.dao.sqlite.BindableStatement;

/**
 * ModelTag.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class ModelTag extends BaseDbEntity {
    /**
     * id mtrip.
     */
    @JsonProperty("id")
    public int id;

    @JsonProperty("tag_id")
    public int tagId;
    /**
     * Comes from the JSON key "attraction", and setPoi lets callers overwrite it.
     */
    @JsonProperty("attraction")
    public int poi;

    @Override
    public void setPoi(int poi) {
        this.poi = poi;
    }

    @Override
    public String getSql() {
        return "insert or replace into ZMODELTAG (ZIDMTRIP,ZTAG,ZMODELID,ZMODELTYPE,ZMODELIDSHARE) VALUES (?,?,?,?,?)";
    }

    @Override
    public void bind(BindableStatement statement, int rowNumber, CatalogDao dao) throws Exception {
        statement.bindInt(1, id);
        statement.bindInt(2, tagId);
        // Only a positive attraction id is stored, with model type "poi". Zero or a negative value
        // is stored as model id -1 with type "unknow".
        if (poi > 0) {
            statement.bindInt(3, poi);
            statement.bindString(4, "poi");
        } else {
            statement.bindInt(3, -1);
            statement.bindString(4, "unknow");
        }
        // ZMODELIDSHARE is always bound to -1.
        statement.bindInt(5, -1);
    }

}
