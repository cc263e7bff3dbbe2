/*
 * Links one article category to a category configuration in ZARTICLECATEGORYCONFITEM. Only the
 * configuration id and the item id come from JSON; the category is filled in by the owning
 * ArticleCategory before import.
 */
package com.velbevik.dao.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.guide.sync.BaseDbEntity;
import com.velbevik.dao.sqlite.BindableStatement;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class ArticleCategoryConfItem extends BaseDbEntity {
	
	@JsonProperty("id")
	public int id;
	@JsonProperty("article_category_conf_id")
	public int articleCategoryConfId;
	
	/**
	 * Not in the JSON; ArticleCategory.bind sets it to its own id.
	 */
	public int articleCategory;

	@Override
	public final void bind(BindableStatement statement, int index, CatalogDao catalog) throws Exception {
		int i=1;
		statement.bindInt(i++, articleCategoryConfId);
		statement.bindInt(i++,id);
		statement.bindInt(i++,articleCategory);
	}

	@Override
	public final String getSql() {
		return "insert or replace into ZARTICLECATEGORYCONFITEM ( ZARTICLECATEGORYCONF,ZIDMTRIP,ZARTICLECATEGORY) VALUES (?,?,?)";
	}
}
