/*
 * Backs the Long date deserializers: each one passes its zone and its patterns in order, and read
 * returns the first successful parse or fails.
 */
package com.velbevik.tools.databind;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Reads the server's dates: a number is taken as milliseconds, a text is parsed with the first
 * matching pattern in the given zone; null or blank gives 0.
 */
final class ServerDates {

    private ServerDates() {
    }

    static long read(JsonParser p, TimeZone zone, String... patterns) throws IOException {
        // Only integer tokens count as milliseconds; a float token falls through to the text
        // branch.
        if (p.getCurrentToken() == JsonToken.VALUE_NUMBER_INT) {
            return p.getLongValue();
        }
        String text = p.getValueAsString();
        if (text == null || text.trim().isEmpty()) {
            return 0L;
        }
        text = text.trim();
        for (String pattern : patterns) {
            // A new format is made for each attempt, so no format is kept between calls. Locale.US
            // keeps the parsing independent of the device language.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(zone);
            try {
                // parse(String) may stop before the end of the text, so an earlier, shorter
                // pattern could match a longer date and drop its time or zone.
                return format.parse(text).getTime();
            } catch (ParseException e) {
                // next pattern
            }
        }
        // The IOException goes up through Jackson, so the whole read fails and no date is stored.
        throw new IOException("Unparseable date: " + text);
    }
}
