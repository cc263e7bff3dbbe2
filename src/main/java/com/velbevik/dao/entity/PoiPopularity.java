/*
 * Updates the vote count, rating and popularity rank of existing ZPOI rows, matched on ZIDMTRIP.
 * updatePopularities parses a JSON object, reads its poi_popularities array, maps each non-blank
 * element to a PoiPopularity with the shared mapper and hands it to dao.importItem. getSql puts in
 * only the columns whose values pass their sentinel checks, and bind numbers its parameters the
 * same way. getEntityName encodes that choice as a suffix, so each column mix gets its own name.
 */
package com.velbevik.dao.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velbevik.dao.DataRepository;
import com.velbevik.dao.guide.sync.BaseDbEntity;
import com.velbevik.dao.sqlite.BindableStatement;
import com.velbevik.dao.CatalogDao;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EmptyHolder;

import org.json.JSONArray;
import org.json.JSONObject;

@JsonIgnoreProperties (ignoreUnknown = true)
public class PoiPopularity
        extends BaseDbEntity {
    @JsonProperty("id")
    public int id;
    @JsonProperty("number_of_votes")
    public int numberOfVotes;
    @JsonProperty("rating")
    public double rating;
    @JsonProperty("popularity")
    public int popularity;

    public static void updatePopularities(final String data, CatalogDao dao)
            throws Exception {
        // Blank input returns before dao.reset, so the dao is left untouched.
        if (CommonUtils.isBlank(data))
            return;
        dao.reset();
        final JSONObject info = new JSONObject(data);
        final JSONArray popularities = info.optJSONArray("poi_popularities");
        new StringBuilder("ZPOI.update poi_popularities count= ").append(popularities.length());
        new EmptyHolder('\0');
        for (int i = 0; i < popularities.length(); i++) {
            String jsonStr = popularities.optString(i);
            if (CommonUtils.isBlank(jsonStr))
                continue;
            // Each element is read again from its string form. Unknown keys are ignored because of
            // the class annotation, and -1 is passed as the parent id.
            PoiPopularity p = DataRepository.getMapper().readValue(jsonStr, PoiPopularity.class);
            dao.importItem(p, -1);
        }
    }

    @Override
    public final void bind(BindableStatement ps, int offset, CatalogDao dao)
            throws Exception {
        if (numberOfVotes < 0 && rating < 0 && popularity < -1)
            return;
        // Parameters are numbered only over the columns getSql puts in. For example, with votes
        // 10, rating -1 and popularity 3, the votes go to 1, the rank to 2 and the id to 3,
        // matching "ZNUMBEROFVOTES = ? , ZPOPULARITYRANK = ? where ZIDMTRIP = ?".
        int param = 1;
        if (numberOfVotes >= 0) {
            ps.bindInt(param, numberOfVotes);
            param++;
        }
        if (rating > -1) {
            ps.bindDouble(param, rating);
            param++;
        }
        if (popularity >= 0) {
            ps.bindInt(param, popularity);
        }
        // With popularity -1 the rank column is still in the SQL because -1 > -2, but no rank
        // value is bound. The counter still advances, so the id lands after that slot.
        if (popularity > -2)
            param++;
        // The where placeholder comes right after the last placeholder getSql put in.
        ps.bindInt(param, id);
    }

    @Override
    public final String getEntityName() {
        // Each check is the same as in getSql, so the suffix changes whenever the SQL text does.
        // For example, votes and popularity without rating give the class name followed by "013".
        String name = this.getClass().getName();
        name += "0";
        if (numberOfVotes >= 0)
            name += "1";
        if (rating > -1)
            name += "2";
        if (popularity > -2)
            name += "3";
        return name;
    }

    @Override
    public final String getSql() {
        // A comma goes before a column only when an earlier column was put in. Rating alone gives
        // "update ZPOI set  ZRATING = ?  where ZIDMTRIP = ?".
        String sql = "update ZPOI set ";
        if (numberOfVotes >= 0)
            sql += " ZNUMBEROFVOTES = ? ";
        if (rating > -1) {
            if (numberOfVotes >= 0)
                sql += ",";
            sql += " ZRATING = ? ";
        }
        if (popularity > -2) {
            if (numberOfVotes >= 0 || rating > -1)
                sql += ",";
            sql += " ZPOPULARITYRANK = ? ";
        }
        sql += " where ZIDMTRIP = ?";
        return sql;
    }
}
