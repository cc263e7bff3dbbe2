/*
 * Holds per-type entry tallies from the server's entries_count object, which Journal.bind turns
 * into JSON text for ZENTRIESCOUNT.
 */
package com.velbevik.dao.entity.journal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class JournalEntriesCount {
    @JsonProperty("notes")
    public int notes;
    @JsonProperty("pictures")
    public int pictures;
    @JsonProperty("check_in")
    public int check_in;
}
