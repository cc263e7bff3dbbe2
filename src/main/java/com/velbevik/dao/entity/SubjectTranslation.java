/*
 * Stores a subject's translation using PoiTranslation's statement and common bindings, then sets
 * slot 4 to the subject id and slot 5 to the literal type "subject".
 */
package com.velbevik.dao.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.sqlite.BindableStatement;

/**
 * SubjectTranslation.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SubjectTranslation extends PoiTranslation {
    /**
     * Filled from the "Subject" key that importSubjectDetails adds to the translation JSON.
     */
    @JsonProperty("Subject")
    public int subject;


    @Override
    public void bind(BindableStatement statement, int rowNumber, CatalogDao dao) throws Exception {
        bindCommon(statement);
        statement.bindInt(4, subject);

        statement.bindString(5, "subject");
    }

}
