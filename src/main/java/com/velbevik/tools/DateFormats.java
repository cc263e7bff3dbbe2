/*
 * Holds shared SimpleDateFormat instances for local date-time, UTC-suffixed date-time and
 * date-only text, using the default locale and time zone unless changed.
 */
package com.velbevik.tools;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public final class DateFormats {

    public static final SimpleDateFormat localDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    public static final SimpleDateFormat utcDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
    public static final SimpleDateFormat dateOnlyFormat = new SimpleDateFormat("yyyy-MM-dd");

    private static final SimpleDateFormat cachedDateOnlyFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Returns the one cached date-only instance after setting it to GMT, so every caller gets and
     * shares that same object; getDateOnlyFormat instead builds a new instance per call.
     */
    public static final SimpleDateFormat getUtcDateFormat() {
        final SimpleDateFormat utcDateFormat = cachedDateOnlyFormat;
        utcDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return utcDateFormat;
    }

    public static final SimpleDateFormat newDateOnlyFormat() {
        return new SimpleDateFormat("yyyy-MM-dd");
    }

    public static final SimpleDateFormat getDateOnlyFormat() {
        return newDateOnlyFormat();
    }
}
