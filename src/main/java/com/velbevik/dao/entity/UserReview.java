/*
 * Holds one user review read from server JSON and writes it into ZUSERREVIEW. getSql chooses one
 * of four statements by how the POI is referenced (a local key resolved through zpoi subqueries,
 * the poi id, the share id, or a local code). When lang is blank it inlines a language subquery
 * instead of a placeholder. bind must follow the same choice, so every slot after ZTEXT sits one
 * index lower when lang is blank. getEntityName returns a different name for each of these eight
 * statement shapes.
 */
package com.velbevik.dao.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.guide.sync.BaseDbEntity;
import com.velbevik.dao.sqlite.BindableStatement;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.databind.ServerDateApiSerializer;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class UserReview extends BaseDbEntity {

    /**
     * Filled from the JSON "id" and stored as ZIDSHARE, while "user_poi_id" fills poiIdShare.
     */
    @JsonProperty("id")
    public int idShare;

    @JsonProperty("user_id")
    public int user_id;

    @JsonProperty("user_poi_id")
    public int poiIdShare;

    public int poiIdLocal;
    public String poiLocalCode;
    @JsonProperty("Attraction")
    public int poi;

    @JsonProperty("lang")
    public String lang;

    @JsonProperty("name")
    public String name;

    @JsonProperty("text")
    public String text;

    /**
     * The annotated deserializer turns the server date into a long, which bind converts with
     * CommonUtils.toSeconds before storing.
     */
    @JsonProperty("created_at")
    @JsonDeserialize(using = ServerDateApiSerializer.class)
    public long createdAt;

    @JsonProperty("updated_at")
    @JsonDeserialize(using = ServerDateApiSerializer.class)
    public long updatedAt;

    @JsonProperty("voyage_id")
    public int voyage_id;

    @JsonProperty("rating")
    public float rating;

    @Override
    public final String getSql() {

        // Without a language, fall back to the selected guide's language, or 'en'
        String language=CommonUtils.isBlank(this.lang)?"COALESCE((select language.zcode from zguide  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 left join ZLANGUAGE LANGUAGEDEFAULT on LANGUAGEDEFAULT.ZIDMTRIP=ZLANGUAGECONFITEM.ZLANGUAGE  left join ZLANGUAGE LANGUAGE on case when (select ZUSERLANGUAGE from zlanguage where ZUSERLANGUAGE=1 limit 1)==1 then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP  end  where zguide.zisselected=1 ), 'en')"
                :"?";

        if (poiIdLocal > 0) {
            // ZPOI, ZPOIIDSHARE and ZPOIIDLOCAL are each read from the zpoi row whose z_pk equals
            // the local key, so the same value fills three placeholders: thirteen in all with lang
            // set.
            return " insert or replace into ZUSERREVIEW ( ZCREATEDAT,ZIDMTRIP,ZNAME,ZTEXT,ZLANGUAGE,ZUPDATEDAT,ZPOI,ZPOIIDSHARE,ZPOIIDLOCAL, ZVOYAGEID,ZRATING,ZUSERID,ZIDSHARE) VALUES (?,?,?,?,"+language+",?,COALESCE((select zidmtrip FROM zpoi WHERE z_pk=? ), null),COALESCE((select zidshare FROM zpoi WHERE z_pk=? ), null),COALESCE((select zidlocal FROM zpoi WHERE z_pk=? ), null),?,?,?,? )";
        }
        else if (poi > 0) {
            // Eleven placeholders with lang set, ten when the language subquery is inlined.
            return " insert or replace into ZUSERREVIEW ( ZCREATEDAT,ZIDMTRIP,ZNAME,ZTEXT,ZLANGUAGE,ZUPDATEDAT,ZPOI, ZVOYAGEID,ZRATING,ZUSERID,ZIDSHARE) VALUES (?,?,?,?,"+language+",?,?,?,?,?,?)";
        }
        else if (poiIdShare > 0) {
            return " insert or replace into ZUSERREVIEW ( ZCREATEDAT,ZIDMTRIP,ZNAME,ZTEXT,ZLANGUAGE,ZUPDATEDAT,ZPOIIDSHARE, ZVOYAGEID,ZRATING,ZUSERID,ZIDSHARE) VALUES (?,?,?,?,"+language+",?,?,?,?,?,?)";
        }

        else {
            return " insert or replace into ZUSERREVIEW ( ZCREATEDAT,ZIDMTRIP,ZNAME,ZTEXT,ZLANGUAGE,ZUPDATEDAT,ZPOIIDLOCAL, ZVOYAGEID,ZRATING,ZUSERID,ZIDSHARE) VALUES (?,?,?,?,"+language+",?,?,?,?,?,?)";
        }

    }

    @Override
    public final void bind(BindableStatement st, int index, CatalogDao dao) throws Exception {
        st.bindLong(1, CommonUtils.toSeconds(createdAt));
        st.bindString(3, name);
        st.bindString(4, text);
        // With lang set, ZLANGUAGE takes slot 5. For example lang "fr", poi 12 and no local key
        // give updatedAt 6, poi 7, voyage_id 8, rating 9, user_id 10 and idShare 11.
        if(!CommonUtils.isBlank(this.lang)) {
            st.bindString(5, lang);

            st.bindLong(6, CommonUtils.toSeconds(updatedAt));

            if(poi>0){
                st.bindInt(7, poi);
                st.bindInt(8, voyage_id);
                st.bindDouble(9, rating);
                st.bindInt(10, user_id);
                // ZIDSHARE is bound only when idShare is positive.
                if(idShare>0)st.bindInt(11, idShare);

            }
            else
            if(poiIdShare>0){
                st.bindInt(7, poiIdShare);
                st.bindInt(8, voyage_id);
                st.bindDouble(9, rating);
                st.bindInt(10, user_id);
                if(idShare>0)st.bindInt(11, idShare);
            } else
            if(poiIdLocal>0){
                // The local key fills all three zpoi subqueries, so the remaining values move to
                // slots 10 to 13.
                st.bindInt(7, poiIdLocal);
                st.bindInt(8, poiIdLocal);
                st.bindInt(9, poiIdLocal);
                st.bindInt(10, voyage_id);
                st.bindDouble(11, rating);
                st.bindInt(12, user_id);
                if(idShare>0)st.bindInt(13, idShare);
            }
            else{
                st.bindString(7, poiLocalCode);
                st.bindInt(8, voyage_id);
                st.bindDouble(9, rating);
                st.bindInt(10, user_id);
                if(idShare>0)st.bindInt(11, idShare);
            }
        }else{

            // Without lang the language comes from the inlined subquery, so updatedAt takes slot 5
            // and every later value sits one lower than in the branch above; poi 12 lands at 6 and
            // idShare at 10.
            st.bindLong(5, CommonUtils.toSeconds(updatedAt));
            if(poi>0){
                st.bindInt(6, poi);
                st.bindInt(7, voyage_id);
                st.bindDouble(8, rating);
                st.bindInt(9, user_id);
                if(idShare>0)st.bindInt(10, idShare);

            }
            else
            if(poiIdShare>0){
                st.bindInt(6, poiIdShare);
                st.bindInt(7, voyage_id);
                st.bindDouble(8, rating);
                st.bindInt(9, user_id);
                if(idShare>0)st.bindInt(10, idShare);
            } else
            if(poiIdLocal>0){
                st.bindInt(6, poiIdLocal);
                st.bindInt(7, poiIdLocal);
                st.bindInt(8, poiIdLocal);
                st.bindInt(9, voyage_id);
                st.bindDouble(10, rating);
                st.bindInt(11, user_id);
                if(idShare>0)st.bindInt(12, idShare);
            }
            else{
                st.bindString(6, poiLocalCode);
                st.bindInt(7, voyage_id);
                st.bindDouble(8, rating);
                st.bindInt(9, user_id);
                if(idShare>0)st.bindInt(10, idShare);
            }

        }
    }

    @Override
    public final boolean equals(Object another) {
        // Only text (ignoring case, with this side's null text read as empty), rating and
        // poiIdShare are compared; lang, user_id, dates and the other POI references don't affect
        // equality.
        if (another == null || !(another instanceof UserReview)) return false;

        final UserReview that = (UserReview) another;
        if (!CommonUtils.orEmpty(this.text).equalsIgnoreCase(that.text)) return false;
        if (this.rating != that.rating) return false;
        if (this.poiIdShare != that.poiIdShare) return false;
        return true;
    }

    @Override
    public final String getEntityName() {
        // The class name gets 0 for a blank lang or 1 otherwise, then a suffix for the POI
        // reference checked in the same order as getSql. For example lang "en" with only
        // poiIdShare 5 gives "...UserReview15", while a blank lang with a local key gives
        // "...UserReview02".
        String name=getClass().getName()+(CommonUtils.isBlank(this.lang)?0:1);
        if(this.poiIdLocal>0) {
            return name + 2;
        }
        if(this.poi> 0) {
            return name + 3;
        }
        if(this.poiIdShare>0) {
            return name + 5;
        }

        return name+4;
    }
}
