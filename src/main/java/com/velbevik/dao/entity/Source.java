/*
 * Records where a POI, review, description or picture came from as a ZSOURCE row. bind works out
 * which of those four the row belongs to and stores it as a model id plus a model type name.
 */
package com.velbevik.dao.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.guide.sync.BaseDbEntity;
import com.velbevik.dao.sqlite.BindableStatement;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class Source extends BaseDbEntity {

    @JsonProperty("attraction")
    public int poi;
    @JsonProperty("review")
    public int review;
    @JsonProperty("picture")
    public int picture;
    @JsonProperty("description")
    public int description;
    @JsonProperty("external_link")
    public String externalLink;
    @JsonProperty("source_id")
    public int sourceId;
    @JsonProperty("id")
    public int id;

    @Override
    public final void setPoi(int poi) {
        this.poi = poi;
    }

    @Override
    public final void bind(BindableStatement bindableStatement, int ownerId, CatalogDao catalog) throws Exception {
        int index = 1;
        int modelId;
        String type;

        bindableStatement.bindInt(index++, id);
        bindableStatement.bindInt(index++, sourceId);
        // The first positive id wins, checked in the order poi, review, description, picture. For
        // example, poi 0, review 12, picture 5 gives modelId 12 and type review; all zero gives -1
        // and unknow. Because insertEntities calls setPoi with its mtripId, a positive mtripId
        // always makes the type poi.
        if (poi > 0) {
            modelId = poi;
            type = "poi";
        } else if (review > 0) {
            modelId = review;
            type = "review";
        } else if (description > 0) {
            modelId = description;
            type = "description";
        } else if (picture > 0) {
            modelId = picture;
            type = "picture";
        } else {
            modelId = -1;
            type = "unknow";
        }
        bindableStatement.bindInt(index++, modelId);
        bindableStatement.bindString(index++, type);
        bindableStatement.bindString(index, externalLink);

    }

    @Override
    public final String getSql() {
        return " insert or replace into ZSOURCE ( ZIDMTRIP,ZSOURCETYPE,ZMODELID,ZMODELTYPE,ZURL ) VALUES (?,?,?,?,?) ";
    }
}
