/*
 * Builds the Date pair of a date filter from stored millisecond values.
 */
package com.velbevik.tools;

import com.velbevik.model.Trip;

import java.util.Date;

/**
 * Date ranges of the date filters.
 */
public final class DateRangeUtils {

    private DateRangeUtils() {
    }

    /**
     * {from, to} of the stored dates; a missing one (-1) is taken from the trip, or, without a
     * trip, from today.
     */
    public static Date[] getRange(long start, long end, Trip trip) {
        long from = start != -1L ? start : (trip != null ? trip.getStartDate() : CommonUtils.startOfDay(System.currentTimeMillis()));
        // to is chosen after from, so with no trip and end -1 it is the end of from's own day,
        // e.g. a start at noon on 5 March gives the end of 5 March.
        long to = end != -1L ? end : (trip != null ? trip.getEndDate() : CommonUtils.endOfDayMillis(from));
        return new Date[]{new Date(from), new Date(to)};
    }
}
