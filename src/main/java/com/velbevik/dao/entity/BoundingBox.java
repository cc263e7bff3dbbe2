/*
 * Stores a map bounding box in ZBOUNDINGBOX, with its latitude, longitude, zoom and map-package
 * fields kept as strings. The owner is recorded as a model type and id pair. City, CityArea or
 * setPoi set the owner field before import.
 */
package com.velbevik.dao.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.guide.sync.BaseDbEntity;
import com.velbevik.dao.sqlite.BindableStatement;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class BoundingBox extends BaseDbEntity {
		
	@JsonProperty("id")
	public int id;
	@JsonProperty("city")
	public int city;
	@JsonProperty("cityArea")
	public int cityArea;
	@JsonProperty("guide")
	public int guide;
	@JsonProperty("zentatec_package_name")
	public String zentatecPackageName;
	@JsonProperty("lon_min")
	public String lonMin;
	@JsonProperty("zoom_min")
	public String zoomMin;
	@JsonProperty("lon_max")
	public String lonMax;
	@JsonProperty("lat_min")
	public String latMin;
	@JsonProperty("lat_city_center")
	public String latCityCenter;
	@JsonProperty("lat_max")
	public String latMax;
	@JsonProperty("zoom_max")
	public String zoomMax;
	@JsonProperty("lon_city_center")
	public String lonCityCenter;

	@Override
	public final void bind(BindableStatement statement, int index, CatalogDao catalog) throws Exception {
		int i=1;

		// The order follows getSql's column list, not the field order. zoomMax goes first into
		// ZMAXZOOM, and id goes fifth into ZIDMTRIP.
		statement.bindString(i++, zoomMax);
		statement.bindString(i++, lonMax);
		statement.bindString(i++, lonCityCenter);
		statement.bindString(i++, latMin);
		statement.bindInt(i++, this.id);
		statement.bindString(i++,latCityCenter);
		statement.bindString(i++, latMax);
		statement.bindString(i++, zentatecPackageName);
		statement.bindString(i++, lonMin);
		statement.bindString(i++, zoomMin);
		
		// The first positive owner wins, in the order city, city area, guide. For example, city 0,
		// cityArea 5 and guide 3 bind "city_area" and 5. When none is positive, "unknow" and -1
		// are bound.
		if (city>0) {
			statement.bindString(i++, "city");
			statement.bindInt(i++, city);
		} else if(cityArea>0) {
			statement.bindString(i++, "city_area");
			statement.bindInt(i++, cityArea);
		} else if (guide>0) {
			statement.bindString(i++, "guide");
			statement.bindInt(i++, guide);
		} else {
			statement.bindString(i++, "unknow");
			statement.bindInt(i++, -1);
		}
	}

	@Override
	public final void setPoi(int i) {
		// The value is stored as the guide owner, which is used only if city and cityArea are both
		// 0 or less.
		this.guide = i;		
	}	

	@Override
	public final String getSql() {
		return "insert or replace into ZBOUNDINGBOX ( ZMAXZOOM,ZMAXLONGITUDE,ZCENTERLONGITUDE, ZMINLATITUDE,ZIDMTRIP,ZCENTERLATITUDE,ZMAXLATITUDE,ZMAPPACKAGE,ZMINLONGITUDE,ZMINZOOM,ZMODELTYPE, ZMODELID) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
	}
}
