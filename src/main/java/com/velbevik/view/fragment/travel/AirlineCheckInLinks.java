package com.velbevik.view.fragment.travel;

import android.content.Context;

import com.velbevik.tools.AppPreferences;

import org.json.JSONObject;

/** Looks up airline check-in links. */
public final class AirlineCheckInLinks {

	/**
	 * Gets the check-in link for the airline adjusted for locale, or null
	 * if not present.
	 */
	public static String getCheckInLink(Context context, JSONObject json) {
		// Returns null when the key is missing or maps to an empty object.
		if (json!=null && json.has("transport_airline_check_in_links")) {
			JSONObject links = json.optJSONObject("transport_airline_check_in_links");
			if (links!=null && links.length()>0) {
				// Tries the app locale first, then "es", then "en". For example, "fr" with only
				// "en" present gives the "en" link.
				String lang = AppPreferences.getInstance(context).locale.getLanguage();
				if (!links.has(lang))
					lang = links.has("es") ? "es" : "en";
				// Needed because neither fallback language may be present.
				if (links.has(lang))
					return links.optString(lang);
			}
		}
		return null;
	}

}
