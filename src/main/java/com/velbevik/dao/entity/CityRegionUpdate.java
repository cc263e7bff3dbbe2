/*
 * Maps a JSON record with Jackson and, through getSql and bind, sets ZPARENTREGION to cityId on
 * the ZCITY row whose ZIDMTRIP is subCityId.
 */
package com.velbevik.dao.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.guide.sync.BaseDbEntity;
import com.velbevik.dao.sqlite.BindableStatement;

@JsonIgnoreProperties(ignoreUnknown=true)
public final class CityRegionUpdate extends BaseDbEntity {
	@Override
	public final String getSql() {
		return("update ZCITY set ZPARENTREGION = ? where ZIDMTRIP = ?");
	}

	@Override
	public final void bind(BindableStatement statement, int offset, CatalogDao dao) throws Exception {
		// Slots are bound out of order: slot 2 is the WHERE key and gets subCityId, and slot 1 is
		// the new parent and gets cityId.
		statement.bindInt(2, subCityId);
		statement.bindInt(1, cityId);
	}

	@JsonProperty("id")
	public int id;
	@JsonProperty("sub_city_id")
	public int subCityId;
	@JsonProperty("city_id")
	public int cityId;
}
