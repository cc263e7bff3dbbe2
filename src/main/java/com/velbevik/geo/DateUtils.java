/*
 * Tells whether two dates fall on the same calendar day. Each date is loaded into its own
 * Calendar, and the year check compares era and year before the day of year is compared.
 */
package com.velbevik.geo;

import java.util.Calendar;
import java.util.Date;

/**
 * Both checks use the default time zone and calendar of the device.
 */
public final class DateUtils {

    /**
     * @return true if both date belong to the same day.
     */
    public static boolean isSameDay(Date date, Date date2) {
        if (date != null && date2 != null) {
            // Two separate calendars are needed because setTime replaces a calendar's whole state.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            Calendar calendar2 = Calendar.getInstance();
            calendar2.setTime(date2);

            // Comparing the era and the year first keeps the same day of year in different years
            // from matching.
            return isSameYear(calendar, calendar2)
                    && calendar.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR);
        }
        return false;
    }

    /**
     * Returns false when either calendar is null. Era is compared so that 1 BC and AD 1, which
     * both have YEAR 1, are not taken as the same year.
     */
    public static boolean isSameYear(Calendar cal, Calendar cal2) {
        return (cal != null
                && cal2 != null
                && cal.get(Calendar.ERA) == cal2.get(Calendar.ERA))
                && cal.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
    }

}
