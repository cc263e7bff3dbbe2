/*
 * Writes a subject's display configuration into ZSUBJECTCONFITEM: flags for picture, rating,
 * genius favourite and map, along with conf id, subject, record id and position.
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
 * SubjectConfItem.
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public final class SubjectConfItem extends BaseDbEntity {
    @JsonProperty("show_picture")
    @JsonDeserialize(using = NumericBooleanDeserializer.class)
    public Boolean showPicture;

    @JsonProperty("show_rating")
    @JsonDeserialize(using = NumericBooleanDeserializer.class)
    public Boolean showRating;

    /**
     * Subject.bind replaces this with the owning subject's id before the item is imported.
     */
    @JsonProperty("subject")
    public int subject;

    @JsonProperty("subject_conf_id")
    public int subjectConfId;

    @JsonProperty("id")
    public int id;

    @JsonProperty("is_in_genius_fav")
    @JsonDeserialize(using = NumericBooleanDeserializer.class)
    public Boolean isInGeniusFav;

    @JsonProperty("show_on_map")
    @JsonDeserialize(using = NumericBooleanDeserializer.class)
    public Boolean showOnMap;

    @JsonProperty("position")
    public int position;

    /**
     * The column order differs from the field order, with the subject conf second and the subject
     * third. bind follows the statement, not the field order.
     */
    @Override
    public String getSql() {
        return "insert or replace into ZSUBJECTCONFITEM ( ZSHOW_PICTURE,ZSUBJECTCONF,ZSUBJECT,ZSHOW_RATING,ZIS_IN_GENIUS_FAV,ZSHOW_ON_MAP,ZIDMTRIP,ZPOSITION) VALUES (?,?,?,?,?,?,?,?)";
    }

    @Override
    public void bind(BindableStatement statement, int rowNumber, CatalogDao dao) throws Exception {
        // Each Boolean flag binds 1 only when it is present and true. Both null, from an absent
        // JSON key, and false bind 0.
        statement.bindInt(1, showPicture != null && showPicture ? 1 : 0);
        statement.bindInt(2, subjectConfId);
        statement.bindInt(3, subject);
        statement.bindInt(4, showRating != null && showRating ? 1 : 0);
        statement.bindInt(5, isInGeniusFav != null && isInGeniusFav ? 1 : 0);
        statement.bindInt(6, showOnMap != null && showOnMap ? 1 : 0);
        statement.bindInt(7, id);
        statement.bindInt(8, position);
    }
}
