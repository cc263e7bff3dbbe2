/*
 * Writes a review into ZREVIEW and links it to its POI by one of several POI identifiers. getSql
 * builds one of four statement shapes. The language is either bound or, when blank, looked up from
 * the selected guide, and the three POI columns are either bound or read from ZPOI by z_pk.
 * getEntityName encodes these choices as a name suffix. bind imports the nested source first and
 * then binds in the SQL's order, moving later indices down by one when the language is looked up
 * in SQL.
 */
package com.velbevik.dao.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.velbevik.dao.guide.sync.BaseDbEntity;
import com.velbevik.dao.sqlite.BindableStatement;
import com.velbevik.dao.CatalogDao;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.databind.ServerDateSerializer;

@JsonIgnoreProperties (ignoreUnknown = true)
public class Review
        extends BaseDbEntity {
    @JsonProperty("id")
    public int id;
    @JsonProperty("created_at")
    @JsonDeserialize (using = ServerDateSerializer.class)
    public long createdAt;
    @JsonProperty("updated_at")
    @JsonDeserialize (using = ServerDateSerializer.class)
    public long updatedAt;
    @JsonProperty("Attraction")
    public int poiId;
    @JsonProperty("name")
    public String name;
    @JsonProperty("lang")
    public String lang;
    @JsonProperty("text")
    public String text;
    @JsonProperty("text_count")
    @JsonIgnoreProperties
    public int textCount;
    @JsonProperty("ModelSource")
    public Source modelSource;
    //local
    public int poiPk;
    public int poiIdShare;
    public String uuid;
    public String poiIdLocal;

    @Override
    public final String getEntityName() {
        String name = this.getClass().getName();
        // A blank lang adds "0", matching the branch where getSql looks the language up in SQL
        // instead of adding a placeholder.
        if (CommonUtils.isBlank(lang))
            name += "0";
        else
            name += "1";
        // This precedence, pk first, differs from bind, which checks poiId first; both must agree on
        // the SQL shape for any field mix.
        if (poiPk > 0)
            name += "2";
        else if (poiId > 0)
            name += "3";
        else if (poiIdShare > 0)
            name += "5";
        else
            name += "4";
        return name;
    }

    @Override
    public final String getSql() {
        // When any ZLANGUAGE row has ZUSERLANGUAGE=1, that language's code is used. Otherwise the
        // code of the default language in the selected guide's language configuration is used.
        // When the query finds no row or a null code, COALESCE gives 'en'.
        String poiDefaultLang = "COALESCE((select language.zcode from zguide" +
                "  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1" +
                " left join ZLANGUAGE LANGUAGEDEFAULT on LANGUAGEDEFAULT.ZIDMTRIP=ZLANGUAGECONFITEM.ZLANGUAGE" +
                "  left join ZLANGUAGE LANGUAGE on case when (select ZUSERLANGUAGE from zlanguage where ZUSERLANGUAGE=1 limit 1)==1 then LANGUAGE.ZUSERLANGUAGE =1 " +
                " else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP  end " +
                " where zguide.zisselected=1 ), 'en')";
        // The first five placeholders receive uuid as ZIDLOCAL, the creation time, the server id
        // as ZIDMTRIP, the name and the text. Language, update time and the three POI columns
        // follow.
        String sql = " insert or replace into ZREVIEW (ZIDLOCAL, ZCREATEDAT,ZIDMTRIP,ZNAME,ZTEXT,ZLANGUAGE,ZUPDATEDAT,ZPOI,ZPOIIDSHARE,ZPOIIDLOCAL) " +
                " VALUES (?,?,?,?,?,";
        if (CommonUtils.isBlank(lang))
            sql += poiDefaultLang;
        else
            sql += "?";
        sql += ",?,";
        // With poiPk set, the three POI columns come from the ZPOI row with that primary key, or
        // -1, -1 and '' when no row matches. Each sub-select has its own placeholder, so the key
        // is bound three times.
        if (poiPk > 0)
            sql += "COALESCE((select zidmtrip FROM zpoi WHERE z_pk=? ), -1)," +
                    "COALESCE((select zidshare FROM zpoi WHERE z_pk=? ), -1)," +
                    "COALESCE((select zidlocal FROM zpoi WHERE z_pk=? ), '') ";
        else
            sql += "?,?,?";
        sql += ")";
        return sql;
    }

    @Override
    public final void bind(BindableStatement ps, int offset, CatalogDao dao)
            throws Exception {
        // The nested source is given this review's id and written before any of this row's values
        // are bound.
        if (modelSource != null) {
            modelSource.review = id;
            dao.importItem(modelSource, id);
        }
        ps.bindString(1, this.uuid);
        // Both timestamps are converted with CommonUtils.toSeconds before they are stored.
        ps.bindLong(2, CommonUtils.toSeconds(createdAt));
        ps.bindInt(3, id);
        ps.bindString(4, name);
        ps.bindString(5, text);
        // With lang "de", the language goes to 6 and updatedAt to 7. With a blank lang, updatedAt
        // goes to 6 because the language is looked up in SQL.
        int bindOffset = 6;
        if (!CommonUtils.isBlank(lang)) {
            ps.bindString(bindOffset, lang);
            bindOffset++;
        }
        ps.bindLong(bindOffset, CommonUtils.toSeconds(updatedAt));
        offset = bindOffset + 1;
        // These branches must match getSql: when poiPk is set alongside poiId or poiIdShare, getSql
        // builds sub-selects but poiId or poiIdShare is bound into them here.
        if (poiId > 0) {
            // When linked by the server POI id, -1 and "" fill the share and local columns, the
            // same values getSql's sub-selects fall back to.
            ps.bindInt(offset, poiId);
            offset++;
            ps.bindInt(offset, -1);
            offset++;
            ps.bindString(offset, "");
        } else if (poiIdShare > 0) {
            ps.bindInt(offset, -1);
            offset++;
            ps.bindInt(offset, poiIdShare);
            offset++;
            ps.bindString(offset, "");
        } else if (poiPk > 0) {
            ps.bindInt(offset, poiPk);
            offset++;
            ps.bindInt(offset, poiPk);
            offset++;
            ps.bindInt(offset, poiPk);
            offset++;
        } else {
            ps.bindInt(offset, -1);
            offset++;
            ps.bindString(offset, "");
            offset++;
            ps.bindString(offset, poiIdLocal);
        }
    }
}
