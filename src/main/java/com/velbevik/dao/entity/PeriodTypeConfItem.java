/*
 * Writes one conf-item row linking a period type to a period type conf in ZPERIODTYPECONFITEM. Its
 * periodType is normally set by the enclosing PeriodType before import, and its maxItems is
 * reduced to a flag.
 */
package com.velbevik.dao.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.guide.sync.BaseDbEntity;
import com.velbevik.dao.sqlite.BindableStatement;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class PeriodTypeConfItem extends BaseDbEntity {
    @JsonProperty("id")
    public int id;

    @JsonProperty("max_items")
    public int maxItems;

    /**
     * Replaced by PeriodType.bind with the enclosing type's id when the item comes nested.
     */
    @JsonProperty("periodType")
    public int periodType;

    /**
     * Stored as ZPERIODTYPECONF, the column that PeriodType.saveFromJson filters its delete on.
     */
    @JsonProperty("period_type_conf_id")
    public int periodTypeConfId;

    @JsonProperty("position")
    public int position;

    @Override
    public final void bind(BindableStatement stmt, int doSync, CatalogDao dao) throws Exception {
        // Only maxItems exactly 1 sets the flag, so 0, 2 or 5 all store 0.
        stmt.bindInt(1, maxItems == 1 ? 1 : 0); //close add after selection
        stmt.bindInt(2, periodType);
        stmt.bindInt(3, periodTypeConfId);
        // The server id goes to ZIDMTRIP at placeholder 4, matching getSql.
        stmt.bindInt(4, id);
        stmt.bindInt(5, position);
    }

    @Override
    public final String getSql() {
        return "insert or replace into ZPERIODTYPECONFITEM ( "
                + "ZCLOSEADDAFTERSELECTION,"
                + "ZPERIODTYPE,"
                + "ZPERIODTYPECONF,"
                + "ZIDMTRIP,"
                + "ZPOSITION"
                + ") VALUES "
                + "(?,?,?,?,?)";
    }
}
