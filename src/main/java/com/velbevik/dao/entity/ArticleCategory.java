/*
 * Imports article categories from a JSON string. The top-level "id" is a category-configuration
 * id, and the "ArticleCategory" array lists the categories. Before import, every configuration
 * item of that id is deleted. Each category's bind then imports its nested configuration item,
 * tagged with the category's id, before binding its own ZARTICLECATEGORY row.
 */
package com.velbevik.dao.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.guide.sync.BaseDbEntity;
import com.velbevik.dao.sqlite.BindableStatement;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.HexCharUtils;

import org.json.JSONArray;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ArticleCategory extends BaseDbEntity {

	@JsonProperty("id")
	public int id;
	@JsonProperty("symbol")
	public String symbol;
	@JsonProperty("name")
	public String name;
	@JsonProperty("color_from")
	public String colorFrom;
	
	@JsonProperty("ArticleCategoryConfItem")
	public ArticleCategoryConfItem articleCategoryConfItem;
	
	public static void saveArticleCategories(String articleCategories,
			CatalogDao catalog) throws Exception {
		if (CommonUtils.isBlank(articleCategories)) {
			return;
		}
		JSONObject root = new JSONObject(articleCategories);
		JSONArray jArticleCategories = root.optJSONArray("ArticleCategory");
		int articleCategoryConfId = root.optInt("id");

		// With an id of 0 or a missing id, no items are deleted, and the new items are added to
		// whatever is already stored.
		if (articleCategoryConfId > 0) {
			catalog.hasIndex("delete from ZARTICLECATEGORYCONFITEM where ZARTICLECATEGORYCONF="
					+ articleCategoryConfId);
		}

		for (int k = 0; jArticleCategories != null
				&& k < jArticleCategories.length(); k++) {
			catalog.hasRecord(jArticleCategories.optString(k),
					ArticleCategory.class);
		}
	}

	@Override
	public final void bind(BindableStatement statement, int index, CatalogDao catalog) throws Exception {
		int i=1;
		// Sets the item's category to this id before importing it, so the link in
		// ZARTICLECATEGORYCONFITEM points at this category.
		if(articleCategoryConfItem != null) {
			articleCategoryConfItem.articleCategory = this.id;
			catalog.importItem(articleCategoryConfItem, articleCategoryConfItem.articleCategory);
		}
		// Unlike Ancillary, "#" is always prepended, so "00ff00" becomes "#00ff00". A blank color
		// is stored as "".
		statement.bindString(i++, CommonUtils.isBlank(colorFrom)?"":"#"+colorFrom);
		statement.bindInt(i++, id);
		statement.bindString(i++, name);
		// A non-blank symbol must be an integer string, or Integer.valueOf throws.
		statement.bindString(i++, CommonUtils.isBlank(symbol)?"":HexCharUtils.intToHexChar(Integer.valueOf(symbol)));
		statement.bindInt(i++, 1);
	}

	@Override
	public final String getSql() {
		return "insert or replace into ZARTICLECATEGORY ( ZCOLOR,ZIDMTRIP,ZNAME,ZSYMBOL,ZISACTIVE) VALUES (?,?,?,?,?)";
	}
}
