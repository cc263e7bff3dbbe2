package com.velbevik.view.sort;

import com.velbevik.model.Poi;

import java.util.Comparator;

public final class ActivityComparator
        implements Comparator {
    /**
     * Cruise visits come first, then by first available date with undated entries before dated
     * ones, then by name.
     */
    public final int compare(Object o1, Object o2) {
        Poi poi = (Poi) o1;
        Poi poi1 = (Poi) o2;
        int result = 0;
        if ((poi != null) || (poi1 != null)) {
            if (poi1 == null) {
                result = 1;
            } else if (poi == null) {
                result = -1;
            } else if ((poi.cruiseVisit) && (!poi1.cruiseVisit)) {
                result = -1;
            } else if ((!poi.cruiseVisit) && (poi1.cruiseVisit)) {
                result = 1;
            } else if ((poi.firstAvailableDate != null) || (poi1.firstAvailableDate != null)) {
                if (poi.firstAvailableDate == null) {
                    result = -1;
                } else if (poi1.firstAvailableDate == null) {
                    result = 1;
                } else if (poi.firstAvailableDate.after(poi1.firstAvailableDate)) {
                    result = 1;
                } else if (poi.firstAvailableDate.before(poi1.firstAvailableDate)) {
                    result = -1;
                } else
                    result = poi.name.compareTo(poi1.name);
            } else {
                result = poi.name.compareTo(poi1.name);
            }
        }

        return result;
    }
}
