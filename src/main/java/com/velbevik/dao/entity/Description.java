/*
 * Writes one ZDESCRIPTION row per article description read from JSON. poiShareId picks which
 * column takes the owning point id: above zero it goes to ZPOIIDSHARE, otherwise the Attraction id
 * goes to ZPOI. getEntityName tags the two SQL shapes with different names, and bind imports any
 * attached ModelSource before binding the row.
 */
package com.velbevik.dao.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.guide.sync.BaseDbEntity;
import com.velbevik.dao.sqlite.BindableStatement;

import org.json.JSONArray;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Description extends BaseDbEntity {
	@Override
	public final String getSql() {
		// Same seven slots in both variants; only the second column differs, so bind can use one
		// binding order for both.
		return (poiShareId > 0 ? 
				"insert or replace into ZDESCRIPTION ( ZTEXTHTML,ZPOIIDSHARE,ZEXTERNALLINK,ZSUBJECT,ZIDMTRIP,ZLANGUAGE,ZARTICLE) VALUES (?,?,?,?,?,?,?)" :
				"insert or replace into ZDESCRIPTION ( ZTEXTHTML,ZPOI,ZEXTERNALLINK,ZSUBJECT,ZIDMTRIP,ZLANGUAGE,ZARTICLE) VALUES (?,?,?,?,?,?,?)" 
				);
	}

	/**
	 * An attached Source is first given this description's id and imported through the dao, so it
	 * is stored before the description's own slots are bound.
	 */
	@Override
	public final void bind(BindableStatement statement, int offset, CatalogDao dao) throws Exception {
		// Check
		if (modelSource != null) {
			// Update reference
			modelSource.description = id;

			// Load source
			dao.importItem(modelSource, modelSource.description);
		}

		statement.bindString(1, textHtml);
		if (poiShareId > 0) {
			statement.bindInt(2, poiShareId);
		} else {
			statement.bindInt(2, poi);
		}
		statement.bindString(3, externalLink);
		statement.bindString(4, subject);
		statement.bindInt(5, id);
		statement.bindString(6, lang);
		statement.bindInt(7, article);
	}

	/**
	 * Reads the "Article" array, which may be null when absent, and lets the dao map each element
	 * into a Description keyed by "id".
	 */
	public final static void importDescriptions(JSONObject jInfo, CatalogDao dao) throws Exception {
		// Load descriptions
		JSONArray jArray = jInfo.optJSONArray("Article");

		// Import items
		dao.importJsonArray(jArray, Description.class, "Description", "Article", "id");
	}
	
	/**
	 * Appends "1" or "2" so each SQL shape has its own name; for example poiShareId 0 gives the
	 * class name followed by "2", matching the ZPOI insert.
	 */
	@Override
	public String getEntityName() {
		return (getClass().getName() + (poiShareId > 0 ? "1" : "2"));
	}

	@JsonProperty("id")
	public int id;
	@JsonProperty("Article")
	public int article;
	@JsonProperty("lang")
	public String lang;
	@JsonProperty("text_html")
	public String textHtml;
	@JsonProperty("Attraction")
	public int poi;
	@JsonProperty("subject")
	public String subject;
	@JsonProperty("external_link")
	public String externalLink;
	@JsonProperty("ModelSource")
	public Source modelSource;

	/**
	 * Not mapped from JSON, so it stays 0 unless set in code, which selects the ZPOI column.
	 */
	public int poiShareId;
}
