/*
 * Binds a small Row class with Jackson's ObjectMapper, with each field annotated with one of the
 * app's deserializers. It checks what they make of server JSON: numeric, text and boolean flags,
 * zero-padded integer text, and date strings in two formats plus an empty one. Fields that a given
 * JSON object doesn't name keep their Java defaults.
 */
package com.velbevik.tools.databind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import org.junit.Test;

/** Server fields as the synced entities bind them: numeric flags and server dates. */
public class NumericBooleanDeserializerTest {

    /**
     * Each field maps one JSON name to one deserializer, so each read exercises only the
     * deserializer of the field its JSON names.
     */
    static class Row {
        @JsonProperty("monday")
        @JsonDeserialize(using = NumericBooleanDeserializer.class)
        public boolean monday;
        @JsonProperty("end_time_hour")
        @JsonDeserialize(using = NumericIntegerDeserializer.class)
        public int endTimeHour;
        @JsonProperty("created_at")
        @JsonDeserialize(using = ServerDateGmtApiSerializer.class)
        public long createdAt;
    }

    /**
     * A new mapper for every read, so no mapper state carries over between cases.
     */
    private static Row read(String json) throws Exception {
        return new ObjectMapper().readValue(json, Row.class);
    }

    @Test
    public void readsNumericFlagsAndTexts() throws Exception {
        assertTrue(read("{\"monday\":1}").monday);
        assertFalse(read("{\"monday\":0}").monday);
        assertTrue(read("{\"monday\":\"1\"}").monday);
        assertTrue(read("{\"monday\":true}").monday);
        // Text other than "1" reads as false rather than failing the whole read.
        assertFalse(read("{\"monday\":\"no\"}").monday);
        // "08" is read as the number 8; the leading zero is simply dropped.
        assertEquals(8, read("{\"end_time_hour\":\"08\"}").endTimeHour);
    }

    @Test
    public void readsGmtDatesAsMillis() throws Exception {
        // Both the ISO form with Z and the space-separated form are taken as GMT: one day after
        // the epoch is 86,400,000 ms, one hour is 3,600,000 ms, and an empty string gives 0.
        assertEquals(86_400_000L, read("{\"created_at\":\"1970-01-02T00:00:00Z\"}").createdAt);
        assertEquals(3_600_000L, read("{\"created_at\":\"1970-01-01 01:00:00\"}").createdAt);
        assertEquals(0L, read("{\"created_at\":\"\"}").createdAt);
    }
}
