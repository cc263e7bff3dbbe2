/*
 * An entity for one city's translation: bind adds the owning city id and the owner kind to the
 * insert that PoiTranslation supplies. importCities walks a JSON object holding a "City" array.
 * For each city it adds the city id to the nested CityTranslation under "City" and passes the
 * serialized object, with this class, to dao.hasRecord. It does the same for each CityArea's
 * CityAreaTranslation, linked under "CityArea" and mapped with CityAreaTranslation. Missing or
 * non-object entries are skipped at every level.
 */
package com.velbevik.dao.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velbevik.dao.CatalogDao;
import com.velbevik.dao.services.ProgressCallback;
import com.velbevik.dao.sqlite.BindableStatement;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keys with no matching field are skipped rather than failing the mapping.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CityTranslation extends PoiTranslation {
	@Override
	public final void bind(BindableStatement statement, int offset, CatalogDao dao) throws Exception {
		bindCommon(statement);
		// Slots 4 and 5 carry the owning city id and the owner kind "city", after the shared
		// columns that bindCommon fills.
		statement.bindInt(4, city);
		statement.bindString(5, "city");		
	}

	/**
	 * Reads the "City" array and stops early between items once the callback reports cancellation;
	 * a null callback means it is never cancelled.
	 */
	public final static void importCities(JSONObject jCities, CatalogDao dao, ProgressCallback callback) throws Exception {
		// Initialize array
		JSONArray jArray = jCities.optJSONArray("City");

		// Loop through Cities
		for (int i = 0; jArray != null && i < jArray.length() && (callback == null || !callback.isCancelled()); i++) {
			// Get item
			JSONObject jItem = jArray.optJSONObject(i);

			// Check
			if (jItem != null) {
				// Load translation
				JSONObject jTranslation = jItem.optJSONObject("CityTranslation");

				// Check
				if (jTranslation != null) {
					// Add link
					jTranslation.put("City", jItem.optInt("id"));

					// Add item
					dao.hasRecord(jTranslation.toString(), CityTranslation.class);
				}

				// Load districts
				JSONArray jAreas = jItem.optJSONArray("CityArea");

				// Check
				if (jAreas != null) {
					// Loop through areas
					for (int j = 0; j < jAreas.length() && (callback == null || !callback.isCancelled()); j++) {
						// Get area
						JSONObject jArea = jAreas.optJSONObject(j);

						// Check
						if (jArea != null) {
							// Load translation
							jTranslation = jArea.optJSONObject("CityAreaTranslation");

							// Check
							if (jTranslation != null) {
								// Add link
								jTranslation.put("CityArea", jArea.optInt("id"));

								// Add item
								dao.hasRecord(jTranslation.toString(), CityAreaTranslation.class);
							}
						}
					}
				}
			}
		}
		// Done
	}

	/**
	 * Filled from the "City" key that importCities adds before mapping; optInt gives 0 when the
	 * city object has no id.
	 */
	@JsonProperty("City")
	public int city;
}
