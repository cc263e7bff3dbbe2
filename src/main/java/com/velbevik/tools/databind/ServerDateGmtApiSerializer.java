/*
 * Uses the same patterns as ServerDateApiSerializer but with GMT, which has the same zero offset
 * as UTC. The zone only applies when the text carries no X offset.
 */
package com.velbevik.tools.databind;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.util.TimeZone;

/**
 * An API date in GMT (ISO 8601) as milliseconds.
 */
public class ServerDateGmtApiSerializer extends JsonDeserializer<Long> {

    @Override
    public Long deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        return ServerDates.read(p, TimeZone.getTimeZone("GMT"), "yyyy-MM-dd'T'HH:mm:ss.SSSX", "yyyy-MM-dd'T'HH:mm:ssX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
    }
}
