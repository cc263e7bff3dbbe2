/*
 * Imports guide articles from a JSON root and maps each one onto a ZARTICLE row. saveArticles
 * first deletes stored articles of the product's guide that are missing from the new list. It then
 * hands each article's JSON text to the catalog, and after that the article–subarticle links. The
 * links update ZARTICLE rows, so they are imported only once the articles are in place.
 */
package com.velbevik.dao.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.guide.sync.BaseDbEntity;
import com.velbevik.dao.sqlite.BindableStatement;
import com.velbevik.tools.CommonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Article extends BaseDbEntity {
	
	@JsonProperty("id")
	public int id;
	@JsonProperty("position")
	public int position;
	@JsonProperty("subject_id")
	public int subjectId;
	@JsonProperty("guide_id")
	public int guideId;
	@JsonProperty("article_category_id")
	public int articleCategoryId;
	@JsonProperty("city_id")
	public int cityId;
	@JsonProperty("category_id")
	public String categoryId;
	@JsonProperty("guide_article_id")
	public int guideArticleId; 

	public static void saveArticles(JSONObject root, String productSku,
			CatalogDao catalog) throws Exception {

		// prendre les ids e toutes le articles
		JSONArray jArticles = root.optJSONArray("Article");

		// The stale-row delete runs only when there is a SKU, an "Article" array and a catalog.
		// Without a SKU the articles are still imported below.
		if (!CommonUtils.isBlank(productSku) &&  jArticles !=null && catalog != null) {

			// Builds a comma list of guide_article_id values; for example, ids 4 and 7 give "4,7".
			// An empty array gives "", and then the delete is skipped.
			StringBuilder builder = new StringBuilder();
			for (int k = 0; k < jArticles.length(); k++) {
				builder.append(jArticles.optJSONObject(k).optInt(
						"guide_article_id"));
				if (k < jArticles.length() - 1) {
					builder.append(",");
				}
			}

			String sborg;
			if (!CommonUtils.isBlank(sborg=builder.toString())) {
				// Deletes articles whose category belongs to the category configuration of the
				// guide with this SKU, whose guide is unset, below 1 or that guide, and whose
				// guide_article_id is missing from the list. Quotes in the SKU are doubled for the
				// SQL literal.
				catalog.hasIndex(" delete from zarticle "
						+ " where zarticle.zguidearticleid in  "
						+ "(  select zarticle.zguidearticleid "
						+ " from zarticle "
						+ " left join zguide on zguide.zsku='" + productSku.replace("'", "''")
						+ "' "
						+ " where  zarticle.zarticlecategory in ( select zarticlecategoryconfitem.zarticlecategory "
						+ "from zarticlecategoryconfitem "
						+ " where zarticlecategoryconfitem.ZARTICLECATEGORYCONF= zguide.ZARTICLECATEGORYCONF "
						+ " ) and ( zarticle.zguide <1 or zarticle.zguide is null  "
						+ " or zarticle.zguide=zguide.zidmtrip "
						+ " ) " + " and zarticle.zguidearticleid not in ("
						+ sborg + ")) ");
			}
		}

		for (int k = 0; jArticles != null && k < jArticles.length(); k++) {
			catalog.hasRecord(jArticles.optString(k), Article.class);
		}

		saveSubarticles(root, catalog);
	}

	private static void saveSubarticles(JSONObject root, CatalogDao catalog)
			throws Exception {
		
		// catalog.reset is called both before and after the subarticle import.
		catalog.reset();
		
		JSONArray jArticleSubarticles = root.optJSONArray("ArticleSubarticle");
		for (int k = 0; jArticleSubarticles != null
				&& k < jArticleSubarticles.length(); k++) {
			catalog.hasRecord(jArticleSubarticles.optString(k),
					ArticleSubarticle.class);
		}
		
		catalog.reset();
	}

	@Override
	public final void bind(BindableStatement statement, int index, CatalogDao catalog) throws Exception {
		int i=1;		
		// Values follow the column order in getSql. ZIDMTRIP takes id, and guideArticleId goes to
		// its own column.
		statement.bindInt(i++, guideId);
		statement.bindInt(i++, articleCategoryId);
		statement.bindInt(i++, id);
		statement.bindInt(i++,position);
		statement.bindInt(i++, cityId);
		statement.bindInt(i++, subjectId);
		statement.bindString(i++, categoryId);
		statement.bindInt(i++, guideArticleId);
	}

	@Override
	public final String getSql() {
		return "insert  or replace into ZARTICLE ( ZGUIDE,ZARTICLECATEGORY,ZIDMTRIP,ZPOSITION,ZCITY,ZSUBJECT,ZCATEGORY,ZGUIDEARTICLEID) VALUES (?,?,?,?,?,?,?,?)";
	}
}
