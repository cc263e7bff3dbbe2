/*
 * Stores one image record from JSON into ZGRAPHIC with insert or replace, keyed by the remote id
 * in ZIDMTRIP. Guide.bind imports an array of these for each guide.
 */
package com.velbevik.dao.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.guide.sync.BaseDbEntity;
import com.velbevik.dao.sqlite.BindableStatement;

@JsonIgnoreProperties(ignoreUnknown=true)
public final class Graphic extends BaseDbEntity {
	@Override
	public final String getSql() {
		return("insert or replace into ZGRAPHIC ( ZCOPYRIGHT,ZCOPYRIGHTOWNER,  ZIMAGEFILENAME, ZIDMTRIP,ZPERMALINK,ZTIMESTAMP,ZURI,ZISSYNC) VALUES (?,?,?,?,?,?,?,? )");
	}

	@Override
	public final void bind(BindableStatement statement, int offset, CatalogDao dao) throws Exception {
		statement.bindString(1, copyright);
		statement.bindString(2, copyrightOwner);
		// ZIMAGEFILENAME is filled from realPath; imagePath and city are mapped from JSON but not
		// bound.
		statement.bindString(3, realPath);
		statement.bindInt(4, id);
		statement.bindString(5, permalink);
		// The payload's updated_timestamp goes straight into ZTIMESTAMP with no conversion.
		statement.bindLong(6, updatedTimestamp);
		statement.bindString(7, uri);
		// ZISSYNC is written as 0 each time the row is inserted or replaced.
		statement.bindInt(8,0);
	}

	@JsonProperty("id")
	public int id;
	@JsonProperty("real_path")
	public String realPath;
	@JsonProperty("image_path")
	public String imagePath;
	@JsonProperty("copyright")
	public String copyright;
	@JsonProperty("city")
	public int city;
	@JsonProperty("permalink")
	public String permalink;
	@JsonProperty("uri")
	public String uri;
	@JsonProperty("updated_timestamp")
	public long updatedTimestamp;	
	@JsonProperty("copyright_owner")
	public String copyrightOwner;
}
