/*
 * Links a price category to a price category configuration as a row in ZPRICECATEGORYCONFITEM.
 * PriceCategory.bind writes it through dao.importItem after setting priceCategory to its own id,
 * so the JSON value of priceCategory counts only when the item is written some other way.
 */
package com.velbevik.dao.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velbevik.dao.guide.sync.BaseDbEntity;
import com.velbevik.dao.sqlite.BindableStatement;
import com.velbevik.dao.CatalogDao;

@JsonIgnoreProperties (ignoreUnknown = true)
public final class PriceCategoryConfItem
        extends BaseDbEntity {
    @JsonProperty("id")
    public int id;
    @JsonProperty("priceCategory")
    public int priceCategory;
    @JsonProperty("price_category_conf_id")
    public int priceCategoryConfId;

    @Override
    public final void bind(BindableStatement ps, int offset, CatalogDao dao)
            throws Exception {
        // Values follow the column order ZPRICECATEGORYCONF, ZPRICECATEGORY, ZIDMTRIP.
        ps.bindInt(1, priceCategoryConfId);
        ps.bindInt(2, priceCategory);
        ps.bindInt(3, id);
    }

    @Override
    public final String getSql() {
        return "insert or replace into ZPRICECATEGORYCONFITEM ( " +
                "ZPRICECATEGORYCONF,ZPRICECATEGORY,ZIDMTRIP) VALUES (?,?,?)";
    }
}
