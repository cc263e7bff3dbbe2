/*
 * Row in ZLANGUAGECONFITEM that links a language configuration to one language, with a flag for
 * the default language. Language.bind sets the language field and imports the row through the
 * catalog.
 */
package com.velbevik.dao.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.guide.sync.BaseDbEntity;
import com.velbevik.dao.sqlite.BindableStatement;
import com.velbevik.tools.databind.NumericBooleanDeserializer;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class LanguageConfItem extends BaseDbEntity {

    @JsonProperty("id")
    public int id;

    @JsonProperty("language_conf_id")
    public int languageConfId;

    @JsonProperty("default_language")
    @JsonDeserialize(using = NumericBooleanDeserializer.class)
    public Boolean defaultLanguage;

    @JsonProperty("language")
    public int language;

    @Override
    public final void bind(BindableStatement bindableStatement, int ownerId, CatalogDao catalog) throws Exception {
        int index = 1;


        // A null defaultLanguage is stored as 0, the same as false; only true gives 1.
        bindableStatement.bindInt(index++, defaultLanguage != null && defaultLanguage ? 1 : 0);
        bindableStatement.bindInt(index++, languageConfId);
        bindableStatement.bindInt(index++, language);
        // id fills ZIDMTRIP, the last of the four placeholders, so it is bound without
        // incrementing.
        bindableStatement.bindInt(index, id);

    }

    @Override
    public final String getSql() {
        return "insert or replace into ZLANGUAGECONFITEM ( ZDEFAULTLANGUAGE,ZLANGUAGECONF,ZLANGUAGE,ZIDMTRIP) VALUES (?,?,?,?)";
    }
}
