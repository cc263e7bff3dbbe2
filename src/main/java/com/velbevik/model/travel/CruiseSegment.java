/*
 * Extends the flight segment parse with cruise data. It first runs the parent constructor on the
 * same JSON, then reads the ship name, the cruise image URL and its file name, a supplier logo and
 * the first shore trip id.
 */
package com.velbevik.model.travel;

import android.content.Context;

import com.velbevik.tools.CommonUtils;

import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CruiseSegment extends FlightSegment {
	public String shipName = "";
	public String cruiseImageUrl;
	public String cruiseImage;
	public String shoreTripId = "";

	public CruiseSegment(int transportId, final JSONObject segmentJson, final SimpleDateFormat formatter, final
	Context context) {
		super(transportId, segmentJson, formatter, context);
		JSONObject ship = segmentJson.optJSONObject("ship");
		if (ship != null) {
			this.shipName = ship.optString("name");
		}

		this.cruiseImageUrl = segmentJson.optString("cruise_image_url");
		this.cruiseImage = CommonUtils.getFileName(cruiseImageUrl);
		JSONObject supplier = segmentJson.optJSONObject("supplier");
		if (supplier != null) {
			int id = supplier.optInt("external_id");
			// optInt yields 0 when external_id is missing, so only a positive id replaces the
			// company_logo_small value set by the parent.
			if (id > 0) {
				companyLogo = "https://cdn.tripguide.example/assets/images/manage/cruises-tours/" + id + ".jpg";
			}
		}

		final JSONArray shoreTripsIds = segmentJson.optJSONArray("shore_trips_ids");
		// Only the first id is kept; a missing or empty array leaves the empty default.
		if (shoreTripsIds != null && shoreTripsIds.length() > 0) {
			this.shoreTripId =  CommonUtils.orEmpty(shoreTripsIds.optString(0));
		}
	}
}
