/*
 * Stores one guide and everything nested in it. bind first imports the child records through the
 * dao, each keyed by the guide id: client ancillaries, legal texts built from the client's maps,
 * bounding boxes, cities, graphics, translations, city types and city-to-subcity parent updates.
 * Only then are the guide's own twenty slots bound. When dao.isCacheable() is true it then calls
 * dao.processGraphics on the guide. guideColorKeys and several flags are mapped from JSON but not
 * used in bind.
 */
package com.velbevik.dao.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.guide.sync.BaseDbEntity;
import com.velbevik.dao.sqlite.BindableStatement;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.EmptyHolder;
import com.velbevik.tools.databind.NumericBooleanDeserializer;

import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Guide extends BaseDbEntity {
	@Override
	public final String getSql() {
		// The subselect reads the current ZISSELECTED of the row with this id, so replacing an
		// existing guide keeps its selection, while a new guide gets NULL there.
		return ("insert or replace into ZGUIDE ( ZPRICECATEGORYCONF,ZTAGCONF,ZHASCITYFILTER,ZSUBJECTCONF,ZHASGENIUS,ZARTICLECATEGORYCONF, ZSKU,ZPERIODTYPECONF,ZSOURCECONF,ZAR_MAX_DISTANCE,ZLANGUAGECONF, ZNAME,ZSCREENITEMCONF,ZIDMTRIP,ZSORTKEYCONF,ZUPDATETIMESTAMP,ZHASCITYAREAFILTER,ZGUIDETYPE,ZISSELECTED,ZUSERUPDATE) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,(SELECT ZISSELECTED FROM ZGUIDE WHERE ZIDMTRIP = ?),? )");
	}

	@Override
	public final void bind(BindableStatement statement, int offset, CatalogDao dao) throws Exception {
		new EmptyHolder((byte) 0);

		// Check
		if (client != null) {
			// Client items
			dao.importItems(client.ancillaries, id);

			// Legals
			if (client.privacy_policy != null) {
				// One Legal per map entry, keyed by the entry key; an empty map imports nothing.
				for (Map.Entry<String, String> entry : client.privacy_policy.entrySet()) {
					dao.importItem(new Legal(id, entry.getKey(), "privacy_policy", entry.getValue()), id);
				}
			}
			if (client.terms_conditions != null) {
				for (Map.Entry<String, String> entry : client.terms_conditions.entrySet()) {
					dao.importItem(new Legal(id, entry.getKey(), "terms_conditions", entry.getValue()), id);
				}
			}
		}

		// Load items
		dao.importItems(boundingBoxes, id);
		dao.importItems(cities, id);
		dao.importItems(graphics, id);
		dao.importItems(guideTranslations, id);
		dao.importItems(cityTypes, id);
		dao.importItems(citySubcities, id);

		// Set values
		statement.bindInt(1, priceCategoryConfId);
		statement.bindInt(2, tagConfId);
		// filterByCity, hasGenius and filterByCityArea must be non-null when bound, because each
		// ternary unboxes the Boolean.
		statement.bindInt(3, filterByCity ? 1 : 0);
		statement.bindInt(4, subjectConfId);
		statement.bindInt(5, hasGenius ? 1 : 0);
		statement.bindInt(6, articleCategoryConfId);
		statement.bindString(7, productSku);
		statement.bindInt(8, periodTypeConfId);
		statement.bindInt(9, sourceConfId);
		statement.bindString(10, arMaxDistance);
		statement.bindInt(11, languageConfId);
		statement.bindString(12, name);
		statement.bindInt(13, screenItemConfId);
		// The id is bound twice: slot 14 is ZIDMTRIP and slot 19 is the key for the ZISSELECTED
		// subselect.
		statement.bindInt(14, id);
		statement.bindInt(15, sortKeyConfId);
		// ZUPDATETIMESTAMP comes from the payload, while slot 20 below records the local time of
		// this write.
		statement.bindLong(16, timestamp);
		statement.bindInt(17, filterByCityArea ? 1 : 0);
		// isApp alone is null-checked: true stores "app", and false or null stores "full".
		statement.bindString(18, isApp != null && isApp.booleanValue() ? "app" : "full");
		statement.bindInt(19, id);
		// ZUSERUPDATE is set to the current Unix time in seconds when the guide is bound.
		statement.bindLong(20, CommonUtils.nowUnixSeconds());

		// Check
		if (dao.isCacheable()) {
			// Load images
			dao.processGraphics(this);
		}
	}

	@JsonProperty("id")
	public int id;
	@JsonProperty("sort_key_conf_id")
	public int sortKeyConfId;
	@JsonProperty("price_category_conf_id")
	public int priceCategoryConfId;
	@JsonProperty("filter_by_city")
	@JsonDeserialize(using = NumericBooleanDeserializer.class)
	public Boolean filterByCity;
	@JsonProperty("filter_by_city_area")
	@JsonDeserialize(using = NumericBooleanDeserializer.class)
	public Boolean filterByCityArea;
	@JsonProperty("tag_conf_id")
	public int tagConfId;
	@JsonProperty("subject_conf_id")
	public int subjectConfId;
	@JsonProperty("language_conf_id")
	public int languageConfId;
	@JsonProperty("has_genius")
	@JsonDeserialize(using = NumericBooleanDeserializer.class)
	public Boolean hasGenius;
	@JsonProperty("article_category_conf_id")
	public int articleCategoryConfId;
	@JsonProperty("screen_item_conf_id")
	public int screenItemConfId;
	@JsonProperty("period_type_conf_id")
	public int periodTypeConfId;
	@JsonProperty("source_conf_id")
	public int sourceConfId;
	@JsonProperty("product_sku")
	public String productSku;
	@JsonProperty("ar_max_distance")
	public String arMaxDistance;
	@JsonProperty("name")
	public String name;
	/**
	 * Boxed so an absent key stays null, which the ZGUIDETYPE binding treats as "full".
	 */
	@JsonProperty("is_app")
	@JsonDeserialize(using = NumericBooleanDeserializer.class)
	public Boolean isApp;
	@JsonProperty("is_container")
	@JsonDeserialize(using = NumericBooleanDeserializer.class)
	public Boolean isContainer;
	@JsonProperty("timestamp")
	public long timestamp;
	/**
	 * Each element updates an existing ZCITY row's parent rather than inserting one.
	 */
	@JsonProperty("CitySubcity")
	public CityRegionUpdate[] citySubcities;
	@JsonProperty("CityType")
	public RegionType[] cityTypes;
	@JsonProperty("Graphic")
	public Graphic[] graphics;
	@JsonProperty("Client")
	public ClientConfig client;
	@JsonProperty("BoundingBox")
	public BoundingBox[] boundingBoxes;
	@JsonProperty("City")
	public City[] cities;
	@JsonProperty("GuideTranslation")
	public GuideTranslation[] guideTranslations;
	/**
	 * Mapped from JSON but not imported by bind.
	 */
	@JsonProperty("GuideColorKey")
	public GuideColorKey[] guideColorKeys;
	@JsonProperty("poi_limit_pics_on_device")
	public int poiLimitPicsOnDevice;
	@JsonProperty("has_hotel_descriptions")
	@JsonDeserialize(using = NumericBooleanDeserializer.class)
	public Boolean hasHotelDescriptions;
	@JsonProperty("has_push_notifications")
	@JsonDeserialize(using = NumericBooleanDeserializer.class)
	public Boolean hasPushNotifications;
}
