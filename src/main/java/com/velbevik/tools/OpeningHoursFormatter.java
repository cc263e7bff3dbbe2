/*
 * Builds display text for an OperationHour, with HTML colour markup from WebHtmlHelper.
 * formatOpeningHours branches on whether the entry is open and on its range type (whole year,
 * single date, date period). It turns the seven day flags into runs of consecutive days and lone
 * days with buildDayRanges, renders them with formatDayRanges and appendDayNames, adds the date
 * span from formatDateRange and the time span from formatHours, and wraps parts in the main
 * colour. Both public entry methods store their language argument in a static field that
 * formatHours reads, so a direct formatHours call uses the language stored last, starting from
 * "es".
 */
package com.velbevik.tools;

import android.content.Context;

import ar.gob.buenosaires.baturismo.R;

import com.velbevik.mode.PeriodType;
import com.velbevik.model.OperationHour;
import com.velbevik.view.web.WebHtmlHelper;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public final class OpeningHoursFormatter {

    /**
     * Indexed Monday=0 to Sunday=6 like daysOpen; buildDayRanges stores these resource ids, and
     * later code recognises runs by comparing them with R.string.Mon, Fri, Sat and Sun.
     */
    static final int[] dayNameIds = new int[] {
            R.string.Mon,
            R.string.Tue,
            R.string.Wed,
            R.string.Thu,
            R.string.Fri,
            R.string.Sat,
            R.string.Sun
    };

    private static String language = "es";

    public static String formatOpeningHours(Context context, OperationHour oh, String language) {
        OpeningHoursFormatter.language = language;
        // Flags in Monday-to-Sunday order; buildDayRanges treats exactly 1 as open and any other
        // value as closed.
        int[] daysOpen = new int[] {
                oh.monday,
                oh.tuesday,
                oh.wednesday,
                oh.thursday,
                oh.friday,
                oh.saturday,
                oh.sunday
        };
        StringBuilder sb = new StringBuilder();
        DateFormat df = AppUtils.getDayMonthFormat(context);
        PeriodType rangeType = oh.rangeType;
        if (oh.isOpen())
        {
            if (rangeType == PeriodType.ALL_YEAR) {
                // Seven open days skip day listing and use formatDefaultHours, giving either plain
                // Open or every-day wording plus hours, preceded by a space.
                if(oh.countOpenWeekdays() == 7) // if open every days
                {
                    return sb.append(" ").append(formatDefaultHours(context, oh)).toString();
                }
                else {
                    DayRanges dayRanges = buildDayRanges(daysOpen);
                    boolean hasDays = appendDayNames(context, dayRanges, sb);
                    // No multi-day run means only lone days (or none) were listed, so the hours
                    // follow, or the coloured Open word when there are no times.
                    if (dayRanges.ranges.isEmpty()) {
                        if(hasDays) sb.append(" ");

                        String hours = formatHours(context, oh);
                        if(CommonUtils.isBlank(hours)) sb.append(wrapWithMainColor(context.getString(R.string.Open), context));
                        else sb.append(hours);
                    }
                    else {
                        if(hasDays) sb.append(", ");
                        String formatted = formatDayRanges(context, dayRanges);
                        sb.append(formatted);
                        sb.append(" ");
                        sb.append(wrapWithMainColor(formatHours(context, oh), context));
                    }
                    return sb.toString();
                }
            } else if (rangeType == PeriodType.ON_DATE) {
                // The builder starts empty here, so its length is non-zero only when formatHours
                // produced text; the date then gets a colon before the hours.
                sb.append(formatHours(context, oh));
                if(sb.length() > 0)
                    return df.format(oh.onDate) + ": " + sb.toString();
                else
                    return df.format(oh.onDate) + " " + wrapWithMainColor(context.getString(R.string.Open), context);
            } else if (rangeType == PeriodType.FOR_PERIOD) {
                // formatDateRange returns text starting with a space and, when both dates exist,
                // ending with a colon, or an empty string when neither date exists.
                sb.append(formatDateRange(context, oh, false));

                if(oh.countOpenWeekdays() == 7) {
                    return sb.append(wrapWithMainColor(" " + formatDefaultHours(context, oh), context)).toString();
                }
                else {
                    DayRanges dayRanges = buildDayRanges(daysOpen);
                    boolean hasDays = appendDayNames(context, dayRanges, sb);
                    if(hasDays) sb.append(", ");

                    String formatted = formatDayRanges(context, dayRanges);

                    if (!CommonUtils.isBlank(formatted)) {
                        sb.append(" ");
                        sb.append(wrapWithMainColor(formatted, context));
                        sb.append(" ");
                    }

                    sb.append(formatHours(context, oh));
                    return sb.toString();
                }
            }
        }
        else {
            if (rangeType == PeriodType.ALL_YEAR) {
                // In the closed branch the set day flags are listed as the days the closure
                // applies to.
                DayRanges dayRanges = buildDayRanges(daysOpen);
                String formatted = formatDayRanges(context, dayRanges);

                if (!CommonUtils.isBlank(formatted)) {
                    sb.append(wrapWithMainColor(formatted, context));
                    sb.append(" ");
                }

                String hours = formatHours(context, oh);
                if (!CommonUtils.isBlank(hours)) {
                    sb.append(hours);
                    sb.append("\n");
                }

                appendDayNames(context, dayRanges, sb);

                // Output is just the Closed word when nothing but whitespace was appended;
                // otherwise it is Closed, a colon and the coloured details.
                return sb.toString().trim().length() > 0 ? context.getString(R.string.Closed) + ": " + wrapWithMainColor(sb.toString(), context) : context.getString(R.string.Closed);
            } else if (rangeType == PeriodType.ON_DATE) {
                Calendar dateCal = Calendar.getInstance();
                dateCal.setTime(oh.onDate);
                String hoursText = formatHours(context, oh);
                if(CommonUtils.isBlank(hoursText))
                    return df.format(oh.onDate) + ": " + wrapWithMainColor(context.getString(R.string.Closed), context);
                else
                    return df.format(oh.onDate) + ": " + wrapWithMainColor(context.getString(R.string.Closed), context) + " " + hoursText;
            } else if (rangeType == PeriodType.FOR_PERIOD) {
                // No day flags set: the period and a bold Closed label, then any hours.
                if(oh.countOpenWeekdays() == 0) {
                    return sb.append(formatDateRange(context, oh, false))
                            .append(WebHtmlHelper.bold(context.getString(R.string.Closed)))
                            .append(" ")
                            .append(formatHours(context, oh)).toString();
                }
                else {
                    DayRanges dayRanges = buildDayRanges(daysOpen);
                    // With more than one run the date range ends in a line break, so the first
                    // run's Closed line starts on its own line.
                    String formatted = formatDateRange(context, oh, dayRanges.ranges.size() > 1);

                    if (!CommonUtils.isBlank(formatted)) {
                        sb.append(formatted);
                        sb.append(" ");
                    }

                    appendDayNames(context, dayRanges, sb);

                    for (int[] range : dayRanges.ranges) {
                        String fromDay = context.getString(range[0]);
                        String toDay = context.getString(range[1]);
                        // A Monday-to-Sunday run is written as plain Closed with no day names or
                        // newline; other runs become Closed plus their first and last day, each
                        // followed by a newline.
                        if (range[0] == R.string.Mon && range[1] == R.string.Sun) {
                            sb.append(wrapWithMainColor(context.getString(R.string.Closed), context));

                            continue;
                        }
                        sb.append(wrapWithMainColor(context.getString(R.string.Closed) + " " + context.getString(R.string.STRING_TIRET_STRING, fromDay, toDay), context));
                        sb.append("\n");
                    }

                    sb.append(" ");
                    sb.append(formatHours(context, oh));

                    return sb.toString();
                }
            }
        }
        return sb.toString();
    }

    public static String formatValidPeriod(Context context, OperationHour oh, String language) {
        OpeningHoursFormatter.language = language;
        if (oh.rangeType == PeriodType.FOR_PERIOD) {
            Date start = oh.startDate;
            Date end = oh.endDate;
            if (start != null && end != null) {
                DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG, AppPreferences.getCurrentLocale(context));
                return context.getString(R.string.Valid_from_STRING_to_STRING, dateFormat.format(start), dateFormat.format(end));
            }
        }

        return "";
    }

    /**
     * Appends each lone day followed by a comma and space, then removes the last two characters if
     * the second-to-last is a comma; lone days Wed and Sat yield their two names joined by a
     * comma. The check looks at the whole builder, so with no lone days a comma already
     * second-to-last is trimmed too. Returns whether any lone day was added.
     */
    private static boolean appendDayNames(Context context, DayRanges dayRanges, StringBuilder sb) {
        boolean hasDays = false;
        for(Integer i : dayRanges.singleDays) {
            sb.append(context.getString(i));
            sb.append(", ");
            if (!hasDays) {
                hasDays = true;
            }
        }
        int pos = sb.length();
        if(pos > 1 && sb.charAt(pos-2) == ',') {
            sb.deleteCharAt(pos-1);
            sb.deleteCharAt(pos-2);
        }
        return hasDays;
    }

    /**
     * Checks in order: end at midnight, start at midnight (skipped when the stored language is
     * "no"), start only, end only, otherwise a full span; the first match wins. A minute of -1
     * counts as 0 where the hour is above 0, and in the full span any minute not above 0 counts as
     * 0. Example: start 9 and 30, end 17 and -1 reach the full span and pass minutes 30 and 0 to
     * towDigitPattern.
     */
    public static String formatHours(Context context, OperationHour oh) {
        if(!oh.hasAnyTime()) return "";
        String result;

        if(oh.endsAtMidnight()) {
            result = context.getString(R.string.from_STRING_to_STRING,
                    new StringBuilder()
                            .append(context.getString(R.string.towDigitPattern, oh.startHour)).append(":")
                            .append(context.getString(R.string.towDigitPattern, oh.startHour > 0 && oh.startMinute == -1 ? 0 : oh.startMinute))
                            .toString(),
                    context.getString(R.string.midnight));
        }
        else if(oh.startsAtMidnight() && !language.equalsIgnoreCase("no")) {
            result = context.getString(R.string.from_STRING_to_STRING,
                    context.getString(R.string.midnight),
                    new StringBuilder()
                            .append(context.getString(R.string.towDigitPattern, oh.endHour)).append(":")
                            .append(context.getString(R.string.towDigitPattern, oh.endHour > 0 && oh.endMinute == -1 ? 0 : oh.endMinute))
                            .toString());
        }
        else if(oh.hasStartTimeOnly()) {
            // Startime only
            if(oh.startHour == 12 && (oh.startMinute == 0 || oh.startMinute == -1))
            {
                // A start of 12 with minute 0 or -1 is worded as from noon instead of a clock
                // time.
                result = context.getString(R.string.from__STRING_,
                        context.getString(R.string.noon));
            }
            else
            {
                result = context.getString(R.string.from__STRING_,
                        new StringBuilder()
                                .append(context.getString(R.string.towDigitPattern, oh.startHour)).append(":")
                                .append(context.getString(R.string.towDigitPattern, oh.startHour > 0 && oh.startMinute == -1 ? 0 : oh.startMinute))
                                .toString());
            }
        }
        else if(oh.hasEndTimeOnly()) {
            // Endtime only
            result = context.getString(R.string.until__STRING_,
                    new StringBuilder()
                            .append(context.getString(R.string.towDigitPattern, oh.endHour)).append(":")
                            .append(context.getString(R.string.towDigitPattern, oh.endHour > 0 && oh.endMinute == -1 ? 0 : oh.endMinute))
                            .toString());
        }
        else {
            // Toutes les heures
            result = context.getString(R.string.from_STRING_to_STRING,
                    new StringBuilder()
                            .append(context.getString(R.string.towDigitPattern, oh.startHour)).append(":")
                            .append(context.getString(R.string.towDigitPattern, oh.startMinute > 0 ? oh.startMinute : 0))
                            .toString(),
                    new StringBuilder()
                            .append(context.getString(R.string.towDigitPattern, oh.endHour)).append(":")
                            .append(context.getString(R.string.towDigitPattern, oh.endMinute > 0 ? oh.endMinute : 0))
                            .toString());
        }

        // Blank text is returned uncoloured; callers test it with isBlank to choose other wording.
        if(CommonUtils.isBlank(result))
            return result;
        else return wrapWithMainColor(result, context);
    }
    public static String wrapWithMainColor(String s, Context context) {
        // The colour int is masked to its low 24 bits, dropping alpha, and printed as six hex
        // digits, so 0xFF3366CC becomes "#3366CC".
        return WebHtmlHelper.colorize(s,  String.format("#%06X", AppUtils.getColorValue(context, R.color.mainColor) & 0xffffff));
    }

    /**
     * With both dates it gives the two dates joined and a colon, plus <br> when ln is true; with
     * one date, a from or until phrase; with neither, an empty string.
     */
    private static String formatDateRange(Context context, OperationHour oh, boolean ln) {
        Date start = oh.startDate;
        Date end = oh.endDate;
        if (start != null && end != null) {
            DateFormat df = AppUtils.getDayMonthFormat(context);
            String result = context.getString(R.string.STRING_to_STRING, df.format(start), df.format(end));
            return " " + (ln ? (result + ":<br>") : (result + ":"));
        }
        else if (start != null) {
            return " " + context.getString(R.string.from__STRING_, AppUtils.getDayMonthFormat(context).format(start));
        }
        else if (end != null) {
            return " " + context.getString(R.string.until__STRING_, AppUtils.getDayMonthFormat(context).format(end));
        }
        return "";
    }

    /**
     * Joins runs as first-last pairs separated by a comma and space, then removes the final comma.
     * A Monday-Sunday, Monday-Friday or Saturday-Sunday run is written as a single phrase and ends
     * the loop, so runs after it are not listed, while runs before it keep their trailing comma.
     */
    private static String formatDayRanges(Context context, DayRanges dayRanges) {
        final int listSize = dayRanges.ranges.size();
        final StringBuilder dayRangesStr = new StringBuilder();

        int[] range;

        for (int i = 0; i < listSize; i++) {
            range = dayRanges.ranges.get(i);

            if (range[0] == R.string.Mon && range[1] == R.string.Sun) {
                dayRangesStr.append(context.getString(R.string.every_day));
                break;
            }
            else if (range[0] == R.string.Mon && range[1] == R.string.Fri)
            {
                dayRangesStr.append(context.getString(R.string.weekdays));
                break;
            }
            else if (range[0] == R.string.Sat && range[1] == R.string.Sun)
            {
                dayRangesStr.append(context.getString(R.string.on_weekends));
                break;
            }

            if (i > 0) dayRangesStr.append(" ");
            dayRangesStr.append(context.getString(R.string.STRING_TIRET_STRING, context.getString(range[0]), context.getString(range[1])));
            dayRangesStr.append(",");
        }

        int dayRangesStrLength = dayRangesStr.length();

        if (dayRangesStrLength > 0 && dayRangesStr.charAt(dayRangesStrLength - 1) == ',') {
            dayRangesStr.deleteCharAt(dayRangesStrLength - 1);
        }

        return dayRangesStr.toString();
    }

    private static String formatDefaultHours(Context context, OperationHour oh) {
        // All-zero times, or both hours at -1, mean no set hours, so only the Open word is
        // returned.
        if((oh.endHour == 0 && oh.startHour == 0 && oh.endMinute == 0 && oh.startMinute == 0)
                || (oh.endHour == -1 && oh.startHour == -1)) {
            return context.getString(R.string.Open);
        }
        return context.getString(R.string.every_day) + " " + formatHours(context, oh);
    }

    /**
     * Scans Monday to Sunday: two or more consecutive open days become a [first, last] pair in
     * ranges, and an isolated open day goes to singleDays, both in week order. Example: Mon, Tue,
     * Wed, Fri and Sun open gives ranges [Mon, Wed] and singleDays [Fri, Sun].
     */
    private static DayRanges buildDayRanges(int[] daysOpen) {
        final DayRanges dayRanges = new DayRanges();
        int fromDayId = -1;
        int toDayId = -1;
        for (int i = 0; i < 7; i++) {
            if (daysOpen[i] == 1) {
                if (fromDayId == -1) {
                    fromDayId = dayNameIds[i];
                    // No closed day follows Sunday to end a run, so a run or lone day still open
                    // at Sunday is added here.
                    if(i == 7-1) {
                        if(fromDayId != -1 && toDayId != -1) {
                            dayRanges.ranges.add(new int[] {fromDayId, toDayId});
                        } else if(fromDayId != -1) {
                            dayRanges.singleDays.add(fromDayId);
                        }
                    }
                } else {
                    toDayId = dayNameIds[i];

                    if(i == 7-1) {
                        if(fromDayId != -1 && toDayId != -1) {
                            dayRanges.ranges.add(new int[] {fromDayId, toDayId});
                        } else if(fromDayId != -1) {
                            dayRanges.singleDays.add(fromDayId);
                        }
                    }
                }
            } else {
                // A closed day ends the current run: a from and to pair becomes a range, a lone
                // from becomes a single day, and both markers reset to -1.
                if (fromDayId != -1 && toDayId != -1) {
                    dayRanges.ranges.add(new int[] {fromDayId, toDayId});
                    fromDayId = toDayId = -1;
                } else if(fromDayId != -1) {
                    dayRanges.singleDays.add(fromDayId);
                    fromDayId = toDayId = -1;
                }
            }
        }
        return dayRanges;
    }

    /**
     * ranges holds pairs of day-name string resource ids (first and last day of a run); singleDays
     * holds ids of isolated days.
     */
    static final class DayRanges {
        final ArrayList<int[]> ranges = new ArrayList<>();
        final ArrayList<Integer> singleDays = new ArrayList<>();

        public DayRanges() { }
    }
}
