/*
 * Links a POI to a nearby POI in ZNEARBYPOI, binding poi, id and nearbyPoiId in SQL column order.
 */
package com.velbevik.dao.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.guide.sync.BaseDbEntity;
import com.velbevik.dao.sqlite.BindableStatement;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class NearbyPoi extends BaseDbEntity {

    @JsonProperty("id")
    public int id;

    @JsonProperty("attraction")
    public int poi;

    @JsonProperty("nearby_poi_id")
    public int nearbyPoiId;

    @Override
    public final void setPoi(int poi) {
        this.poi = poi;
    }

    @Override
    public final void bind(BindableStatement bindableStatement, int ownerId, CatalogDao catalog) throws Exception {
        int index = 1;

        bindableStatement.bindInt(index++, poi);
        bindableStatement.bindInt(index++, id);
        bindableStatement.bindInt(index, nearbyPoiId);

    }

    @Override
    public final String getSql() {
        return "insert or replace into ZNEARBYPOI ( ZPOI,ZIDMTRIP,ZNEARBYZPOI) VALUES (?,?,?)";
    }
}
