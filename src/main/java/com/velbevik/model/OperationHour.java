package com.velbevik.model;

import android.database.Cursor;

import com.velbevik.dao.BaseDao;
import com.velbevik.dao.TripDao;
import com.velbevik.mode.ComparisonResult;
import com.velbevik.mode.PeriodType;
import com.velbevik.tools.AppUtils;
import com.velbevik.tools.CommonUtils;
import com.velbevik.view.fragment.MtripBaseFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

/**
 * Plain holder of one operation-hour row; state is -1 until loaded, then 0 closed, 1 open, 2 free
 * text, and -1 in an hour or minute field means no time given.
 */
public final class OperationHour implements Comparable<Object> {

    public int state = -1;
    public int startHour = -1;
    public int endHour = -1;
    public int startMinute;
    public int endMinute;
    public int mtripId;
    /**
     * Each weekday flag is 0 or 1, so countOpenWeekdays is the number of days covered, from 0 to
     * 7.
     */
    public int monday, tuesday, wednesday, thursday, friday, sunday, saturday;
    public PeriodType rangeType;
    public Date onDate;
    public Date startDate;
    public Date endDate;
    public String freeText;

    /**
     * Orders operation-hour entries: free-text entries last, open entries before the others,
     * then by start date or on-date, and finally by the number of weekdays covered.
     *
     * @param anotherObject the other {@code OperationHour} to compare against
     * @return negative if this sorts before {@code anotherObject}, zero if equal, positive if after
     */
    @Override
    public int compareTo(Object anotherObject) {
        OperationHour one = this;
        OperationHour another = (OperationHour) anotherObject;

        // A null argument sorts after this one, and free-text entries always sort after
        // non-free-text ones.
        if (another == null || (another.isFreeText() && !one.isFreeText()))
            return -1;
        if (!another.isFreeText() && one.isFreeText())
            return 1;
        // Exactly one of the two is open: the open one sorts first. The inner return 0 cannot be
        // reached, because this block only runs when one side is open.
        if ((!another.isOpen() || !one.isOpen()) && (another.isOpen() || one.isOpen())) {
            if (another.isOpen())
                return 1;
            else if (one.isOpen())
                return -1;
            return 0;
        }

        // This start date is compared with the other entry's end date, not its start date; an
        // entry without an end date sorts before this one.
        if (one.startDate != null) {
            if (another.endDate == null)
                return 1;
            return one.startDate.compareTo(another.endDate);
        }

        if (one.onDate != null) {
            if (another.onDate == null)
                return 1;
            return one.onDate.compareTo(another.onDate);
        }

        // Neither this start date nor this on-date is set, so any dated entry on the other side
        // sorts after this one.
        if (another.endDate != null)
            return -1;
        if (another.onDate != null)
            return -1;
        // Last tie-break: fewer covered weekdays sorts first, e.g. 2 days before 5 days.
        return Integer.compare(one.countOpenWeekdays(), another.countOpenWeekdays());
    }

    public boolean isFreeText() {
        return state == 2;
    }

    public boolean isOpen() {
        return state == 1;
    }

    public int countOpenWeekdays() {
        return monday + tuesday + wednesday + thursday + friday + sunday + saturday;
    }

    /**
     * Returns whether the end time is 00:00 while a start time other than 00:00 is given
     */
    public boolean endsAtMidnight() {
        // Example: 18:00 to 00:00 is true, 00:00 to 00:00 is false, and an unset start (-1) is
        // false.
        return (this.endHour == 0 && this.endMinute == 0 && this.startHour != -1 && this.startMinute != -1) && ((this.startHour != 0) || (this.startMinute != 0));
    }

    /**
     * Returns whether the operation hours has any time other than 00:00 given
     */
    public boolean hasAnyTime() {
        // Both 0 and -1 count as no time, so only a field above zero makes this true.
        return !((this.endHour == 0 || this.endHour == -1) && (this.endMinute == 0 || this.endMinute == -1) && (this.startHour == 0 || this.startHour == -1) && (this.startMinute == 0 || this.startMinute == -1));

    }

    /**
     * Returns whether the start time is 00:00 while an end time other than 00:00 is given
     */
    public boolean startsAtMidnight() {
        return (this.startHour == 0 && this.startMinute == 0 && this.endHour != -1 && this.endMinute != -1) && (this.endHour != 0 || this.endMinute != 0);

    }

    /**
     * Returns whether the operation hours has only startTime
     */
    public boolean hasStartTimeOnly() {
        // A start of 00:00 is not counted as a start time, because an hour or minute above zero is
        // required.
        return (this.startHour > 0 || this.startMinute > 0) && (this.startHour != -1 || this.startMinute != -1) && this.endHour == -1 && this.endMinute == -1;
    }

    /**
     * Returns whether the operation hours has only EndTime
     */
    public boolean hasEndTimeOnly() {
        // The second clause tests endHour twice, so it holds whenever the first clause does.
        return (this.endHour > 0 || this.endMinute > 0) && (this.endHour != -1 || this.endHour != -1) && this.startHour == -1 && this.startMinute == -1;
    }

    /**
     * Checks the on-date, all-year and period rules of a POI to tell whether it is open at the given time.
     *
     * @param currentTime the time to check
     * @param dao         the database access
     * @param poiId       the POI ID
     * @param fragment    the calling fragment; once its activity is gone the check stops and returns true
     * @return true if the POI is open or no rule closes it, false otherwise
     */
    public static boolean isOpenAt(Date currentTime, TripDao dao, int poiId, MtripBaseFragment fragment) {
        // The same instant is passed as both range ends, so findBetween widens it to the whole
        // calendar day.
        ArrayList<OperationHour> allRawHours = findBetween(dao, poiId, currentTime, currentTime);
        // With no rules loaded the POI counts as open.
        if (allRawHours.isEmpty()) return true;
        // Walked from the most specific rule: on-date rules, then periods, then all-year ones.
        Collections.reverse(allRawHours);

        Date tripDate = currentTime;
        // This calendar is reused below to read each rule's dates, so day, weekday and month must
        // be read from it before the loop changes it.
        Calendar referenceCalendar = Calendar.getInstance();
        referenceCalendar.setTime(tripDate);
        int day = referenceCalendar.get(Calendar.DAY_OF_MONTH);
        int weekday = referenceCalendar.get(Calendar.DAY_OF_WEEK);
        int month = referenceCalendar.get(Calendar.MONTH);
        // Minutes since midnight, e.g. 14:30 gives 870; every time check below compares against
        // this value.
        int currentMinutesOfDay = referenceCalendar.get(Calendar.HOUR_OF_DAY) * 60 + referenceCalendar.get(Calendar.MINUTE);
        boolean hasOtherNonOpenEntries = false;
        for (OperationHour rule : allRawHours) {
            // Stops as soon as the screen is gone and reports open.
            if (fragment.isActivityGone()) return true;
            // Only day and month are compared, so an on-date rule matches the same day in every
            // year.
            if (rule.rangeType == PeriodType.ON_DATE) {
                referenceCalendar.setTime(rule.onDate);
                int ruleDay = referenceCalendar.get(Calendar.DATE);
                int ruleMonth = referenceCalendar.get(Calendar.MONTH);
                if (day == ruleDay && month == ruleMonth) {
                    // The first rule that matches decides the result. A rule with a state other
                    // than 0 or 1 never returns and is skipped.
                    if ((rule.endHour < 0 && rule.startHour < 0) || (rule.endHour == 0 && rule.startHour == 0 && rule.endMinute == 0 && rule.startMinute == 0)) {// No time given: the state applies to the whole day
                        if (rule.state == 0) {
                            return false;
                        }
                        if (rule.state == 1) {
                            return true;
                        }
                    } else if (rule.endHour < 0 && rule.startHour >= 0) {// Check if current time is less or greater than start time
                        // Start-only rule: it matches from the start time up to the end of the
                        // day.
                        if (rule.startHour * 60 + rule.startMinute <= currentMinutesOfDay) {
                            if (rule.state == 0) {
                                return false;
                            }
                            if (rule.state == 1) {
                                return true;
                            }
                        }
                    } else if (rule.endHour >= 0 && rule.startHour < 0) {// Check if current time is less or greater than end time
                        // End-only rule: it matches from midnight up to the end time, end
                        // included.
                        if (rule.endHour * 60 + rule.endMinute >= currentMinutesOfDay) {
                            if (rule.state == 0) {
                                return false;
                            }
                            if (rule.state == 1) {
                                return true;
                            }
                        }
                    } else if (rule.endHour >= 0 && rule.startHour >= 0) {// Check if current time is between start and end time
                        // Only the hours are compared here, so 10:30 to 10:15 is handled as a
                        // same-day range and never matches.
                        if (rule.startHour <= rule.endHour) {//include endHour
                            if (rule.startHour * 60 + rule.startMinute <= currentMinutesOfDay && currentMinutesOfDay <= rule.endHour * 60 + rule.endMinute) {
                                if (rule.state == 0) {
                                    return false;
                                }
                                if (rule.state == 1) {
                                    return true;
                                }
                            }
                        } else {
                            // start time is greater then endtime for example start time is 18:00 and end time is 08:00
                            if (rule.startHour * 60 + rule.startMinute <= currentMinutesOfDay || (currentMinutesOfDay <= rule.endHour * 60 + rule.endMinute)) {
                                if (rule.state == 0) {
                                    return false;
                                }
                                if (rule.state == 1) {
                                    return true;
                                }
                            }
                        }
                    }
                }
                // Any open rule that did not match sets this flag, so the POI is reported closed
                // when no rule decides.
                hasOtherNonOpenEntries = rule.state == 1 || hasOtherNonOpenEntries;
            } else if (rule.rangeType == PeriodType.ALL_YEAR) {
                boolean isTodayInRule;
                switch (weekday) {
                    case Calendar.MONDAY:
                        isTodayInRule = rule.monday == 1;
                        break;

                    case Calendar.TUESDAY:
                        isTodayInRule = rule.tuesday == 1;
                        break;

                    case Calendar.WEDNESDAY:
                        isTodayInRule = rule.wednesday == 1;
                        break;

                    case Calendar.THURSDAY:
                        isTodayInRule = rule.thursday == 1;
                        break;

                    case Calendar.FRIDAY:
                        isTodayInRule = rule.friday == 1;
                        break;

                    case Calendar.SATURDAY:
                        isTodayInRule = rule.saturday == 1;
                        break;

                    case Calendar.SUNDAY:
                        isTodayInRule = rule.sunday == 1;
                        break;

                    default:
                        // Cannot be reached with a standard Calendar; it would treat the rule as
                        // covering today.
                        isTodayInRule = true;
                        break;
                }
                // This flag is set whether or not today's weekday is covered.
                hasOtherNonOpenEntries = rule.state == 1 || hasOtherNonOpenEntries;
                if (isTodayInRule) {
                    if ((rule.endHour < 0 && rule.startHour < 0) || (rule.endHour == 0 && rule.startHour == 0 && rule.endMinute == 0 && rule.startMinute == 0)) {// No time given: the state applies to the whole day
                        if (rule.state == 0) {
                            return false;
                        }
                        if (rule.state == 1) {
                            return true;
                        }
                    } else if (rule.endHour < 0 && rule.startHour >= 0) {// Check if current time is less or greater than start time
                        if (rule.startHour * 60 + rule.startMinute <= currentMinutesOfDay) {
                            if (rule.state == 0) {
                                return false;
                            }
                            if (rule.state == 1) {
                                return true;
                            }
                        }
                    } else if (rule.endHour >= 0 && rule.startHour < 0) {// Check if current time is less or greater than end time
                        if (rule.endHour * 60 + rule.endMinute >= currentMinutesOfDay) {
                            if (rule.state == 0) {
                                return false;
                            }
                            if (rule.state == 1) {
                                return true;
                            }
                        }
                    } else if (rule.endHour >= 0 && rule.startHour >= 0) {// Check if current time is between start and end time
                        if (rule.startHour <= rule.endHour) {
                            if (rule.startHour * 60 + rule.startMinute <= currentMinutesOfDay && currentMinutesOfDay <= rule.endHour * 60 + rule.endMinute) {
                                if (rule.state == 0) {
                                    return false;
                                }
                                if (rule.state == 1) {
                                    return true;
                                }
                            }
                        } else {
                            // start time is greater then endtime for example start time is 18:00 and end time is 08:00
                            if (rule.startHour * 60 + rule.startMinute <= currentMinutesOfDay || (currentMinutesOfDay <= rule.endHour * 60 + rule.endMinute)) {
                                if (rule.state == 0) {
                                    return false;
                                }
                                if (rule.state == 1) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            } else if (rule.rangeType == PeriodType.FOR_PERIOD) {
                boolean isTodayInRule;
                switch (weekday) {
                    case (Calendar.MONDAY):
                        isTodayInRule = rule.monday == 1;
                        break;

                    case (Calendar.TUESDAY):
                        isTodayInRule = rule.tuesday == 1;
                        break;

                    case (Calendar.WEDNESDAY):
                        isTodayInRule = rule.wednesday == 1;
                        break;

                    case (Calendar.THURSDAY):
                        isTodayInRule = rule.thursday == 1;
                        break;

                    case (Calendar.FRIDAY):
                        isTodayInRule = rule.friday == 1;
                        break;

                    case (Calendar.SATURDAY):
                        isTodayInRule = rule.saturday == 1;
                        break;

                    case (Calendar.SUNDAY):
                        isTodayInRule = rule.sunday == 1;
                        break;

                    default:
                        isTodayInRule = true;
                }

                boolean isTodayInrange = false;
                hasOtherNonOpenEntries = rule.state == 1 || hasOtherNonOpenEntries;
                // With only one bound, the comparison uses month and day only. With neither bound,
                // every date is in range.
                if (rule.startDate == null || rule.endDate == null) {
                    if (rule.startDate == null && rule.endDate != null) {
                        referenceCalendar.setTime((rule.endDate));
                        int endDate = referenceCalendar.get(Calendar.DATE);
                        int endMonth = referenceCalendar.get(Calendar.MONTH);
                        isTodayInrange = (month < endMonth || (month == endMonth && day <= endDate));
                    } else if (rule.endDate == null && rule.startDate != null) {
                        referenceCalendar.setTime(rule.startDate);
                        int startDate = referenceCalendar.get(Calendar.DATE);
                        int startMonth = referenceCalendar.get(Calendar.MONTH);
                        isTodayInrange = (month > startMonth || (month == startMonth && day >= startDate));
                    } else {
                        isTodayInrange = true;
                    }
                } else {
                    referenceCalendar.setTime(rule.startDate);
                    int startDate = referenceCalendar.get(Calendar.DATE);
                    int startMonth = referenceCalendar.get(Calendar.MONTH);
                    referenceCalendar.setTime(rule.endDate);
                    int endDate = referenceCalendar.get(Calendar.DATE);
                    int endMonth = referenceCalendar.get(Calendar.MONTH);
                    // The full dates including the year are checked first; the month and day
                    // checks below only run when the trip date lies outside them.
                    if ((tripDate.compareTo(rule.startDate) == ComparisonResult.NSOrderedAscending.value) || (tripDate.compareTo(rule.endDate) == ComparisonResult.NSOrderedDescending.value)) {//tripDate is not in between startDate and endDate of the object
                        // Example: a period from Nov 1 to Mar 31 is treated as wrapping around the
                        // new year.
                        if (rule.endDate.compareTo(rule.startDate) == ComparisonResult.NSOrderedAscending.value) {//eg-startdate NOV 1 endDate is MAR 31
                            // In this wrap-around check, the days from the start day onward and up
                            // to the end day are counted as in range.
                            if (month > startMonth || (month == startMonth && day >= startDate) || (month < endMonth || (month == endMonth && day <= endDate))) {
                                isTodayInrange = true;
                            }
                        } else {
                            isTodayInrange = (month > startMonth || (month == startMonth && day >= startDate)) && (month < endMonth || (month == endMonth && day <= endDate));
                        }
                        if (!isTodayInrange) {//tripDate is not in between startDate and endDate of the object
                            Date rangeStartDate = rule.startDate;
                            Date rangeEndDate = rule.endDate;
                            // Last fallback uses the exact instants with both ends excluded.
                            isTodayInrange = tripDate.after(rangeStartDate) && tripDate.before(rangeEndDate);
                        }
                    } else {
                        isTodayInrange = true;
                    }
                }
                if (isTodayInRule && isTodayInrange) {
                    if ((rule.endHour < 0 && rule.startHour < 0) || (rule.endHour == 0 && rule.startHour == 0 && rule.endMinute == 0 && rule.startMinute == 0)) {// No time given: the state applies to the whole day
                        if (rule.state == 0) {
                            return false;
                        }
                        if (rule.state == 1) {
                            return true;
                        }
                    } else if (rule.endHour < 0 && rule.startHour >= 0) {// Check if current time is less or greater than start time
                        if (rule.startHour * 60 + rule.startMinute <= currentMinutesOfDay) {
                            if (rule.state == 0) {
                                return false;
                            }
                            if (rule.state == 1) {
                                return true;
                            }
                        }
                    } else if (rule.endHour >= 0 && rule.startHour < 0) {// Check if current time is less or greater than end time
                        if (rule.endHour * 60 + rule.endMinute >= currentMinutesOfDay) {
                            if (rule.state == 0) {
                                return false;
                            }
                            if (rule.state == 1) {
                                return true;
                            }
                        }
                    } else if (rule.endHour >= 0 && rule.startHour >= 0) {// Check if current time is between start and end time
                        if (rule.startHour <= rule.endHour) {//include endHour
                            if (rule.startHour * 60 + rule.startMinute <= currentMinutesOfDay && currentMinutesOfDay <= rule.endHour * 60 + rule.endMinute) {
                                if (rule.state == 0) {
                                    return false;
                                }
                                if (rule.state == 1) {
                                    return true;
                                }
                            }
                        } else {
                            // start time is greater then endtime for example start time is 18:00 and end time is 08:00
                            if (rule.startHour * 60 + rule.startMinute <= currentMinutesOfDay || (currentMinutesOfDay <= rule.endHour * 60 + rule.endMinute)) {
                                if (rule.state == 0) {
                                    return false;
                                }
                                if (rule.state == 1) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        // No rule decided the result, so the POI is closed if any open rule exists and open
        // otherwise.
        if (hasOtherNonOpenEntries) {
            return false;
        }
        return true;
    }

    /**
     * Loads operation hour entries for a POI, optionally restricted to rows relevant to a date range (including all-year, on-date, and overlapping periods).
     *
     * @param dao    the database access
     * @param poiId  the POI ID; no entries are loaded when it is not positive
     * @param before optional start of a date range to filter by
     * @param after  optional end of a date range to filter by
     * @return list of loaded operation hour entries
     */
    public static ArrayList<OperationHour> findBetween(BaseDao dao, int poiId, Date before, Date after) {
        ArrayList<OperationHour> hours = new ArrayList<>();
        // A poiId of zero or below returns an empty list without running a query.
        if (poiId <= 0) return hours;
        Cursor cursor = null;
        try {
            // Restrict to the rules relevant for the date range
            String dateRangeFilter = "";
            if (before != null && after != null) {
                // The bounds are widened to whole days, so one instant matches every row dated
                // that same day.
                long start = CommonUtils.floorToDay(before).getTime();
                long end = CommonUtils.ceilToDay(after).getTime();
                // Rows kept: all-year rows, periods that overlap the range, rows with an empty or
                // null id, and on-date rows inside the range.
                dateRangeFilter = " AND ( (ZOPERATIONHOURS.zrangetype = " + "'all_year' " + ") OR ((ZOPERATIONHOURS.zstartDate <= " + end + " AND ZOPERATIONHOURS.zendDate >= " + start + "))" + " OR ifnull( ZOPERATIONHOURS.zidmtrip , '') = '' OR (ZOPERATIONHOURS.zondate between " + start + " AND " + end + ")) ";
            }

            // Rows are sorted all_year first, then for_period, then all other range types;
            // isOpenAt walks them from the last and stops at the first rule that matches, so an
            // on-date rule wins over a period and a period over an all-year rule. Free text is
            // taken only from translations in the chosen language.
            String query = "SELECT ZOPERATIONHOURS.zidmtrip , ZOPERATIONHOURS.ZMONDAY , " + "ZOPERATIONHOURS.ZTUESDAY , ZOPERATIONHOURS.ZWEDNESDAY , " + "ZOPERATIONHOURS.ZTHURSDAY , ZOPERATIONHOURS.ZFRIDAY , " + "ZOPERATIONHOURS.ZSATURDAY , ZOPERATIONHOURS.ZSUNDAY , " + "ZOPERATIONHOURS.ZSTARTTIMEHOUR , ZOPERATIONHOURS.ZSTARTTIMEMIN , " + "ZOPERATIONHOURS.ZENDTIMEHOUR , ZOPERATIONHOURS.ZENDTIMEMIN , " + "ZOPERATIONHOURS.ZSTATE , ZOPERATIONHOURS.ZRANGETYPE , ZOPERATIONHOURS.zondate , " + "ZOPERATIONHOURS.ZENDDATE , ZOPERATIONHOURS.ZSTARTDATE , CASE WHEN ZOPERATIONHOURS.zstate='free_text' THEN OperationHourTRANSLATION.zname ELSE '' END AS H_FREE_TEXT " + " FROM ZOPERATIONHOURS " + " left join zguide on zguide.zisselected=1 " + " left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1 " + " LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE " + " or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 ) " + " left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end " + " left join ZTRANSLATION OperationHourTRANSLATION on OperationHourTRANSLATION.ZMODELTYPE='operation_hour' and OperationHourTRANSLATION.zlanguage=LANGUAGE.ZCODE and ZOPERATIONHOURS.zidmtrip=OperationHourTRANSLATION.ZMODELID " + " WHERE  ZPOI= " + poiId + dateRangeFilter + " order by CASE WHEN zrangetype = 'for_period' THEN 1 ELSE CASE WHEN zrangetype='all_year' THEN 0 ELSE 2 END END ";
            cursor = dao.rawQuery(query, null);
            while (cursor != null && cursor.moveToNext()) {
                OperationHour oh = new OperationHour();
                oh.mtripId = cursor.getInt(0);
                oh.monday = cursor.getInt(1);
                oh.tuesday = cursor.getInt(2);
                oh.wednesday = cursor.getInt(3);
                oh.thursday = cursor.getInt(4);
                oh.friday = cursor.getInt(5);
                oh.saturday = cursor.getInt(6);
                oh.sunday = cursor.getInt(7);
                // These columns go through getIntOrDefault, unlike the weekday columns.
                oh.startHour = BaseDao.getIntOrDefault(cursor, 8);
                oh.startMinute = BaseDao.getIntOrDefault(cursor, 9);
                oh.endHour = BaseDao.getIntOrDefault(cursor, 10);
                oh.endMinute = BaseDao.getIntOrDefault(cursor, 11);
                String ohstate = cursor.getString(12);
                // Any state other than open or free_text, e.g. closed, becomes 0.
                if (ohstate.equalsIgnoreCase("open")) {
                    oh.state = 1;
                } else if (ohstate.equalsIgnoreCase("free_text")) {
                    oh.state = 2;
                } else {
                    oh.state = 0x00;
                }
                oh.freeText = cursor.getString(cursor.getColumnIndex("H_FREE_TEXT"));
                String range = cursor.getString(13);
                if (range != null) oh.rangeType = PeriodType.fromLabel(range);
                // dateFromMillis may return null here, and the date field then keeps its default
                // of null.
                Date onDate = CommonUtils.dateFromMillis(cursor.getLong(14));
                if (onDate != null) oh.onDate = onDate;
                Date endDate = CommonUtils.dateFromMillis(cursor.getLong(15));
                if (endDate != null) oh.endDate = endDate;
                Date startDate = CommonUtils.dateFromMillis(cursor.getLong(16));
                if (startDate != null) oh.startDate = startDate;
                hours.add(oh);
            }
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return hours;
    }

    /**
     * Returns whether at least one operation-hour row with state {@code open} exists for the given POI.
     *
     * @param dao   the database access
     * @param poiId the POI ID
     * @return true if an open operation-hour row exists for the POI
     */
    public static boolean hasOpenHours(BaseDao dao, int poiId) {
        boolean hasOpen = false;
        if (poiId <= 0) return false;
        Cursor cursor = null;
        try {
            cursor = dao.rawQuery("SELECT  ZOPERATIONHOURS.zidmtrip  FROM  ZOPERATIONHOURS  left join zguide on zguide.zisselected=1  left join ZLANGUAGECONFITEM on ZLANGUAGECONFITEM.ZLANGUAGECONF=ZGUIDE.ZLANGUAGECONF and ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  LEFT JOIN ZLANGUAGE LANGUAGEDEFAULT ON ZLANGUAGECONFITEM.ZIDMTRIP not null and LANGUAGEDEFAULT.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  or  ZLANGUAGECONFITEM.ZLANGUAGE is null  and  LANGUAGEDEFAULT.ZIDMTRIP = (  select ZLANGUAGECONFITEM.ZLANGUAGE  from ZLANGUAGECONFITEM  where ZLANGUAGECONFITEM.ZDEFAULTLANGUAGE=1  and ZLANGUAGECONFITEM.ZLANGUAGECONF= ( select ZGUIDE.ZLANGUAGECONF  from zguide  where  zguide.zguidetype = 'app'  limit 1  )  limit 1 )  left join ZLANGUAGE LANGUAGE on case when  ( SELECT ul.ZUSERLANGUAGE FROM zlanguage ul WHERE  ul.ZUSERLANGUAGE = 1  AND ul. zcode == (  SELECT zlanguage.zcode FROM ZLANGUAGECONFITEM  LEFT JOIN ZLANGUAGE ON ZLANGUAGE.ZIDMTRIP = ZLANGUAGECONFITEM.ZLANGUAGE  WHERE ZLANGUAGECONFITEM.ZLANGUAGECONF = ZGUIDE.ZLANGUAGECONF and ul.zcode=zlanguage.zcode ) LIMIT 1  ) ==1  then LANGUAGE.ZUSERLANGUAGE =1  else LANGUAGE.zidmtrip= LANGUAGEDEFAULT.ZIDMTRIP end  left join ZTRANSLATION OperationHourTRANSLATION on OperationHourTRANSLATION.ZMODELTYPE='operation_hour' and OperationHourTRANSLATION.zlanguage=LANGUAGE.ZCODE and ZOPERATIONHOURS.zidmtrip=OperationHourTRANSLATION.ZMODELID  WHERE  ZPOI= " + poiId + " AND ZOPERATIONHOURS.zstate = 'open'  limit 1 ", null);
            // Requires the returned id to be positive; an open row with an id of 0 or below does
            // not count.
            if (cursor != null && cursor.moveToFirst() && cursor.getInt(0) > 0) {
                hasOpen = true;
            }
        } catch (Throwable e) {
            AppUtils.logThrowable(e, false);
            // Any error is logged and reported as no open hours.
            return false;
        } finally {
            AppUtils.closeCursor(cursor);
        }
        return hasOpen;
    }

}
