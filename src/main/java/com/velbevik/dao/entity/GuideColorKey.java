/*
 * Maps a colour key from JSON. getSql returns null and bind binds nothing, so no row is written;
 * the values are only carried on the object.
 */
package com.velbevik.dao.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.guide.sync.BaseDbEntity;
import com.velbevik.dao.sqlite.BindableStatement;

@JsonIgnoreProperties(ignoreUnknown=true)
public final class GuideColorKey extends BaseDbEntity {
	@Override
	public final String getSql() {
		// Null SQL together with the empty bind means nothing is written for this type.
		return(null);
	}

	@Override
	public final void bind(BindableStatement statement, int offset, CatalogDao dao) throws Exception {
		// Nothing
	}

	@JsonProperty("id")
	public int id;
	@JsonProperty("color")
	public String color;
	@JsonProperty("default_key")
	public String defaultKey;
	@JsonProperty("color_key_id")
	public int colorKeyId;
}
