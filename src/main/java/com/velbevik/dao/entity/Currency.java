/*
 * Maps one currency JSON object onto a ZCURRENCY row. importCurrencies parses the whole body and
 * passes each element of its "Currency" array, as a string and with this class, to dao.hasRecord.
 * getSql and bind give the statement and its six values in that order. INSERT OR REPLACE makes a
 * row that collides on a unique key replace the old one rather than fail.
 */
package com.velbevik.dao.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.guide.sync.BaseDbEntity;
import com.velbevik.dao.sqlite.BindableStatement;
import com.velbevik.tools.CommonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown=true)
public class Currency extends BaseDbEntity {
	@Override
	public final String getSql() {
		// The column order here fixes bind indexes 1 to 6 below, so the two must change together.
		return(" INSERT OR REPLACE into ZCURRENCY (ZIDMTRIP, ZRATE, ZLONGNAME, ZNAME, ZSYMBOL,ZISACTIVE) VALUES (?,?,?,?,?,?) ");
	}

	@Override
	public final void bind(BindableStatement statement, int offset, CatalogDao dao) throws Exception {
		// Set values
		statement.bindInt(1, id);
		// A negative rate is stored as 0, so the table never holds a rate below zero.
		statement.bindDouble(2, Math.max(0, rate));
		// A JSON object without long_name leaves longName null, and that null is passed on as is.
		statement.bindString(3, longName);
		statement.bindString(4, name);
		statement.bindString(5, symbol);
		// Every imported currency is marked active; nothing here clears the flag.
		statement.bindInt(6, 1);
	}

	/**
	 * Blank input is a silent no-op. A body with no "Currency" array makes jArray null, and the
	 * loop then throws.
	 */
	public static void importCurrencies(String info, CatalogDao dao) throws Exception {
		// Check
		if (CommonUtils.isBlank(info)) {
			return;
		}

		// Initialize mapping to json
		JSONObject jInfo = new JSONObject(info);

		// Load list of currencies
		JSONArray jArray = jInfo.optJSONArray("Currency");

		// Loop through currencies
		for (int i = 0; i < jArray.length(); i++) {
			// Add item
			dao.hasRecord(jArray.optString(i), Currency.class);
		}
		// Done
	}
	
	/**
	 * Jackson fills the fields below from the keys named in the annotations; a missing id or rate
	 * stays 0.
	 */
	@JsonProperty("name")
	public String name;
	@JsonProperty("long_name")
	public String longName;
	@JsonProperty("symbol")
	public String symbol;
	@JsonProperty("id")
	public int id;
	@JsonProperty("rate")
	public double rate;
}
