/*
 * Stores translations of article categories through the shared PoiTranslation binding. Rows come
 * from the "ArticleCategory" array via catalog.importJsonArray, and each row is tagged with its
 * category id and the type string "article_category".
 */
package com.velbevik.dao.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.sqlite.BindableStatement;

import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ArticleCategoryTranslation extends PoiTranslation {

	@JsonProperty("article_category_id")
	public int article_category_id;

	public static void saveTranslations(JSONObject root, CatalogDao catalog)
			throws Exception {
		// Passes the array, the nested "ArticleCategoryTranslation" key and the field names
		// "article_category_id" and "id" to catalog.importJsonArray.
		catalog.importJsonArray(root.optJSONArray("ArticleCategory"),
				ArticleCategoryTranslation.class,
				"ArticleCategoryTranslation", "article_category_id", "id");
	}

	@Override
	public final void bind(BindableStatement statement, int index, CatalogDao catalog) throws Exception {
		super.bindCommon(statement);	
		// Positions 1 to 3 are left to bindCommon. This class fills the owner id and the type
		// after them.
		int i=4;
		statement.bindInt(i++, article_category_id);
		statement.bindString(i++, "article_category");
	}
}
