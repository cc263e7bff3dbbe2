/*
 * Timed forms come before the bare day, because the bare pattern would also accept the start of a
 * timed text and drop its time. "2019-05-01" alone gives midnight UTC.
 */
package com.velbevik.tools.databind;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;
import java.util.TimeZone;

/**
 * An update date ("yyyy-MM-dd", UTC, or with a time) as milliseconds.
 */
public class UpdateDateSerializer extends JsonDeserializer<Long> {

    @Override
    public Long deserialize(JsonParser p, DeserializationContext ctxt) throws IOException {
        return ServerDates.read(p, TimeZone.getTimeZone("UTC"), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd");
    }
}
