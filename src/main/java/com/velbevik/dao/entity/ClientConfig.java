/*
 * Holds a client configuration record mapped from JSON, unknown keys ignored. getSql returns null
 * and bind binds nothing, so the record writes no row of its own. Guide.bind reads its ancillaries
 * and its two legal-text maps and imports them as child records under the guide id. Every other
 * field is only carried on the object for readers elsewhere.
 */
package com.velbevik.dao.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.guide.sync.BaseDbEntity;
import com.velbevik.dao.sqlite.BindableStatement;
import com.velbevik.tools.databind.NumericBooleanDeserializer;

import java.util.HashMap;

@JsonIgnoreProperties(ignoreUnknown=true)
public final class ClientConfig extends BaseDbEntity {
	/**
	 * Null SQL paired with the empty bind below means the record only carries data.
	 */
	@Override
	public final String getSql() {
		return(null);
	}

	@Override
	public final void bind(BindableStatement statement, int offset, CatalogDao dao) throws Exception {
		// Nothing
	}

	@JsonProperty("id")
	public int id;
	@JsonProperty("product_sku")
	public String product_sku;
	@JsonProperty("name")
	public String name;
	@JsonProperty("support_email")
	public String supportEmail;
	@JsonProperty("email")
	public String email;
	@JsonProperty("display_name")
	public String display_name;
	/**
	 * Each flag read through NumericBooleanDeserializer is a boxed Boolean, so a key absent from
	 * the JSON leaves it null rather than false.
	 */
	@JsonProperty("has_suggested_itinerary")
	@JsonDeserialize(using=NumericBooleanDeserializer.class)
	public Boolean has_suggested_itinerary;
	@JsonProperty("app_menu_minimized")
	@JsonDeserialize(using=NumericBooleanDeserializer.class)
	public Boolean app_menu_minimized;
	@JsonProperty("has_trip_load")
	@JsonDeserialize(using=NumericBooleanDeserializer.class)
	public Boolean has_trip_load;
	@JsonProperty("has_journal")
	@JsonDeserialize(using=NumericBooleanDeserializer.class)
	public Boolean has_journal;
	@JsonProperty("has_repertory")
	@JsonDeserialize(using=NumericBooleanDeserializer.class)
	public Boolean has_repertory;
	@JsonProperty("has_accommodation")
	@JsonDeserialize(using=NumericBooleanDeserializer.class)
	public Boolean has_accommodation;
	@JsonProperty("has_voyage")
	@JsonDeserialize(using=NumericBooleanDeserializer.class)
	public Boolean has_voyage;
	@JsonProperty("show_alt_background")
	@JsonDeserialize(using=NumericBooleanDeserializer.class)
	public Boolean show_alt_background;
	@JsonProperty("ios_app_id")
	public String ios_app_id;
	@JsonProperty("website")
	public String website;
	@JsonProperty("api_hostname")
	public String apiHostname;
	@JsonProperty("google_analytics")
	public String google_analytics;
	@JsonProperty("google_analytics_on_device")
	public String google_analytics_on_device;
	@JsonProperty("s3_region")
	public String s3_region;
	@JsonProperty("cdn_bucket_name")
	public String cdn_bucket_name;
	@JsonProperty("fb_app_id")
	public String fb_app_id;
	@JsonProperty("facebook_display_name")
	public String facebook_display_name;
	@JsonProperty("facebook_og_path")
	public String facebook_og_path;
	@JsonProperty("share_url")
	public String share_url;
	@JsonProperty("booking_affiliate_id")
	public String booking_affiliate_id;
	@JsonProperty("zentatec_api_key")
	public String zentatec_api_key;
	@JsonProperty("mobile_booking_forward_email")
	public String mobile_booking_forward_email;
	/**
	 * Unlike the flags above, this and the next field stay plain strings and are not converted to
	 * booleans.
	 */
	@JsonProperty("user_poi_reviewable")
	public String user_poi_reviewable;
	@JsonProperty("user_names_can_blank")
	public String user_names_can_blank;
	@JsonProperty("branch_api_key")
	public String branch_api_key;
	@JsonProperty("has_multi_accommodation")
	@JsonDeserialize(using=NumericBooleanDeserializer.class)
	public Boolean has_multi_accommodation;
	/**
	 * Read from the capitalised key "Ancillary"; Guide.bind passes this array to dao.importItems
	 * with the guide id.
	 */
	@JsonProperty("Ancillary")
	public Ancillary[] ancillaries;
	/**
	 * Guide.bind turns each entry into a Legal with the guide id, the entry key, the type
	 * "privacy_policy" and the entry value as its text.
	 */
	@JsonProperty("privacy_policy")
	public HashMap<String, String> privacy_policy;
	/**
	 * Handled like privacy_policy, with each entry becoming a Legal of type "terms_conditions".
	 */
	@JsonProperty("terms_conditions")
	public HashMap<String, String> terms_conditions;
}
