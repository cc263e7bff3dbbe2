/*
 * Records a parent–child link between two articles by updating the child's existing ZARTICLE row.
 * An update that matches no ZIDMTRIP changes nothing.
 */
package com.velbevik.dao.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.guide.sync.BaseDbEntity;
import com.velbevik.dao.sqlite.BindableStatement;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ArticleSubarticle extends BaseDbEntity {

	@JsonProperty("id")
	public int id;
	@JsonProperty("article_id")
	public int articleId;
	@JsonProperty("sub_article_id")
	public int subArticleId;

	@Override
	public final void bind(BindableStatement statement, int index, CatalogDao catalog) throws Exception {
		int i=1;
		// The parent goes into ZSUPERARTICLE and the child into the WHERE clause. For article 10
		// with sub-article 11, row 11 gets ZSUPERARTICLE 10.
		statement.bindInt(i++, articleId);
		statement.bindInt(i++, subArticleId);
	}

	@Override
	public final String getSql() {
		return "update ZARTICLE set ZSUPERARTICLE = ? where ZIDMTRIP = ?";
	}
}
