/*
 * Gives today's range as Dates, built from the CommonUtils day bounds.
 */
package com.velbevik.tools;

import java.util.Date;

/**
 * Date helpers.
 */
public final class DateTools {

    private DateTools() {
    }

    /** {start of today, end of today}. */
    public static Date[] getCurrentDateRange() {
        // One clock reading feeds both ends, so they fall on the same day even at midnight.
        long now = System.currentTimeMillis();
        return new Date[]{new Date(CommonUtils.startOfDay(now)), new Date(CommonUtils.endOfDayMillis(now))};
    }
}
