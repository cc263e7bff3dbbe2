/*
 * Orders dates in ascending order, treating null as earlier than any date; the static method lets
 * callers compare without an instance.
 */
package com.velbevik.view.sort;

import java.util.Comparator;
import java.util.Date;

public final class DateComparator
        implements Comparator {
    public final int compare(Object o1, Object o2) {
        return compareDates((Date) o1, (Date) o2);
    }

    public static int compareDates(Date d1, Date d2) {
        int result = 0;
        if ((d1 != null) || (d2 != null)) {
            if (d2 == null) {
                result = 1;
            } else if (d1 == null) {
                // For example, (null, date) gives -1, and (null, null) stays 0.
                result = -1;
            } else
                result = d1.compareTo(d2);
        }

        return result;
    }
}
