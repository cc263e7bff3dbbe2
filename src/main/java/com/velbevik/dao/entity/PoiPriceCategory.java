/*
 * Writes one POI's price for one price category into ZPOIPRICECATEGORY, replacing any row that
 * conflicts on a unique key. A parent can point the row to its POI through setPoi before bind
 * runs.
 */
package com.velbevik.dao.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velbevik.dao.guide.sync.BaseDbEntity;
import com.velbevik.dao.sqlite.BindableStatement;
import com.velbevik.dao.CatalogDao;

@JsonIgnoreProperties (ignoreUnknown = true)
public final class PoiPriceCategory
        extends BaseDbEntity {
    @JsonProperty("attraction")
    public int attraction;
    @JsonProperty("id")
    public int id;
    @JsonProperty("price_category_id")
    public int priceCategoryId;
    @JsonProperty("price")
    public double price;

    @Override
    public final String getSql() {
        return "insert or replace into ZPOIPRICECATEGORY ( " +
                "ZPOI,ZPRICECATEGORY,ZPRICE,ZIDMTRIP) VALUES (?,?,?,?)";
    }

    // This overwrites the attraction id read from JSON, so an id set by the parent wins if it
    // comes before bind.
    @Override
    public final void setPoi(int poi) {
        this.attraction = poi;
    }

    @Override
    public final void bind(BindableStatement ps, int offset, CatalogDao dao)
            throws Exception {
        ps.bindInt(1, attraction);
        ps.bindInt(2, priceCategoryId);
        // Negative prices are stored as zero, so -5.0 becomes 0.0.
        ps.bindDouble(3, Math.max(0.0, price));
        ps.bindInt(4, id);
    }
}
