/*
 * Imports languages from a JSON payload. importFromJson reads the Language array and hands each
 * element, as JSON text, to the catalog together with the Language class; bind writes one
 * ZLANGUAGE row. Binding a language first imports its nested LanguageConfItem through the catalog,
 * linked to this language's id, so the conf item row is written before the language row.
 */
package com.velbevik.dao.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.guide.sync.BaseDbEntity;
import com.velbevik.dao.sqlite.BindableStatement;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EmptyHolder;

import org.json.JSONArray;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Language extends BaseDbEntity {

    @JsonProperty("id")
    public int id;
    @JsonProperty("name")
    public String name;
    @JsonProperty("code")
    public String code;
    @JsonProperty("position")
    public int position;


    @JsonProperty("LanguageConfItem")
    public LanguageConfItem languageConfItem;


    @Override
    public final void bind(BindableStatement bindableStatement, int ownerId, CatalogDao catalog) throws Exception {
        int index = 1;
        // The conf item's language is overwritten with this language's id before the import, so
        // any JSON value for that field is ignored.
        if (languageConfItem != null) {
            languageConfItem.language = this.id;
            catalog.importItem(languageConfItem, this.id);
        }

        bindableStatement.bindString(index++, code);
        bindableStatement.bindString(index++, name);
        bindableStatement.bindInt(index++, this.id);
        bindableStatement.bindInt(index++, this.position);
        bindableStatement.bindInt(index, this.id);
    }

    @Override
    public final String getSql() {
        // ZUSERLANGUAGE is read back from the existing row with the same ZIDMTRIP, so a replace
        // keeps it. For example, id 7 with ZUSERLANGUAGE 1 stays 1, and a stored NULL becomes 0.
        // With no existing row the subquery yields NULL.
        return "insert or replace into ZLANGUAGE ( ZCODE,ZNAME,ZIDMTRIP,ZPOSITION,ZUSERLANGUAGE) VALUES (?,?,?,?" +
                ",(SELECT ifnull(ZUSERLANGUAGE,0) FROM ZLANGUAGE WHERE ZIDMTRIP = ?))";
    }


    public static void importFromJson(String json, CatalogDao catalog) throws Exception {
        if (CommonUtils.isBlank(json)) {
            return;
        }

        // optJSONArray yields null when the Language key is missing or is not an array. optInt
        // yields 0 for a missing id, and in that case the delete below is skipped.
        final JSONObject jsonObject = new JSONObject(json);
        // working with array of languages json
        final JSONArray jsonArray = jsonObject.optJSONArray("Language");
        // id of the language conf
        final int langConfId = jsonObject.optInt("id");
        // drop the stored items of this language conf before importing the languages
        if (langConfId > 0) {
            catalog.hasIndex("delete from ZLANGUAGECONFITEM where ZLANGUAGECONF=" + langConfId);
        }

        if (jsonArray != null) {
            jsonArray.length();
        }
        new EmptyHolder((byte) 0);
        if (jsonArray != null && jsonArray.length() > 0) {
            String langJson;
            for (int i = 0, e = jsonArray.length(); i < e; i++) {
                // optString gives each element's JSON text; every element is passed to
                // catalog.hasRecord on its own.
                langJson = jsonArray.optString(i);
                catalog.hasRecord(langJson, Language.class);
            }

        }

    }

}
