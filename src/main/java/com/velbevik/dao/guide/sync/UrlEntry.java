/*
 * One downloadable URL with its timestamp; the boxed Long stays null when the JSON omits it.
 * isValid requires a non-blank url.
 */
package com.velbevik.dao.guide.sync;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.velbevik.tools.CommonUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class UrlEntry {
	@JsonProperty("timestamp")
	public Long timestamp;
	@JsonProperty("url")
	public String url;

	public final boolean isValid() {
		return !CommonUtils.isBlank(url);
	}

	@Override
	public final String toString() {
		return timestamp + "|" + url;
	}
}
