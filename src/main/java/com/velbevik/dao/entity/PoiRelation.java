/*
 * Stores directed links between two POIs in ZPOIRELATION. loadRelations reads the PoiRelation
 * array of one POI's JSON object and passes each element, as a string, with this class to
 * dao.hasRecord. bind fills the three placeholders in getSql's column order.
 */
package com.velbevik.dao.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velbevik.dao.guide.sync.BaseDbEntity;
import com.velbevik.dao.sqlite.BindableStatement;
import com.velbevik.dao.CatalogDao;

import org.json.JSONArray;
import org.json.JSONObject;

@JsonIgnoreProperties (ignoreUnknown = true)
public class PoiRelation
        extends BaseDbEntity {
    @JsonProperty("id")
    public int id;
    @JsonProperty("poi_id")
    public int poiId;
    @JsonProperty("relation_poi_id")
    public int relationPoiId;

    public static void loadRelations(final JSONObject poiObject, CatalogDao dao)
            throws Exception {
        final JSONArray relations = poiObject.optJSONArray("PoiRelation");
        // A missing array yields null, which ends the loop before its first pass, so a POI without
        // relations writes nothing.
        for (int i = 0; relations != null && i < relations.length(); i++) {
            String jsonData = relations.optString(i);
            dao.hasRecord(jsonData, PoiRelation.class);
        }
    }

    @Override
    public final void bind(BindableStatement ps, int offset, CatalogDao dao)
            throws Exception {
        // Values follow the column list ZTOPOI, ZIDMTRIP, ZFROMPOI rather than the order the
        // fields are declared in: relationPoiId is the target and poiId the source.
        ps.bindInt(1, relationPoiId);
        ps.bindInt(2, id);
        ps.bindInt(3, poiId);
    }

    @Override
    public final String getSql() {
        return "insert or replace into ZPOIRELATION ( " +
                "ZTOPOI,ZIDMTRIP,ZFROMPOI) VALUES (?,?,?)";
    }
}
