/*
 * Reuses PoiTranslation's common binding for a guide translation, filling slot 4 with the guide id
 * and slot 5 with the owner type "guide". setPoi stores the owning id in guideId.
 */
package com.velbevik.dao.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.sqlite.BindableStatement;

@JsonIgnoreProperties(ignoreUnknown=true)
public final class GuideTranslation extends PoiTranslation {
	@Override
	public final void bind(BindableStatement statement, int offset, CatalogDao dao) throws Exception {
		bindCommon(statement);
		statement.bindInt(4, guideId);
		statement.bindString(5, "guide");
	}

	@Override
	public final void setPoi(int id) {
		// Stores the id in guideId, which is bound to slot 4, for whatever calls setPoi.
		guideId = id;
	}

	@JsonProperty("guide")
	public int guideId;
}
