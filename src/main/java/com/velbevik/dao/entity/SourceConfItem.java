/*
 * Stores one source type entry of a source configuration in ZSOURCECONFITEM: whether it is sent to
 * mobile, whether it is visible, and its configuration, type and position. Both flags are read
 * from JSON into nullable Booleans by NumericBooleanDeserializer, and bind turns them into 1 or 0.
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
public final class SourceConfItem
        extends BaseDbEntity {
    @JsonProperty("id")
    public int id;
    @JsonProperty("send_to_mobile")
    @JsonDeserialize (using = NumericBooleanDeserializer.class)
    public Boolean sendToMobile;
    @JsonProperty("visible")
    @JsonDeserialize (using = NumericBooleanDeserializer.class)
    public Boolean visible;
    @JsonProperty("sourceType")
    public int sourceType;
    @JsonProperty("source_conf_id")
    public int sourceConfId;
    @JsonProperty("position")
    public int position;

    @Override
    public final String getSql() {
        return "insert or replace into ZSOURCECONFITEM ( " +
                "ZSEND_TO_MOBILE,ZVISIBLE,ZSOURCECONF,ZSOURCETYPE,ZIDMTRIP,ZPOSITION" +
                ") VALUES (?,?,?,?,?,?)";
    }

    @Override
    public final void bind(BindableStatement ps, int offset, CatalogDao dao)
            throws Exception {
        // Unlike SortKeyConfItem, a null flag is not bound at all, so slot 1 or 2 gets no value
        // from this call. True stores 1 and false stores 0.
        if (sendToMobile != null) {
            int value = (sendToMobile) ? 1 : 0;
            ps.bindInt(1, value);
        }
        if (visible != null) {
            int value = (visible) ? 1 : 0;
            ps.bindInt(2, value);
        }
        // The remaining values follow the column order ZSOURCECONF, ZSOURCETYPE, ZIDMTRIP,
        // ZPOSITION, which differs from the order the fields are declared in.
        ps.bindInt(3, sourceConfId);
        ps.bindInt(4, sourceType);
        ps.bindInt(5, id);
        ps.bindInt(6, position);
    }
}
