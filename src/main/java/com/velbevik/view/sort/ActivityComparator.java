/*
 * Orders Poi objects so that cruise visits come first, then entries by first available date, then
 * entries by name.
 */
package com.velbevik.view.sort;

import com.velbevik.model.Poi;

import java.util.Comparator;

public final class ActivityComparator
        implements Comparator {
    public final int compare(Object o1, Object o2) {
        Poi poi = (Poi) o1;
        Poi otherPoi = (Poi) o2;
        int result = 0;
        // Two null entries compare equal, and a null entry sorts before any non-null one.
        if ((poi != null) || (otherPoi != null)) {
            if (otherPoi == null) {
                result = 1;
            } else if (poi == null) {
                result = -1;
            } else if ((poi.cruiseVisit) && (!otherPoi.cruiseVisit)) {
                result = -1;
            } else if ((!poi.cruiseVisit) && (otherPoi.cruiseVisit)) {
                result = 1;
            } else if ((poi.firstAvailableDate != null) || (otherPoi.firstAvailableDate != null)) {
                if (poi.firstAvailableDate == null) {
                    result = -1;
                } else if (otherPoi.firstAvailableDate == null) {
                    result = 1;
                } else if (poi.firstAvailableDate.after(otherPoi.firstAvailableDate)) {
                    result = 1;
                } else if (poi.firstAvailableDate.before(otherPoi.firstAvailableDate)) {
                    result = -1;
                } else
                    result = poi.name.compareTo(otherPoi.name);
            } else {
                // Plain String.compareTo, so uppercase letters sort before lowercase ones.
                result = poi.name.compareTo(otherPoi.name);
            }
        }

        return result;
    }
}
