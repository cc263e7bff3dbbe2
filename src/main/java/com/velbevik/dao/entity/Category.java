/*
 * Maps one category onto a ZCATEGORY row and marks it selected. Any nested subject-configuration
 * item is first tagged with this category's id and imported through the catalog.
 */
package com.velbevik.dao.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.guide.sync.BaseDbEntity;
import com.velbevik.dao.sqlite.BindableStatement;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.HexCharUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class Category extends BaseDbEntity {

	@JsonProperty("id")
	public int id;
	@JsonProperty("symbol")
	public String symbol;
	@JsonProperty("subject")
	public int subject;
	@JsonProperty("name")
	public String name;
	@JsonProperty("color_from")
	public String colorFrom;
	@JsonProperty("subject_id")
	public int subjectId;

	@JsonProperty("SubjectConfCategoryItem")
	public SubjectConfCategoryItem subjectConfCategoryItem;

	@Override
	public final void bind(BindableStatement statement, int index, CatalogDao catalog) throws Exception {
		int i=1;
		// The item's category is overwritten with this id before import, whatever the JSON held.
		if (subjectConfCategoryItem != null) {
			subjectConfCategoryItem.category = this.id;
			catalog.importItem(subjectConfCategoryItem,subjectConfCategoryItem.category);
		}
		// A blank symbol is stored as "". Otherwise it must parse as an integer for
		// HexCharUtils.intToHexChar.
		statement.bindString(i++,CommonUtils.isBlank(symbol)?"":HexCharUtils.intToHexChar(Integer.valueOf(symbol)));
		statement.bindInt(i++,subject);
		statement.bindString(i++,name);
		statement.bindInt(i++,id);
		statement.bindInt(i++,subjectId);
		// Fills ZISSELECTED with 1 for each imported category.
		statement.bindInt(i++,1);
	}

	@Override
	public final String getSql() {
		return "insert or replace into ZCATEGORY ( ZSYMBOL, ZSUBJECT,ZNAME,ZIDMTRIP,ZSUBJECT, ZISSELECTED) VALUES (?,?,?,?,?,?)";
	}
}
