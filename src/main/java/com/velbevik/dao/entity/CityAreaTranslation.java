/*
 * Stores a city-area translation through PoiTranslation, with the area id from the JSON key
 * "CityArea" and the type "city_area".
 */
package com.velbevik.dao.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.sqlite.BindableStatement;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CityAreaTranslation extends PoiTranslation {

	@JsonProperty("CityArea")
	public int cityArea;

	@Override
	public final void bind(BindableStatement statement, int index, CatalogDao catalog) throws Exception {
		super.bindCommon(statement);	
		// Continues after the positions filled by bindCommon.
		int i=4;
		statement.bindInt(i++, cityArea);
		statement.bindString(i++, "city_area");
	}
}
