/*
 * Writes one per-category configuration row into ZSUBJECTCONFCATEGORYITEM, binding its eight
 * fields in the column order of getSql.
 */
package com.velbevik.dao.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.guide.sync.BaseDbEntity;
import com.velbevik.dao.sqlite.BindableStatement;
import com.velbevik.tools.databind.NumericBooleanDeserializer;

/**
 * SubjectConfCategoryItem.
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public final class SubjectConfCategoryItem extends BaseDbEntity {
    @JsonProperty("duration")

    public double duration;
    @JsonProperty("max_num_genius")
    public int maxNumGenius;

    /**
     * The JSON key "intencity_weight" feeds the ZINTENSITY_WEIGHT column. The two spellings
     * differ, so the annotation must keep the JSON spelling for the value to be read.
     */
    @JsonProperty("intencity_weight")
    public double intencityWeight;

    @JsonProperty("subject_conf_id")
    public int subjectConfId;

    @JsonProperty("subject_conf_subject_item_id")
    public int subjectConfSubjectItemId;
    @JsonProperty("id")
    public int id;

    @JsonProperty("category")
    public int category;

    /**
     * If True Categories shown in genius mode.
     */
    @JsonProperty("is_in_genius")
    @JsonDeserialize(using = NumericBooleanDeserializer.class)
    public Boolean isInGenius;

    /**
     * ZSUBJECTCONF takes subjectConfId, and this is the column that Subject.importSubjects uses to
     * delete a conf's rows.
     */
    @Override
    public String getSql() {
        return "insert or replace into ZSUBJECTCONFCATEGORYITEM ( ZDURATION,ZMAX_NUM_GENIUS,ZINTENSITY_WEIGHT,ZSUBJECTCONF,ZSUBJECTCONFITEM,ZIDMTRIP,ZCATEGORY,ZIS_IN_GENIUS) VALUES (?,?,?,?,?,?,?,?)";
    }

    @Override
    public void bind(BindableStatement statement, int rowNumber, CatalogDao dao) throws Exception {
        statement.bindDouble(1, duration);
        statement.bindInt(2, maxNumGenius);
        statement.bindDouble(3, intencityWeight);
        statement.bindInt(4, subjectConfId);
        statement.bindInt(5, subjectConfSubjectItemId);
        statement.bindInt(6, id);
        statement.bindInt(7, category);
        // A missing is_in_genius leaves the Boolean null, which binds as 0 just as false does.
        statement.bindInt(8, isInGenius == null || !isInGenius ? 0 : 1);
    }
}
