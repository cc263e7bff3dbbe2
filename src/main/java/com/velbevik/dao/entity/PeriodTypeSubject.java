/*
 * Stores one link between a subject and a period type in ZPERIODTYPESUBJECT, binding subject,
 * period type id and record id in the column order of the statement.
 */
package com.velbevik.dao.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.guide.sync.BaseDbEntity;
import com.velbevik.dao.sqlite.BindableStatement;

/**
 * PeriodTypeSubject.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public final class PeriodTypeSubject extends BaseDbEntity {
    /**
     * Before import, Subject.bind overwrites this with the owning subject's id, so any value from
     * the JSON is replaced.
     */
    @JsonProperty("subject")
    public int subject;
    @JsonProperty("period_type_id")
    public int periodTypeId;
    @JsonProperty("id")
    public int id;

    @Override
    public String getSql() {
        return "insert or replace into ZPERIODTYPESUBJECT ( ZSUBJECT,ZPERIODTYPE,ZIDMTRIP) VALUES (?,?,?)";
    }

    @Override
    public void bind(BindableStatement statement, int rowNumber, CatalogDao dao) throws Exception {
        statement.bindInt(1, subject);
        statement.bindInt(2, periodTypeId);
        statement.bindInt(3, id);
    }

}
