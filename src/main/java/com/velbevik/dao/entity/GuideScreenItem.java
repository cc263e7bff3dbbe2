/*
 * Writes screen-item rows into ZGUIDESCREENITEM. importScreenItems parses one JSON string, clears
 * the rows of its configuration id and hands each "ScreenItem" element to the dao as a
 * GuideScreenItem. bind then spreads modelId over four typed columns according to modelType.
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
public class GuideScreenItem extends BaseDbEntity {
	@Override
	public final String getSql() {
		return "insert or replace into ZGUIDESCREENITEM ( ZSPECIFIC ,ZSCREENITEMCONF, ZIDMTRIP,ZPOSITION, ZSUBJECT,ZCATEGORY, ZARTICLECATEGORY, ZANCILLARY ) VALUES (?,?,?,?,?,?,?,?)";
	}

	@Override
	public final void bind(BindableStatement statement, int offset, CatalogDao dao) throws Exception {
		// Set values
		statement.bindString(1, itemName);
		statement.bindInt(2, screenItemConfId);
		statement.bindInt(3, id);
		statement.bindInt(4, position);
		// At most one of these four columns gets modelId and the others get -1; for example
		// modelType "category" with modelId 12 stores 12 in ZCATEGORY and -1 in the rest, and an
		// unknown or null type gives -1 in all four.
		statement.bindInt(5, "Subject".equalsIgnoreCase(modelType) ? modelId : -1);
		statement.bindInt(6, "Category".equalsIgnoreCase(modelType) ? modelId : -1);
		statement.bindInt(7, "ArticleCategory".equalsIgnoreCase(modelType) ? modelId : -1);
		statement.bindInt(8, "Ancillary".equalsIgnoreCase(modelType) ? modelId : -1);
	}

	/**
	 * The delete runs before the inserts, so the configuration ends up with only the items in this
	 * payload; a missing or non-positive id skips the delete.
	 */
	public final static void importScreenItems(String item, CatalogDao dao) throws Exception {
		// Check
		if (CommonUtils.isBlank(item)) {
			// A blank or null string imports nothing and deletes nothing.
			return;
		}

		// Convert to json
		JSONObject jItem = new JSONObject(item);

		// Load screen items
		JSONArray jArray = jItem.optJSONArray("ScreenItem");

		// Get mapping id
		int screenItemConf = jItem.optInt("id");

		// Check
		if (screenItemConf > 0) {
			// Delete existing
			dao.hasIndex("delete from ZGUIDESCREENITEM where ZSCREENITEMCONF=" + String.valueOf(screenItemConf));
		}

		// Process screen items
		for (int i = 0; jArray != null && i < jArray.length(); i++) {
			// Each array element is passed as its JSON text along with the target class.
			dao.hasRecord(jArray.optString(i), GuideScreenItem.class);
		}

		// Done
	}

	@JsonProperty("id")
	public int id;
	@JsonProperty("item_name")
	public String itemName;
	@JsonProperty("model_type")
	public String modelType;
	@JsonProperty("model_id")
	public int modelId;
	@JsonProperty("position")
	public int position;
	@JsonProperty("screen_item_conf_id")
	public int screenItemConfId;
}
