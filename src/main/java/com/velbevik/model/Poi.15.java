package com.velbevik.model;

import com.velbevik.dao.BaseDao;
import com.velbevik.mode.ComparisonResult;
import com.velbevik.mode.OpeningPeriod;
import com.velbevik.mode.PeriodType;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.tools.GeoUtils;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import org.json.JSONObject;
import org.mapsforge.a.a.a_2;

public class Poi extends a_2 {

    private String cachedDescription;
    public String phone;
    public int categoryId;
    public String description;

    public int poiId;
    public int shareId;
    public int dbId;
    public String name;
    public int subjectId;
    public String address;
    public String zip;
    public String municipality;
    public String email;
    public String street;
    public String houseNumber;
    public String localId;
    public String iphonePoiId;
    public String label;
    public String note;
    public String cityAreaName;

    private final HashMap<Date, Boolean> dateFlags = new HashMap<Date, Boolean>();
    private final HashMap<String, Boolean> slotOpenCache = new HashMap<String, Boolean>();

    private ArrayList<OperationHour> offers;

    /**
     * Distance in meters between the two coordinates; point2 must not be null here, unlike the a_2
     * overload.
     */
    public final double distanceTo(Poi point2) {
        return GeoUtils.distanceMeters(getLatitude(), getLongitude(), point2.getLatitude(), point2.getLongitude());
    }

    public final double distanceTo(a_2 point2) {
        // A null point yields distance 0 instead of an exception.
        if (point2 == null) {
            return 0.0;
        }
        return GeoUtils.distanceMeters(getLatitude(), getLongitude(), point2.getLatitude(), point2.getLongitude());
    }

    public static final class DatedFlag {
        final boolean flag;
        final Date date;

        public DatedFlag(boolean flagVal, Date dateVal) {
            flag = flagVal;
            date = dateVal;
        }
    }

    /**
     * Serializes the main fields to a JSON string. On any failure the error is logged and null is
     * returned, so callers must handle null.
     */
    public final String toJson() {
        JSONObject poiJson = new JSONObject();
        try {
            poiJson.put("iphone_poi_id", iphonePoiId);
            poiJson.put("subject_id", subjectId);
            poiJson.put("category_id", categoryId);
            poiJson.put("latitude", getLatitude());
            poiJson.put("longitude", getLongitude());
            poiJson.put("name", name);
            poiJson.put("description", description);
            poiJson.put("phone", phone);
            poiJson.put("zip", zip);
            poiJson.put("street", street);
            poiJson.put("email", email);
            poiJson.put("house_no", houseNumber);
            return poiJson.toString();
        } catch (Exception e) {
            AppUtils.logThrowable(e, false);
        }
        return null;
    }

    /**
     * Whether the POI is open on the given day; results are cached per date.
     */
    public final boolean isOpenOn(Date date, BaseDao dao) {
        // Cached per Date instance equality, i.e. per exact millisecond, so two timestamps on the
        // same day get separate entries. The cache is only emptied by clearOpenCache.
        if (dateFlags.containsKey(date)) {
            return dateFlags.get(date);
        }

        // No rule applies to this date. The POI counts as open only if it has no open hours stored
        // at all, so a POI with no schedule is never shown as closed.
        if (loadPeriods(dao, date, date).isEmpty()) {
            boolean open = !OperationHour.hasOpenHours(dao, poiId);
            dateFlags.put(date, open);
            return open;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int weekday = calendar.get(Calendar.DAY_OF_WEEK);
        int monthIndex = calendar.get(Calendar.MONTH);

        boolean openFlag = false;
        boolean found = false;

        // Rule precedence: a whole-day closing rule (state 0 with all times zero) that matches
        // ends the scan at once as closed. A matching ON_DATE opening ends it as open. Weekly
        // openings only set openFlag and let later rules still close the day.
        for (OperationHour hour : offers) {
            if (hour.rangeType == PeriodType.ON_DATE) {
                if (hour.onDate == null) {
                    continue;
                }
                // Only day-of-month and month are compared; the year of onDate is ignored, so an
                // ON_DATE rule recurs every year.
                calendar.setTime(hour.onDate);
                int day2 = calendar.get(Calendar.DAY_OF_MONTH);
                int month2 = calendar.get(Calendar.MONTH);
                if (day == day2 && monthIndex == month2) {
                    // A state-0 rule with real times closes only part of the day, so it does not
                    // close the whole date here.
                    if (hour.state == 0) {
                        if (hour.endHour == 0 && hour.startHour == 0 && hour.endMinute == 0 && hour.startMinute == 0) {
                            dateFlags.put(date, Boolean.FALSE);
                            return false;
                        }
                    } else if (hour.state == 1) {
                        dateFlags.put(date, Boolean.TRUE);
                        return true;
                    }
                }
                // found records that some opening rule exists, matched or not. If none exists, the
                // loop falls through to "open".
                if (hour.state == 1) {
                    found = true;
                }
                continue;
            } else if (hour.rangeType == PeriodType.ALL_YEAR) {
                boolean dayMatches = false;
                switch (weekday) {
                    case Calendar.SUNDAY:
                        if (hour.sunday == 1) dayMatches = true;
                        break;
                    case Calendar.MONDAY:
                        if (hour.monday == 1) dayMatches = true;
                        break;
                    case Calendar.TUESDAY:
                        if (hour.tuesday == 1) dayMatches = true;
                        break;
                    case Calendar.WEDNESDAY:
                        if (hour.wednesday == 1) dayMatches = true;
                        break;
                    case Calendar.THURSDAY:
                        if (hour.thursday == 1) dayMatches = true;
                        break;
                    case Calendar.FRIDAY:
                        if (hour.friday == 1) dayMatches = true;
                        break;
                    case Calendar.SATURDAY:
                        if (hour.saturday == 1) dayMatches = true;
                        break;
                    // DAY_OF_WEEK is always SUNDAY..SATURDAY, so a rule never matches through this
                    // branch in practice.
                    default:
                        dayMatches = true;
                        break;
                }
                if (dayMatches) {
                    if (hour.state == 1) {
                        openFlag = true;
                    } else if (hour.state == 0) {
                        if (hour.endHour == 0 && hour.startHour == 0 && hour.endMinute == 0 && hour.startMinute == 0) {
                            dateFlags.put(date, Boolean.FALSE);
                            return false;
                        }
                    }
                }
                if (hour.state == 1) {
                    found = true;
                }
                continue;
            } else if (hour.rangeType == PeriodType.FOR_PERIOD) {
                boolean dayMatches = false;
                switch (weekday) {
                    case Calendar.SUNDAY:
                        if (hour.sunday == 1) dayMatches = true;
                        break;
                    case Calendar.MONDAY:
                        if (hour.monday == 1) dayMatches = true;
                        break;
                    case Calendar.TUESDAY:
                        if (hour.tuesday == 1) dayMatches = true;
                        break;
                    case Calendar.WEDNESDAY:
                        if (hour.wednesday == 1) dayMatches = true;
                        break;
                    case Calendar.THURSDAY:
                        if (hour.thursday == 1) dayMatches = true;
                        break;
                    case Calendar.FRIDAY:
                        if (hour.friday == 1) dayMatches = true;
                        break;
                    case Calendar.SATURDAY:
                        if (hour.saturday == 1) dayMatches = true;
                        break;
                    default:
                        dayMatches = true;
                        break;
                }

                // The range is compared by month and day only, so it repeats yearly. For example,
                // start 3 May and end 20 Sep contain 1 Jun of any year.
                boolean datePeriodContains = false;
                if (hour.startDate != null && hour.endDate != null) {
                    calendar.setTime(hour.startDate);
                    int startDay = calendar.get(Calendar.DAY_OF_MONTH);
                    int startMonth = calendar.get(Calendar.MONTH);
                    calendar.setTime(hour.endDate);
                    int endDay = calendar.get(Calendar.DAY_OF_MONTH);
                    int endMonth = calendar.get(Calendar.MONTH);
                    // When the end is not ordered before the start, the range is an ordinary
                    // in-year span, inclusive at both days.
                    if (hour.endDate.compareTo(hour.startDate) != ComparisonResult.NSOrderedAscending.value) {
                        if ((monthIndex > startMonth || (monthIndex == startMonth && day >= startDay))
                                && (monthIndex < endMonth || (monthIndex == endMonth && day <= endDay))) {
                            datePeriodContains = true;
                        }
                        if (!datePeriodContains) {
                            // Second check on full timestamps. It is strict at both ends and still
                            // sees the year, so it only adds dates the month/day test rejected.
                            datePeriodContains = date.after(hour.startDate) && date.before(hour.endDate);
                        }
                    } else if ((monthIndex < startMonth || (monthIndex == startMonth && day <= startDay))
                            || (monthIndex > endMonth || (monthIndex == endMonth && day >= endDay))) {
                        datePeriodContains = true;
                    }
                } else if (hour.startDate == null) {
                    if (hour.endDate != null) {
                        calendar.setTime(hour.endDate);
                        int endDay = calendar.get(Calendar.DAY_OF_MONTH);
                        int endMonth = calendar.get(Calendar.MONTH);
                        datePeriodContains = monthIndex < endMonth || (monthIndex == endMonth && day <= endDay);
                    } else {
                        datePeriodContains = true;
                    }
                } else {
                    calendar.setTime(hour.startDate);
                    int startDay = calendar.get(Calendar.DAY_OF_MONTH);
                    int startMonth = calendar.get(Calendar.MONTH);
                    datePeriodContains = monthIndex > startMonth || (monthIndex == startMonth && day >= startDay);
                }

                if (dayMatches && datePeriodContains) {
                    if (hour.state == 1) {
                        openFlag = true;
                    } else if (hour.state == 0) {
                        if (hour.endHour == 0 && hour.startHour == 0 && hour.endMinute == 0 && hour.startMinute == 0) {
                            dateFlags.put(date, Boolean.FALSE);
                            return false;
                        }
                    }
                }
                if (hour.state == 1) {
                    found = true;
                }
                continue;
            }
        }

        // No opening rule exists at all, so only whole-day closures could close the POI, and none
        // matched.
        if (!found) {
            dateFlags.put(date, Boolean.TRUE);
            return true;
        }

        dateFlags.put(date, openFlag);
        return openFlag;
    }

    /**
     * Whether the POI is open during the given period of the day on the given date;
     * results are cached per date and period.
     */
    public final boolean isOpenAt(Date date, BaseDao dao, OpeningPeriod period) {
        // A missing date or period is treated as open rather than failing.
        if (period == null || date == null) {
            return true;
        }
        // Key combines exact milliseconds and period id, e.g. "86400000_2"; the same day at
        // another time of day is a separate entry.
        String cacheKey = date.getTime() + "_" + period.id;
        if (slotOpenCache.containsKey(cacheKey)) {
            return slotOpenCache.get(cacheKey);
        }

        // Same fallback as isOpenOn: with no rule for this date, the POI is open only if it has no
        // open hours at all.
        if (loadPeriods(dao, date, date).isEmpty()) {
            boolean openResult = !OperationHour.hasOpenHours(dao, poiId);
            String cacheKey2 = date.getTime() + "_" + period.id;
            slotOpenCache.put(cacheKey2, openResult);
            return openResult;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int weekday = calendar.get(Calendar.DAY_OF_WEEK);
        int monthIndex = calendar.get(Calendar.MONTH);

        boolean openFlag = false;

        // Times are compared in minutes since midnight. Period bounds are whole hours, so
        // period.startHour 12 becomes 720. A negative startHour or endHour on a rule means that
        // side is unbounded.
        for (OperationHour hour : offers) {
            if (hour.rangeType == PeriodType.ON_DATE) {
                calendar.setTime(hour.onDate);
                int day2 = calendar.get(Calendar.DAY_OF_MONTH);
                int month2 = calendar.get(Calendar.MONTH);
                // openFlag is set by any opening rule, whether or not it matches this date. The
                // final fallback returns its negation.
                if (hour.state == 1) {
                    openFlag = true;
                }
                if (day == day2 && monthIndex == month2 && day == day2 && monthIndex == month2) {
                    // A rule with both bounds negative, or all four time fields zero, covers the
                    // whole day. It decides the result outright.
                    boolean daySlot = (hour.endHour < 0 && hour.startHour < 0)
                            || (hour.endHour == 0 && hour.startHour == 0 && hour.endMinute == 0 && hour.startMinute == 0);
                    if (daySlot) {
                        if (hour.state == 0) {
                            slotOpenCache.put(cacheKey, Boolean.FALSE);
                            return false;
                        } else if (hour.state == 1) {
                            slotOpenCache.put(cacheKey, Boolean.TRUE);
                            return true;
                        }
                    } else if (hour.endHour < 0 && hour.startHour >= 0) {
                        if (hour.state == 0 && (hour.startHour * 60 + hour.startMinute) <= period.startHour * 60) {
                            slotOpenCache.put(cacheKey, Boolean.FALSE);
                            return false;
                        } else if (hour.state == 1 && (hour.startHour * 60 + hour.startMinute) <= period.endHour * 60) {
                            slotOpenCache.put(cacheKey, Boolean.TRUE);
                            return true;
                        }
                    } else if (hour.endHour >= 0 && hour.startHour < 0) {
                        if (hour.state == 0 && (hour.endHour * 60 + hour.endMinute) >= period.endHour * 60) {
                            // This result is returned without being cached, so the next call
                            // recomputes it.
                            return false;
                        } else if (hour.state == 1 && (hour.endHour * 60 + hour.endMinute) >= period.startHour * 60) {
                            slotOpenCache.put(cacheKey, Boolean.TRUE);
                            return true;
                        }
                    } else if (hour.endHour >= 0 && hour.startHour >= 0) {
                        int fromMin = hour.startHour * 60 + hour.startMinute;
                        int toMin = hour.endHour * 60 + hour.endMinute;
                        if (hour.state == 0) {
                            if (fromMin <= period.startHour * 60 && toMin >= period.endHour * 60) {
                                // The rule is clamped to one hour either side of the period. For
                                // period 12-14 the window is 660..900 minutes.
                                int fromWindow = fromMin <= (period.startHour - 1) * 60 ? (period.startHour - 1) * 60 : fromMin;
                                int toWindow = toMin >= (period.endHour + 1) * 60 ? (period.endHour + 1) * 60 : toMin;
                                // The closure must cover at least (end - start - 1) hours of the
                                // clamped window. For period 12-14 that is 60 minutes.
                                if (toWindow - fromWindow >= (period.endHour - period.startHour - 1) * 60) {
                                    slotOpenCache.put(cacheKey, Boolean.FALSE);
                                    return false;
                                }
                            }
                        } else if (hour.state == 1) {
                            // Any overlap of at least one hour inside the clamped window opens the
                            // slot. For example, period 12-14 and rule 13:30-16:00 clamp to
                            // 810..900, which is 90 minutes, so the slot is open.
                            if (fromMin <= period.endHour * 60 && toMin >= period.startHour * 60) {
                                int fromWindow = fromMin <= (period.startHour - 1) * 60 ? (period.startHour - 1) * 60 : fromMin;
                                int toWindow = toMin >= (period.endHour + 1) * 60 ? (period.endHour + 1) * 60 : toMin;
                                if (toWindow - fromWindow >= 60) {
                                    slotOpenCache.put(cacheKey, Boolean.TRUE);
                                    return true;
                                }
                            }
                        }
                    }
                }
                continue;
            } else if (hour.rangeType == PeriodType.FOR_PERIOD) {
                // Weekly rules limited to a date range: the day flag and the month/day range must
                // both match before the times are looked at. The range check has the same wrapping
                // and open-ended rules as in isOpenOn.
                if (hour.state == 1) {
                    openFlag = true;
                }

                boolean dayMatches = false;
                switch (weekday) {
                    case Calendar.SUNDAY:
                        if (hour.sunday == 1) dayMatches = true;
                        break;
                    case Calendar.MONDAY:
                        if (hour.monday == 1) dayMatches = true;
                        break;
                    case Calendar.TUESDAY:
                        if (hour.tuesday == 1) dayMatches = true;
                        break;
                    case Calendar.WEDNESDAY:
                        if (hour.wednesday == 1) dayMatches = true;
                        break;
                    case Calendar.THURSDAY:
                        if (hour.thursday == 1) dayMatches = true;
                        break;
                    case Calendar.FRIDAY:
                        if (hour.friday == 1) dayMatches = true;
                        break;
                    case Calendar.SATURDAY:
                        if (hour.saturday == 1) dayMatches = true;
                        break;
                    default:
                        dayMatches = true;
                        break;
                }

                boolean datePeriodContains = false;
                if (hour.startDate != null && hour.endDate != null) {
                    calendar.setTime(hour.startDate);
                    int startDay = calendar.get(Calendar.DAY_OF_MONTH);
                    int startMonth = calendar.get(Calendar.MONTH);
                    calendar.setTime(hour.endDate);
                    int endDay = calendar.get(Calendar.DAY_OF_MONTH);
                    int endMonth = calendar.get(Calendar.MONTH);
                    if (hour.endDate.compareTo(hour.startDate) != ComparisonResult.NSOrderedAscending.value) {
                        if ((monthIndex > startMonth || (monthIndex == startMonth && day >= startDay))
                                && (monthIndex < endMonth || (monthIndex == endMonth && day <= endDay))) {
                            datePeriodContains = true;
                        }
                        if (!datePeriodContains) {
                            datePeriodContains = date.after(hour.startDate) && date.before(hour.endDate);
                        }
                    } else if ((monthIndex < startMonth || (monthIndex == startMonth && day <= startDay))
                            || (monthIndex > endMonth || (monthIndex == endMonth && day >= endDay))) {
                        datePeriodContains = true;
                    }
                } else if (hour.startDate == null) {
                    if (hour.endDate != null) {
                        calendar.setTime(hour.endDate);
                        int endDay = calendar.get(Calendar.DAY_OF_MONTH);
                        int endMonth = calendar.get(Calendar.MONTH);
                        datePeriodContains = monthIndex < endMonth || (monthIndex == endMonth && day <= endDay);
                    } else {
                        datePeriodContains = true;
                    }
                } else {
                    calendar.setTime(hour.startDate);
                    int startDay = calendar.get(Calendar.DAY_OF_MONTH);
                    int startMonth = calendar.get(Calendar.MONTH);
                    datePeriodContains = monthIndex > startMonth || (monthIndex == startMonth && day >= startDay);
                }

                if (dayMatches && datePeriodContains) {
                    boolean daySlot = (hour.endHour < 0 && hour.startHour < 0)
                            || (hour.endHour == 0 && hour.startHour == 0 && hour.endMinute == 0 && hour.startMinute == 0);
                    if (daySlot) {
                        if (hour.state == 0) {
                            slotOpenCache.put(cacheKey, Boolean.FALSE);
                            return false;
                        } else if (hour.state == 1) {
                            slotOpenCache.put(cacheKey, Boolean.TRUE);
                            return true;
                        }
                    } else if (hour.endHour < 0 && hour.startHour >= 0) {
                        if (hour.state == 0 && (hour.startHour * 60 + hour.startMinute) <= period.startHour * 60) {
                            slotOpenCache.put(cacheKey, Boolean.FALSE);
                            return false;
                        } else if (hour.state == 1 && (hour.startHour * 60 + hour.startMinute) <= period.endHour * 60) {
                            slotOpenCache.put(cacheKey, Boolean.TRUE);
                            return true;
                        }
                    } else if (hour.endHour >= 0 && hour.startHour < 0) {
                        if (hour.state == 0 && (hour.endHour * 60 + hour.endMinute) >= period.endHour * 60) {
                            slotOpenCache.put(cacheKey, Boolean.FALSE);
                            return false;
                        } else if (hour.state == 1 && (hour.endHour * 60 + hour.endMinute) >= period.startHour * 60) {
                            slotOpenCache.put(cacheKey, Boolean.TRUE);
                            return true;
                        }
                    } else if (hour.endHour >= 0 && hour.startHour >= 0) {
                        int fromMin = hour.startHour * 60 + hour.startMinute;
                        int toMin = hour.endHour * 60 + hour.endMinute;
                        if (hour.state == 0) {
                            // Unlike the other branches, the closure's end is compared with a
                            // fixed 12:00 (720 minutes), not with the period end.
                            if (fromMin <= period.startHour * 60 && toMin >= 12 * 60) {
                                int fromWindow = fromMin <= (period.startHour - 1) * 60 ? (period.startHour - 1) * 60 : fromMin;
                                int toWindow = toMin >= (period.endHour + 1) * 60 ? (period.endHour + 1) * 60 : toMin;
                                // Here the closure must cover (end - start + 1) hours of the
                                // clamped window. For period 12-14 that is 180 minutes, so it has
                                // to run from 11:00 to 15:00 or beyond.
                                if (toWindow - fromWindow >= (period.endHour - period.startHour + 1) * 60) {
                                    slotOpenCache.put(cacheKey, Boolean.FALSE);
                                    return false;
                                }
                            }
                        } else if (hour.state == 1) {
                            if (fromMin <= period.endHour * 60 && toMin >= period.startHour * 60) {
                                int fromWindow = fromMin <= (period.startHour - 1) * 60 ? (period.startHour - 1) * 60 : fromMin;
                                int toWindow = toMin >= (period.endHour + 1) * 60 ? (period.endHour + 1) * 60 : toMin;
                                if (toWindow - fromWindow >= 60) {
                                    slotOpenCache.put(cacheKey, Boolean.TRUE);
                                    return true;
                                }
                            }
                        }
                    }
                }
                continue;
            } else if (hour.rangeType == PeriodType.ALL_YEAR) {
                boolean dayMatches = false;
                switch (weekday) {
                    case Calendar.SUNDAY:
                        if (hour.sunday == 1) dayMatches = true;
                        break;
                    case Calendar.MONDAY:
                        if (hour.monday == 1) dayMatches = true;
                        break;
                    case Calendar.TUESDAY:
                        if (hour.tuesday == 1) dayMatches = true;
                        break;
                    case Calendar.WEDNESDAY:
                        if (hour.wednesday == 1) dayMatches = true;
                        break;
                    case Calendar.THURSDAY:
                        if (hour.thursday == 1) dayMatches = true;
                        break;
                    case Calendar.FRIDAY:
                        if (hour.friday == 1) dayMatches = true;
                        break;
                    case Calendar.SATURDAY:
                        if (hour.saturday == 1) dayMatches = true;
                        break;
                    default:
                        dayMatches = true;
                        break;
                }
                // As in the other branches, any ALL_YEAR opening rule sets openFlag even when its
                // weekday does not match.
                if (hour.state == 1) {
                    openFlag = true;
                }
                if (dayMatches) {
                    boolean daySlot = (hour.endHour < 0 && hour.startHour < 0)
                            || (hour.endHour == 0 && hour.startHour == 0 && hour.endMinute == 0 && hour.startMinute == 0);
                    if (daySlot) {
                        if (hour.state == 0) {
                            // This result is returned without being cached, so the next call
                            // recomputes it.
                            return false;
                        } else if (hour.state == 1) {
                            slotOpenCache.put(cacheKey, Boolean.TRUE);
                            return true;
                        }
                    } else if (hour.endHour < 0 && hour.startHour >= 0) {
                        if (hour.state == 0 && (hour.startHour * 60 + hour.startMinute) <= period.startHour * 60) {
                            slotOpenCache.put(cacheKey, Boolean.FALSE);
                            return false;
                        } else if (hour.state == 1 && (hour.startHour * 60 + hour.startMinute) <= period.endHour * 60) {
                            slotOpenCache.put(cacheKey, Boolean.TRUE);
                            return true;
                        }
                    } else if (hour.endHour >= 0 && hour.startHour < 0) {
                        if (hour.state == 0 && (hour.endHour * 60 + hour.endMinute) >= period.endHour * 60) {
                            slotOpenCache.put(cacheKey, Boolean.FALSE);
                            return false;
                        } else if (hour.state == 1 && (hour.endHour * 60 + hour.endMinute) >= period.startHour * 60) {
                            slotOpenCache.put(cacheKey, Boolean.TRUE);
                            return true;
                        }
                    } else if (hour.endHour >= 0 && hour.startHour >= 0) {
                        int fromMin = hour.startHour * 60 + hour.startMinute;
                        int toMin = hour.endHour * 60 + hour.endMinute;
                        if (hour.state == 0) {
                            if (fromMin <= period.startHour * 60 && toMin >= period.endHour * 60) {
                                int fromWindow = fromMin <= (period.startHour - 1) * 60 ? (period.startHour - 1) * 60 : fromMin;
                                int toWindow = toMin >= (period.endHour + 1) * 60 ? (period.endHour + 1) * 60 : toMin;
                                if (toWindow - fromWindow >= (period.endHour - period.startHour + 1) * 60) {
                                    slotOpenCache.put(cacheKey, Boolean.FALSE);
                                    return false;
                                }
                            }
                        } else if (hour.state == 1) {
                            // The opening here must last until at least the period end, not merely
                            // reach the period start.
                            if (fromMin <= period.endHour * 60 && toMin >= period.endHour * 60) {
                                int fromWindow = fromMin <= (period.startHour - 1) * 60 ? (period.startHour - 1) * 60 : fromMin;
                                int toWindow = toMin >= (period.endHour + 1) * 60 ? (period.endHour + 1) * 60 : toMin;
                                if (toWindow - fromWindow >= 60) {
                                    slotOpenCache.put(cacheKey, Boolean.TRUE);
                                    return true;
                                }
                            } else if (fromMin > toMin && fromMin <= (period.startHour - 1) * 60) {
                                // opening range wraps past midnight
                                slotOpenCache.put(cacheKey, Boolean.TRUE);
                                return true;
                            }
                        }
                    }
                }
            }
        }

        // When no rule decided the slot, the POI is open only if it has no opening rules at all.
        // If it has any, an unmatched slot is closed.
        boolean notOpen = !openFlag;
        slotOpenCache.put(cacheKey, notOpen);
        return notOpen;
    }

    @Override
    public boolean equals(Object obj) {
        // Two POIs are equal if any one positive id (db, poi or share) matches, or if the localId
        // matches ignoring case. Zero or negative ids and blank localIds never count.
        if (obj instanceof Poi) {
            Poi other = (Poi) obj;
            if ((dbId > 0 && dbId == other.dbId)
                    || (poiId > 0 && poiId == other.poiId)
                    || (shareId > 0 && shareId == other.shareId)
                    || (!CommonUtils.isBlank(localId) && localId.equalsIgnoreCase(other.localId))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Only the per-date cache is emptied; entries in slotOpenCache stay until the object is
     * discarded.
     */
    public final void clearOpenCache() {
        dateFlags.clear();
    }

    /**
     * Address line plus area and municipality, joined with an HTML line break when an area is
     * present. The result is built once and reused on later calls.
     */
    public final String getSubtitle() {
        try {
            if (cachedDescription != null) {
                return cachedDescription;
            }
            // Blank area or municipality parts are left out together with their separators. If all
            // are blank, null is returned and rebuilt on the next call.
            boolean hasArea = !CommonUtils.isBlank(cityAreaName);
            boolean hasMunicipality = !CommonUtils.isBlank(municipality);
            String address = CommonUtils.isBlank(this.address) ? "" : CommonUtils.orEmpty(this.address);
            if (!CommonUtils.isBlank(address)) {
                if (hasArea && hasMunicipality) {
                    cachedDescription = address + "<br>" + cityAreaName + " - " + municipality;
                } else if (hasArea) {
                    cachedDescription = address + "<br>" + cityAreaName;
                } else if (hasMunicipality) {
                    cachedDescription = address + ", " + municipality;
                } else {
                    cachedDescription = address;
                }
            } else if (hasArea && hasMunicipality) {
                cachedDescription = cityAreaName + " - " + municipality;
            } else if (hasArea) {
                cachedDescription = cityAreaName;
            } else if (hasMunicipality) {
                cachedDescription = municipality;
            }
        } catch (Exception e) {
            // A failure caches an empty subtitle, so it is not retried.
            cachedDescription = "";
            AppUtils.logThrowable(e, false);
        }
        return cachedDescription;
    }

}
