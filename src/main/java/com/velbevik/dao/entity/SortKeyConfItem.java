/*
 * Stores one entry of a sort configuration in ZSORTKEYCONFITEM, holding its direction, whether it
 * is the default key, its sort key and its configuration. Both flags are read from JSON into
 * nullable Booleans by NumericBooleanDeserializer, and bind turns them into 0 or 1.
 */
package com.velbevik.dao.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.velbevik.dao.guide.sync.BaseDbEntity;
import com.velbevik.dao.sqlite.BindableStatement;
import com.velbevik.dao.CatalogDao;
import com.velbevik.tools.databind.NumericBooleanDeserializer;

@JsonIgnoreProperties (ignoreUnknown = true)
public final class SortKeyConfItem
        extends BaseDbEntity {
    @JsonProperty("ascend")
    @JsonDeserialize (using = NumericBooleanDeserializer.class)
    public Boolean ascend;
    @JsonProperty("id")
    public int id;
    @JsonProperty("sortKey")
    public int sortKey;
    @JsonProperty("default_sort_key")
    @JsonDeserialize (using = NumericBooleanDeserializer.class)
    public Boolean defaultSortKey;
    @JsonProperty("sort_key_conf_id")
    public int sortKeyConfId;

    @Override
    public final void bind(BindableStatement ps, int offset, CatalogDao dao)
            throws Exception {
        // A null flag counts as false, so a missing "ascend" or "default_sort_key" stores 0.
        int ascending = (ascend != null && ascend) ? 1 : 0;
        ps.bindInt(1, ascending);
        ps.bindInt(2, sortKey);
        int isSorDefault = (defaultSortKey != null && defaultSortKey) ? 1 : 0;
        ps.bindInt(3, isSorDefault);
        // Values follow the column order ZASCEND, ZSORTKEY, ZDEFAULTKEY, ZSORTKEYCONF, ZIDMTRIP.
        ps.bindInt(4, sortKeyConfId);
        ps.bindInt(5, id);
    }

    // The parent id given here replaces the sortKey read from JSON, so an entry imported under a
    // SortKey points to that key.
    @Override
    public final void setPoi(final int id) {
        sortKey = id;
    }

    @Override
    public final String getSql() {
        return "insert or replace into ZSORTKEYCONFITEM ( " +
                "ZASCEND,ZSORTKEY,ZDEFAULTKEY,ZSORTKEYCONF,ZIDMTRIP) VALUES (?,?,?,?,?)";
    }
}
