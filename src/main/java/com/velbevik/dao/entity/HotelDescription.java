/*
 * Stores one hotel description text per language in ZHOTELDESCRIPTION, with the JSON Attraction
 * value as the POI reference and the JSON id as ZIDMTRIP.
 */
package com.velbevik.dao.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.guide.sync.BaseDbEntity;
import com.velbevik.dao.sqlite.BindableStatement;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HotelDescription extends BaseDbEntity {

    @JsonProperty("id")
    public int id;

    @JsonProperty("Attraction")
    public int attraction;

    @JsonProperty("body")
    public String body;

    @JsonProperty("lang")
    public String lang;

    @Override
    public final void bind(BindableStatement bindableStatement, int ownerId, CatalogDao catalog) throws Exception {
        int index = 1;


        // Order follows the SQL column list, the reverse of field order: attraction fills ZPOI and
        // id fills ZIDMTRIP. The last bind uses index without incrementing it.
        bindableStatement.bindInt(index++, attraction);
        bindableStatement.bindInt(index++, id);
        bindableStatement.bindString(index++, body);
        bindableStatement.bindString(index, lang);


    }

    @Override
    public final String getSql() {
        return "insert or replace into ZHOTELDESCRIPTION ( ZPOI,ZIDMTRIP,ZBODY,ZLANGUAGE) VALUES (?,?,?,?)";
    }
}
