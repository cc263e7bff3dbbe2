/*
 * Jackson target for one subject's download links: a main URL entry, per-language entries and a
 * popularity entry, with unknown JSON fields ignored.
 */
package com.velbevik.dao.guide.sync;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.databind.NumericIntegerDeserializer;

import java.util.HashMap;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class CityData {
	/**
	 * The JSON id is read through NumericIntegerDeserializer rather than the default int handling.
	 */
	@JsonProperty("id")
	@JsonDeserialize(using = NumericIntegerDeserializer.class)
	public int id;
	@JsonProperty("main")
	public UrlEntry urlMain;
	@JsonProperty("languages")
	public HashMap<String, UrlEntry> urlLanguages;
	@JsonProperty("poi_popularities")
	public UrlEntry poiPopularities;

	public final UrlEntry getUrlForLanguage(final String language) {
		// Returns null when the language map is absent, the language is blank by
		// CommonUtils.isBlank, or no entry exists for that language, so callers must handle null.
		final UrlEntry entry;
		if (this.urlLanguages != null && !CommonUtils.isBlank(language) &&
				this.urlLanguages.containsKey(language)) {
			entry = this.urlLanguages.get(language);
		} else {
			entry = null;
		}
		return entry;
	}
}
