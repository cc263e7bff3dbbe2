/*
 * Maps a city onto a ZCITY row. Bind first imports its bounding box, city areas and graphics,
 * setting each one's city to this id. The city's own columns are bound after that, and a missing
 * child object or array is simply skipped.
 */
package com.velbevik.dao.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.guide.sync.BaseDbEntity;
import com.velbevik.dao.sqlite.BindableStatement;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class City extends BaseDbEntity {

	@JsonProperty("id")
	public int id;

	@JsonProperty("guide_id")
	public int guideId;

	@JsonProperty("city_type_id")
	public int cityTypeId;

	@JsonProperty("name")
	public String name;

	@JsonProperty("currency_id")
	public int currencyId;

	@JsonProperty("product_sku")
	public String productSku;

	@JsonProperty("position")
	public int position;

	@JsonProperty("BoundingBox")
	public BoundingBox boundingBox;

	@JsonProperty("CityArea")
	public CityArea[] cityArea;

	@JsonProperty("Graphic")
	public Graphic[] graphic;

	@Override
	public final void bind(BindableStatement statement, int index, CatalogDao catalog) throws Exception {
		int i=1;

		// The child's city field is overwritten with this id. That makes the bounding box's owner
		// "city", since BoundingBox checks city first.
		if (boundingBox!=null) {
			boundingBox.city = this.id;
			catalog.importItem(boundingBox,this.id);
		}
		// Each area's city is set, and the area is imported in array order.
		if (cityArea!=null) for (int j=0;j<cityArea.length;j++) {
			cityArea[j].city=this.id;
			catalog.importItem(cityArea[j],this.id);
		}
		if (graphic!=null) for (int j=0;j<graphic.length;j++) {
			graphic[j].city=this.id;
			catalog.importItem(graphic[j],this.id);
		}

		// Seven values follow the column order of getSql. ZREGIONTYPE takes cityTypeId.
		statement.bindString(i++, productSku);
		statement.bindInt(i++, cityTypeId);
		statement.bindInt(i++, guideId);
		statement.bindString(i++, name);
		statement.bindInt(i++, id);
		statement.bindInt(i++, position);
		statement.bindInt(i++, currencyId);
	}

	@Override
	public final String getSql() {
		return "insert or replace into ZCITY ( ZSKU,ZREGIONTYPE,ZGUIDE,ZNAME,ZIDMTRIP,ZPOSITION,ZCURRENCY) VALUES (?,?,?,?,?,?,?)";
	}
}
