/*
 * Wraps the server's journals array, which Jackson fills while skipping unknown keys.
 */
package com.velbevik.dao.entity.journal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class JournalsResponse {
  @JsonProperty("journals")
  public Journal[] journals;
}
