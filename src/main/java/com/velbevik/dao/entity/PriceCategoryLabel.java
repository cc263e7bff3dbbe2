/*
 * Stores a translated price category label through the statement PoiTranslation provides. The
 * inherited bindCommon binds first, then this class puts the category id at 4 and the fixed type
 * "price_category" at 5.
 */
package com.velbevik.dao.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velbevik.dao.sqlite.BindableStatement;
import com.velbevik.dao.CatalogDao;

@JsonIgnoreProperties (ignoreUnknown = true)
public class PriceCategoryLabel
        extends PoiTranslation {

    @JsonProperty("PriceCategory")
    public int priceCategory;

    @Override
    public final void bind(BindableStatement ps, int offset, CatalogDao dao)
            throws Exception {
        bindCommon(ps);
        ps.bindInt(4, priceCategory);
        ps.bindString(5, "price_category");
    }
}
