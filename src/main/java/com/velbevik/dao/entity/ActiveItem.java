/*
 * Maps active items from JSON onto rows of ZACTIVEITEM for one voyage. importActiveItems parses
 * each array element with the shared Jackson mapper, stamps the caller's voyage id on it and hands
 * it to the catalog DAO with parent id -1, then calls reset once at the end. getSql supplies a
 * ten-placeholder insert-or-replace statement, and bind fills it from the fields. Parameters are
 * bound only when the item has a positive numeric id and a positive voyage id.
 */
package com.velbevik.dao.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.DataRepository;
import com.velbevik.dao.guide.sync.BaseDbEntity;
import com.velbevik.dao.sqlite.BindableStatement;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.databind.NumericBooleanDeserializer;

import org.json.JSONArray;

/**
 * ActiveItem.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ActiveItem extends BaseDbEntity {

    @SuppressWarnings("PMD.AvoidStaticValuesRule")
    public static String ancillaryKey = "Ancillary";
    @SuppressWarnings("PMD.AvoidStaticValuesRule")
    public static String subjectKey = "Subject";
    @SuppressWarnings("PMD.AvoidStaticValuesRule")
    public static String articleCategoryKey = "ArticleCategory";
    @SuppressWarnings("PMD.AvoidStaticValuesRule")
    public static String specificKey = "Specific";
    /**
     * Read through NumericBooleanDeserializer and written to ZISACTIVE as 1 or 0 in slot 8.
     */
    @JsonProperty("is_active")
    @JsonDeserialize(using = NumericBooleanDeserializer.class)
    public boolean is_active;
    @JsonProperty("provider_name")
    public String provider_name;
    @JsonProperty("ancillary_type")
    public String ancillary_type;
    @JsonProperty("affiliate_sub_id")
    public String affiliate_sub_id;
    @JsonProperty("affiliate_id")
    public String affiliate_id;
    /**
     * Has no column of its own; bind joins it with CommonUtils.joinInts and stores the result in
     * ZDATA.
     */
    @JsonProperty("subject_ids")
    public int[] subject_ids;
    @JsonProperty("active_item_type")
    public String active_item_type;
    @JsonProperty("active_item_name")
    public String active_item_name;
    @JsonProperty("active_item_id")
    public String active_item_id;

    /**
     * Voyage it belongs to.
     */
    @JsonProperty("voyage_id")
    public int voyageId;

    /**
     * Import Active Items.
     *
     * @param catalogDao  CatalogDao
     * @param jsonArray   jsonArray Content
     * @param voyageId Voyage it belongs to.
     */
    public static boolean importActiveItems(final CatalogDao catalogDao, final JSONArray jsonArray, final int voyageId)
        throws Exception {
        // A null array skips the loop, but reset is still called and true is returned. Each
        // element is taken as its string form so the mapper can parse it into an ActiveItem.
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            final ActiveItem activeItem = DataRepository.getMapper().readValue(jsonArray.optString(i), ActiveItem.class);
            // The caller's voyage id replaces any voyage_id read from the JSON, and bind's
            // voyageId > 0 check depends on this value.
            activeItem.voyageId = voyageId;
            catalogDao.importItem(activeItem, -1);
        }
        // Runs once after every item has been handed over, including when the array is null or
        // empty.
        catalogDao.reset();
        return true;
    }

    @Override
    public String getSql() {
        // Ten placeholders in column order, so bind must put the value for the nth listed column
        // into slot n, for example ZISACTIVE in slot 8.
        return
            " insert or replace into ZACTIVEITEM ( "
                + "ZIDMTRIP   , "
                + "ZVOYAGEID  , "
                + "ZACTIVEITEMNAME   ,  "
                + "ZACTIVEITEMTYPE   , "
                + "ZAFFILIATEID  , "
                + "ZAFFILIATESUBID  ,  "
                + "ZANCILLARYTYPE   , "
                + "ZISACTIVE   , "
                + "ZPROVIDERNAME   ,"
                + "ZDATA    ) "
                + "VALUES (?,?,?,?,?,?,?,?,?,?) ";
    }

    @Override
    public void bind(BindableStatement statement, int rowNumber, CatalogDao dao) throws Exception {
        // A blank id, or a voyage id of zero or less, leaves every parameter unbound.
        // Integer.valueOf throws NumberFormatException for text such as "A12", and that exception
        // propagates out of bind.
        if (!CommonUtils.isBlank(active_item_id) && voyageId > 0) {
            Integer id = Integer.valueOf(active_item_id);
            if (id != null && id > 0) {
                statement.bindInt(1, id);
                statement.bindInt(2, voyageId);
                statement.bindString(3, active_item_name);
                statement.bindString(4, active_item_type);
                statement.bindString(5, affiliate_id);
                statement.bindString(6, affiliate_sub_id);
                statement.bindString(7, ancillary_type);
                statement.bindInt(8, is_active ? 1 : 0);
                statement.bindString(9, provider_name);
                // Subject ids such as [3, 8] are passed to joinInts, and its string result goes
                // into ZDATA.
                statement.bindString(10, CommonUtils.joinInts(subject_ids));

            }
        }
    }
}
