/*
 * Stores a category translation through PoiTranslation. The category id comes from the JSON key
 * "Category", and the type string is "category".
 */
package com.velbevik.dao.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.sqlite.BindableStatement;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CategoryTranslation extends PoiTranslation {

	@JsonProperty("Category")
	public int category;

	@Override
	public final void bind(BindableStatement statement, int index, CatalogDao catalog) throws Exception {
		super.bindCommon(statement);

		// Continues after the positions filled by bindCommon.
		int i=4;
		statement.bindInt(i++, category);
		statement.bindString(i++, "category");
	}
}
