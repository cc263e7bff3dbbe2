/*
 * Loads price categories from a global settings JSON into ZPRICECATEGORY and queues their
 * translated labels. processPriceCategories first deletes the ZPRICECATEGORYCONFITEM rows of the
 * settings' configuration id, then passes each PriceCategory element to dao.hasRecord. bind sets
 * the nested PriceCategoryConfItem's priceCategory to this id, writes it via dao.importItem, and
 * then binds its own name and id.
 */
package com.velbevik.dao.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velbevik.dao.guide.sync.BaseDbEntity;
import com.velbevik.dao.sqlite.BindableStatement;
import com.velbevik.dao.CatalogDao;
import com.velbevik.tools.CommonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

@JsonIgnoreProperties (ignoreUnknown = true)
public class PriceCategory
        extends BaseDbEntity {
    @JsonProperty("id")
    public int id;
    @JsonProperty("name")
    public String name;
    @JsonProperty("PriceCategoryConfItem")
    public PriceCategoryConfItem priceCategoryConfItem;

    public static void processPriceCategories(final String globeSetting, CatalogDao dao)
            throws Exception {
        if (CommonUtils.isBlank(globeSetting))
            return;
        JSONObject globSettings = new JSONObject(globeSetting);
        final JSONArray categories = globSettings.optJSONArray("PriceCategory");
        // optInt gives 0 when "id" is missing or not a number, and then the delete is skipped and
        // earlier conf items stay in place.
        int priceCategoryConfId = globSettings.optInt("id");
        if (priceCategoryConfId > 0) {
            dao.hasIndex("delete from ZPRICECATEGORYCONFITEM where ZPRICECATEGORYCONF=" +
                    priceCategoryConfId);
        }
        for (int i = 0; categories != null && i < categories.length(); i++) {
            String jsonData = categories.optString(i);
            dao.hasRecord(jsonData, PriceCategory.class);
        }
    }

    public static void queuePriceCategoryLabels(final JSONObject translation, CatalogDao dao)
            throws Exception {
        // This hands the translation object's PriceCategory array to dao.importJsonArray, with
        // PriceCategoryLabel as the row type.
        dao.importJsonArray(translation.optJSONArray("PriceCategory"),
                PriceCategoryLabel.class,
                "PriceCategoryLabel", "PriceCategory",
                "id");
    }

    @Override
    public final String getSql() {
        return "insert or replace into ZPRICECATEGORY ( " + "ZNAME,ZIDMTRIP) VALUES (?,?)";
    }

    @Override
    public final void bind(BindableStatement ps, int offset, CatalogDao dao)
            throws Exception {
        // The nested item's priceCategory is replaced by this id, whatever its JSON held, and the
        // item is written before this row's values are bound.
        if (priceCategoryConfItem != null) {
            priceCategoryConfItem.priceCategory = id;
            dao.importItem(priceCategoryConfItem, id);
        }
        ps.bindString(1, name);
        ps.bindInt(2, id);
    }
}
