/*
 * One booking-info record of a poi (website, phone, email), written into ZBOOKINGINFO under its
 * own id and linked to the poi through setPoi or the JSON "attraction" field.
 */
package com.velbevik.dao.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.guide.sync.BaseDbEntity;
import com.velbevik.dao.sqlite.BindableStatement;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class PoiSerializer extends BaseDbEntity {

	@JsonProperty("email")
	public  String email;
	@JsonProperty("website")
	public  String website;
	@JsonProperty("attraction")
	public  int poi;
	@JsonProperty("id")
	public  int id;
	@JsonProperty("phone")
	public  String phone;

 

	@Override
	public final void setPoi(int id) {
		this.poi=id;
	}

	@Override
	public final String getSql() {
		return "insert or replace into ZBOOKINGINFO ( ZWEBSITE,ZPOI,ZPHONE,ZIDMTRIP,ZEMAIL" +
				") VALUES (?,?,?,?,?)";
	}

	@Override
	public final void bind(BindableStatement stm, int fi, CatalogDao d) throws Exception {
		stm.bindString(1, website);
		stm.bindInt(2, poi);
		stm.bindString(3,phone);
		stm.bindInt(4, id);
		stm.bindString(5,email);
	}



}
