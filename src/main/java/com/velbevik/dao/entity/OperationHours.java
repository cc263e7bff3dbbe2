/*
 * Holds one opening-hours rule read from JSON by Jackson and writes it as a row of
 * ZOPERATIONHOURS. Jackson fills the public fields, and the day flags, times and dates go through
 * custom deserializers because the payload encodes them as numbers. getSql supplies an
 * 18-placeholder insert-or-replace, and bind fills those placeholders from the fields. The column
 * order in getSql and the index order in bind must stay in step, or values land in the wrong
 * columns. setPoi lets the caller re-point the row at another attraction before binding.
 */
package com.velbevik.dao.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.guide.sync.BaseDbEntity;
import com.velbevik.dao.sqlite.BindableStatement;
import com.velbevik.tools.databind.NumericBooleanDeserializer;
import com.velbevik.tools.databind.NumericIntegerDeserializer;
import com.velbevik.tools.databind.UpdateDateSerializer;

/**
 * Unknown JSON keys are skipped instead of failing the whole record.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class OperationHours extends BaseDbEntity {

    /**
     * Written to ZPOI at placeholder 10, and replaced by whatever setPoi receives.
     */
    @JsonProperty("attraction")
    public int attraction;

    /**
     * The three date fields pass through UpdateDateSerializer and are bound unchanged with
     * bindLong.
     */
    @JsonProperty("end_date")
    @JsonDeserialize(using = UpdateDateSerializer.class)
    public long endDate;

    @JsonProperty("end_time_hour")
    @JsonDeserialize(using = NumericIntegerDeserializer.class)
    public int endTimeHour;

    @JsonProperty("end_time_min")
    @JsonDeserialize(using = NumericIntegerDeserializer.class)
    public int endTimeMin;

    @JsonProperty("friday")
    @JsonDeserialize(using = NumericBooleanDeserializer.class)
    public boolean friday;

    /**
     * Stored as ZIDMTRIP, not as a column named after id.
     */
    @JsonProperty("id")
    public int id;

    @JsonProperty("monday")
    @JsonDeserialize(using = NumericBooleanDeserializer.class)
    public boolean monday;

    @JsonProperty("on_date")
    @JsonDeserialize(using = UpdateDateSerializer.class)
    public long onDate;

    /**
     * The range type and state strings are bound as-is, with no checks on their values.
     */
    @JsonProperty("range_type")
    public String rangeType;

    @JsonProperty("saturday")
    @JsonDeserialize(using = NumericBooleanDeserializer.class)
    public boolean saturday;

    @JsonProperty("start_date")
    @JsonDeserialize(using = UpdateDateSerializer.class)
    public long startDate;

    @JsonProperty("start_time_hour")
    @JsonDeserialize(using = NumericIntegerDeserializer.class)
    public int startTimeHour;

    @JsonProperty("start_time_min")
    @JsonDeserialize(using = NumericIntegerDeserializer.class)
    public int startTimeMin;

    @JsonProperty("state")
    public String state;

    @JsonProperty("sunday")
    @JsonDeserialize(using = NumericBooleanDeserializer.class)
    public boolean sunday;

    @JsonProperty("thursday")
    @JsonDeserialize(using = NumericBooleanDeserializer.class)
    public boolean thursday;

    @JsonProperty("tuesday")
    @JsonDeserialize(using = NumericBooleanDeserializer.class)
    public boolean tuesday;

    @JsonProperty("wednesday")
    @JsonDeserialize(using = NumericBooleanDeserializer.class)
    public boolean wednesday;

    @Override
    public final void setPoi(int poi) {
        this.attraction = poi;
    }

    @Override
    public final String getSql() {
        // SQLite's insert or replace deletes any row that conflicts on a unique key and then
        // inserts, so re-importing the same rule overwrites it instead of failing.
        return "insert or replace into ZOPERATIONHOURS ( " + "ZSATURDAY," + "ZRANGETYPE," + "ZENDDATE,"
                + "ZSTARTTIMEMIN," + "ZTHURSDAY," + "ZENDTIMEHOUR," + "ZSTARTTIMEHOUR,"
                + "ZSUNDAY," + "ZTUESDAY," + "ZPOI," + "ZENDTIMEMIN," + "ZONDATE," + "ZFRIDAY,"
                + "ZWEDNESDAY," + "ZIDMTRIP," + "ZSTATE," + "ZSTARTDATE," + "ZMONDAY"
                + ") VALUES " + "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void bind(BindableStatement stmt, int doSync, CatalogDao dao) throws Exception {
        // SQLite has no boolean type, so each day flag is stored as 1 or 0, for example saturday
        // true gives 1.
        stmt.bindInt(1, this.saturday ? 1 : 0);
        stmt.bindString(2, this.rangeType);
        stmt.bindLong(3, this.endDate);
        stmt.bindInt(4, this.startTimeMin);
        stmt.bindInt(5, this.thursday ? 1 : 0);
        stmt.bindInt(6, this.endTimeHour);
        stmt.bindInt(7, this.startTimeHour);
        stmt.bindInt(8, this.sunday ? 1 : 0);
        stmt.bindInt(9, this.tuesday ? 1 : 0);
        // The attraction id, possibly replaced by setPoi, fills the ZPOI slot.
        stmt.bindInt(10, this.attraction);
        stmt.bindInt(11, this.endTimeMin);
        stmt.bindLong(12, this.onDate);
        stmt.bindInt(13, this.friday ? 1 : 0);
        stmt.bindInt(14, this.wednesday ? 1 : 0);
        // The server id goes to placeholder 15, which matches ZIDMTRIP in getSql.
        stmt.bindInt(15, this.id);
        stmt.bindString(16, this.state);
        stmt.bindLong(17, this.startDate);
        stmt.bindInt(18, this.monday ? 1 : 0);
    }
}
