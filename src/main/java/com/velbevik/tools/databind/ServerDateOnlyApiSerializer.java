/*
 * Cuts the trimmed text to its first ten characters without parsing it or changing its zone, so
 * the day is the one written. Null stays null, and shorter text comes back as it is.
 */
package com.velbevik.tools.databind;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

/**
 * The day of an API date: "2019-05-01T10:00:00Z" gives "2019-05-01".
 */
public class ServerDateOnlyApiSerializer extends JsonDeserializer<String> {

    @Override
    public String deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        String text = p.getValueAsString();
        if (text == null) {
            return null;
        }
        text = text.trim();
        return text.length() > 10 ? text.substring(0, 10) : text;
    }
}
