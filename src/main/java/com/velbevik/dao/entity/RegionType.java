/*
 * Maps a region type from JSON into ZREGIONTYPE with insert or replace keyed by ZIDMTRIP, and
 * offers a factory for one fixed built-in type.
 */
package com.velbevik.dao.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.guide.sync.BaseDbEntity;
import com.velbevik.dao.sqlite.BindableStatement;

@JsonIgnoreProperties(ignoreUnknown=true)
public final class RegionType extends BaseDbEntity {
	/**
	 * Builds an unsaved instance with SKU "city_area", id 6 and name "City area"; binding it
	 * writes those three values in that order.
	 */
	public final static RegionType createCityArea() {
		RegionType regionType = new RegionType();
		regionType.productSku = "city_area";
		regionType.id = 6;
		regionType.name = "City area";
		return regionType;
	}

	@Override
	public final String getSql() {
		return("insert or replace into ZREGIONTYPE ( ZSKU,ZNAME,ZIDMTRIP) VALUES (?,?,?)");
	}

	/**
	 * Slot order follows the column list in getSql: SKU, then name, then id.
	 */
	@Override
	public final void bind(BindableStatement statement, int offset, CatalogDao dao) throws Exception {
		statement.bindString(1, productSku);
		statement.bindString(2, name);
		statement.bindInt(3, id);
	}

	@JsonProperty("product_sku")
	public String productSku;
	@JsonProperty("name")
	public String name;
	@JsonProperty("id")
	public int id;
}
