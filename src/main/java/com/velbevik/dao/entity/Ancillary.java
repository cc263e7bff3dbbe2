/*
 * Maps one ancillary record, read from JSON by Jackson, onto a row of ZANCILLARY. getSql, bind and
 * getEntityName all test the same condition, a local source with no positive sourceId, so they
 * must agree on it: in that case the SQL reads ZSOURCETYPE from the row already stored for the
 * same id and custom flag, and bind supplies those two values in place of sourceId. Bind also
 * turns the symbol code into a character, normalizes the color, folds the car-service label into
 * the type and stores the translation maps as JSON text. deactivateAll runs a bulk ZISACTIVE
 * update through the catalog.
 */
package com.velbevik.dao.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.guide.sync.BaseDbEntity;
import com.velbevik.dao.sqlite.BindableStatement;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.HexCharUtils;
import com.velbevik.tools.databind.NumericBooleanDeserializer;

import java.util.HashMap;

import org.json.JSONObject;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Ancillary extends BaseDbEntity {

	@JsonProperty("id")
	public int id;

	@JsonProperty("subject_id")
	public int subjectId;

	@JsonProperty("name")
	public String name;

	@JsonProperty("symbol")
	public String symbol;

	@JsonProperty("color_from")
	public String colorFrom;

	@JsonProperty("product_sku")
	public String productSku;

	@JsonProperty("is_custom")
	@JsonDeserialize(using=NumericBooleanDeserializer.class)
	public Boolean is_custom;

	@JsonProperty("url_is_template")
	@JsonDeserialize(using=NumericBooleanDeserializer.class)
	public Boolean urlIsTemplate;

	@JsonProperty("url_translations")
	public HashMap<String,String> url_translations;
	@JsonProperty("translations")
	public HashMap<String,String> translations;

	@JsonProperty("url")
	public String url;

	@JsonProperty("ancillary_type")
	public String ancillary_type;

	@JsonProperty("affiliate_id")
	public String affiliateId;
    @JsonProperty("affiliate_sub_id")
	public String affiliateSubId;

	@JsonProperty("source_id")
	public int sourceId;

	@JsonIgnoreProperties
	@JsonProperty("has_sub_id")
	public Boolean hasSubId;

    @JsonProperty("affiliate_field_label")
    public String affiliate_field_label;

	/**
	 * Not mapped from JSON; the caller sets it, and together with sourceId it picks the SQL shape
	 * used by getSql, bind and getEntityName.
	 */
	public boolean isLocalSource=false;


	public static void deactivateAll(CatalogDao catalog) {

		try {
			catalog.hasIndex(" update ZANCILLARY set zisactive=1 where zisactive!=1 ");
		} catch (Exception e) {

		}

	}


	@Override
	public final void bind(BindableStatement statement, int index, CatalogDao catalog) throws Exception {
		// Positional parameters start at 1 and must follow getSql's placeholder order, so the
		// first branch below binds 18 values and the other binds 17.
		int i=1;

		// local entries keep the source type already stored for the same id
		if(isLocalSource && sourceId <= 0) {
			// These two values fill the subquery's ZIDMTRIP and ZISCUSTOM placeholders, and
			// ZSOURCETYPE takes whatever that row holds. A null is_custom binds 0.
			statement.bindInt(i++, this.id);
			statement.bindInt(i++,(is_custom!=null && is_custom)?1:0);
		} else {
			statement.bindInt(i++, this.sourceId);
		}

		// A blank symbol falls back to a fixed character picked by ancillary_type, or "" for any
		// other type. Otherwise the symbol must parse as an integer for HexCharUtils.intToHexChar,
		// and a non-numeric value throws NumberFormatException out of bind.
		statement.bindString(i++, CommonUtils.isBlank(symbol)? (
				"airport_transfer".equalsIgnoreCase(ancillary_type)? "i" :
						"accommodation".equalsIgnoreCase(ancillary_type) ? "\u1009" :
								"car_rental".equalsIgnoreCase(ancillary_type)  ? "d" :
										"insurance".equalsIgnoreCase(ancillary_type)  ? "\u1193" :
												"flights".equalsIgnoreCase(ancillary_type) ? "+" :
														"satisfaction_survey".equalsIgnoreCase(ancillary_type) ? "\u1142" :  ""):HexCharUtils.intToHexChar(Integer.valueOf(symbol)));
		// "ff0000" becomes "#ff0000", "#ff0000" is kept as it is, and a blank color is stored as
		// "".
		statement.bindString(i++,CommonUtils.isBlank(colorFrom)?"": (colorFrom.startsWith("#")?colorFrom:"#"+colorFrom));
		statement.bindString(i++,productSku);
		statement.bindString(i++,name);
        statement.bindString(i++,affiliateSubId);
		statement.bindInt(i++,this.id);
		statement.bindString(i++,affiliateId);
		statement.bindInt(i++, subjectId);
		statement.bindInt(i++, (urlIsTemplate!=null && urlIsTemplate)?1:0);
		statement.bindString(i++, url);
		statement.bindInt(i++, (is_custom!=null && is_custom)?1:0);
		// For car_service the affiliate label, matched without regard to case, narrows the type:
		// "Uber" stores "car_service_uber" and "lyft" stores "car_service_lyft". Other labels keep
		// plain car_service.
		if("car_service".equalsIgnoreCase(ancillary_type)) {
			if("uber".equalsIgnoreCase(this.affiliate_field_label)) {
				statement.bindString(i++, "car_service_uber");
			} else if("lyft".equalsIgnoreCase(this.affiliate_field_label)) {
				statement.bindString(i++, "car_service_lyft");
			} else
			statement.bindString(i++, ancillary_type);
		} else {
			statement.bindString(i++, ancillary_type);
		}
		// Each map is stored as one JSON object string, for example {"fr":"..."}, and a null map
		// binds null.
		statement.bindString(i++, url_translations !=null ? new JSONObject(url_translations).toString() : null);
		statement.bindString(i++, translations!=null ? new JSONObject(translations).toString() : null);
		statement.bindString(i++, affiliate_field_label);
		// ZISACTIVE is set to 1 for every imported row.
		statement.bindInt(i++, 1);
	}

	@Override
	public final String getSql() {
		// The first form is used only when isLocalSource is true and sourceId is 0 or less. Any
		// other combination gets the plain insert with 17 placeholders.
		if(isLocalSource) {
            if(sourceId <= 0) {
                return "insert or replace into ZANCILLARY ( ZSOURCETYPE,ZSYMBOL,ZCOLOR,ZPRODUCT_SKU,ZNAME,ZAFFILIATE_SUB_ID,ZIDMTRIP,ZAFFILIATE_ID, ZSUBJECT,ZURLISTEMPLATE,ZURL,ZISCUSTOM,ZTYPE,ZURLTRANSLATIONS,ZTRANSLATIONS,ZAFFILIATEFIELDLABEL,ZISACTIVE) VALUES ((select ZSOURCETYPE from zancillary where ZIDMTRIP=? and ZISCUSTOM=? ),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }
	    }
		return "insert or replace into ZANCILLARY ( ZSOURCETYPE,ZSYMBOL,ZCOLOR,ZPRODUCT_SKU,ZNAME,ZAFFILIATE_SUB_ID,ZIDMTRIP,ZAFFILIATE_ID, ZSUBJECT,ZURLISTEMPLATE,ZURL,ZISCUSTOM,ZTYPE,ZURLTRANSLATIONS,ZTRANSLATIONS,ZAFFILIATEFIELDLABEL,ZISACTIVE) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	}

	@Override
	public final String getEntityName() {
		// The suffix gives the two SQL shapes distinct names: "1" for the subquery form and "2"
		// for the plain insert.
		return getClass().getName()	+ ((isLocalSource && sourceId <= 0)?"1":"2");
	}
}
