/*
 * Stores a city area as its own ZCITY row, with the city-area region type, a null SKU and -1 for
 * guide and position. Any nested bounding box is first tagged with this area's id and imported.
 */
package com.velbevik.dao.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.guide.sync.BaseDbEntity;
import com.velbevik.dao.sqlite.BindableStatement;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class CityArea extends BaseDbEntity {

	@JsonProperty("id")
	public int id;

	@JsonProperty("name")
	public String name;

	@JsonProperty("BoundingBox")
	public BoundingBox boundingBox;
	
	@JsonProperty("city")
	public int city;

	@Override
	public final void bind(BindableStatement statement, int index, CatalogDao catalog) throws Exception {
		int i=1;
		
		if (boundingBox!=null) {
			// Sets cityArea only. If the JSON gave the box a positive city, BoundingBox still
			// records it as a city box.
			boundingBox.cityArea = this.id;
			catalog.importItem(boundingBox,boundingBox.cityArea);
		}
		
		statement.bindString(i++, null);
		statement.bindInt(i++,RegionType.createCityArea().id);
		statement.bindInt(i++,-1);
		statement.bindString(i++, name);
		statement.bindInt(i++, id);
		statement.bindInt(i++,-1);
		// ZPARENTREGION takes the index passed to bind, not the city field.
		statement.bindInt(i++, index);
	}

	@Override
	public final String getSql() {
		return "insert or replace into ZCITY ( ZSKU,ZREGIONTYPE,ZGUIDE,ZNAME,ZIDMTRIP,ZPOSITION,ZPARENTREGION) VALUES (?,?,?,?,?,?,?)";
	}
}
