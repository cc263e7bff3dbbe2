/*
 * Root of the subjects JSON: maps each key under "subjects" to its CityData and ignores other
 * fields.
 */
package com.velbevik.dao.guide.sync;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class SubjectsRoot {
	@JsonProperty("subjects")
	public HashMap<String, CityData> subjects;
}
