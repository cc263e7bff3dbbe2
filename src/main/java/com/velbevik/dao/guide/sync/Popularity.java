/*
 * Pairs a point-of-interest id with a category string; the no-argument constructor lets Jackson
 * build it, and toString gives "id:category", such as "42:museum".
 */
package com.velbevik.dao.guide.sync;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class Popularity {
	public int poiId;
	public String gaCategory;

	public Popularity() {
	}

	public Popularity(final String category, final int id) {
		this.poiId = id;
		this.gaCategory = category;
	}

	@Override
	public final String toString() {
		return poiId + ":" + gaCategory;
	}
}
