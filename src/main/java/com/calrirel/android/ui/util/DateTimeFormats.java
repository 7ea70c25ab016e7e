/*
 * Builds localized display strings for dates, times, date ranges, elapsed durations and
 * relative-day labels, mostly from shift offers, time-off requests and business-unit summaries.
 * Public formatters take start and end instants and a time zone from a model object. They use
 * Calendar fields to decide whether a range stays within one calendar day or covers whole days,
 * then assemble text from SimpleDateFormat output and app string resources. Patterns come from
 * private builders that read the device's date-field order and 12/24-hour setting through the
 * PmApplication context. The class has no fields, so every call rebuilds its patterns and
 * formatters from the current settings. Many formatters catch IllegalArgumentException and fall
 * back to the raw Date text.
 */
package com.calrirel.android.ui.util;

import android.content.Context;
import android.content.res.Resources;

import com.calrirel.android.PmApplication;
import com.calrirel.android.R;
import com.calrirel.android.actions.TimeOff;
import com.calrirel.android.logging.DateHelper;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.roster2.BusinessUnitSummary;
import com.calrirel.android.data.shiftoffer.ShiftOffer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateTimeFormats {

    /**
     * Picks a label from the signed gap end − start. Zero gives today. A gap of up to one day with
     * start later gives tomorrow, and a gap of up to one day with end later gives yesterday.
     * Anything else formats startMsec and inserts it into fullDate. Example: end 3 h before start
     * gives diff −10,800,000, so the result is tomorrow. A gap of exactly 24 h either way still
     * counts as the adjacent day.
     */
    public static String formatRelativeDay(final long startMsec, final long endMsec, final String yesterday,
                                           final String today, final String tomorrow, final String fullDate,
                                           final TimeZone tz) {
        String day;
        final long msecDiff = endMsec - startMsec;
        if (0L == msecDiff) {
            day = today;
        } else if (0 > msecDiff && -24 * 60 * 60 * 1000L <= msecDiff) {
            day = tomorrow;
        } else if (0 < msecDiff && 24 * 60 * 60 * 1000L >= msecDiff) {
            day = yesterday;
        } else {
            final Locale locale = Locale.getDefault();
            // The false argument reaches buildDateTimePattern as its time flag, so this pattern
            // has weekday, date and year but no time.
            final String fmtStr = DateTimeFormats.getDatePattern(false);
            final SimpleDateFormat fmt = new SimpleDateFormat(fmtStr, locale);
            // A null tz makes the date print in the device's default zone.
            fmt.setTimeZone(tz != null ? tz : TimeZone.getDefault());
            final Date date = new Date(startMsec);
            final String dateStr = fmt.format(date);
            // fullDate is used as a format string and receives the formatted date as its single
            // argument.
            day = String.format(fullDate, dateStr);
        }
        return day;
    }

    /**
     * Both end-time flags are off, so the end time is always printed plainly.
     */
    public static CharSequence formatEventDates(com.calrirel.android.shiftoffer.ShiftOffer timeOff) {
        return formatDateRange(timeOff.getStartDateTime(), timeOff.getEndDateTime(), timeOff.getTimeZone(),
                false, false);
    }

    /**
     * Same calendar day in the offer's zone gives one line, "date, start – end". Otherwise two
     * lines are written: "date  start -", then "date  end". When earlyOutClose is set, the tbd
     * string takes the place of the end.
     */
    public static String formatEntryRange(ShiftOffer srTime) {
        final StringBuilder str = new StringBuilder(3 * 10);
        final Context context = PmApplication.getInstance().getApplicationContext();
        try {
            final TimeZone tz = srTime.getTimeZone();
            final Calendar start = Calendar.getInstance(tz);
            start.setTime(srTime.shiftStart);
            final Calendar end = Calendar.getInstance(tz);
            end.setTime(srTime.shiftEnd);
            final SimpleDateFormat df = DateHelper.newDateFormat(DateTimeFormats.getDatePattern(false), tz);
            final SimpleDateFormat tf = DateHelper.newDateFormat(DateTimeFormats.getTimePattern(context), tz);

            // Year, month and day-of-month are compared in the offer's zone, so the same two
            // instants can count as one day or as two depending on tz.
            if (start.get(Calendar.YEAR) == end.get(Calendar.YEAR) &&
                    start.get(Calendar.MONTH) == end.get(Calendar.MONTH) &&
                    start.get(Calendar.DAY_OF_MONTH) == end.get(Calendar.DAY_OF_MONTH)) {
                str.append(df.format(start.getTime()));
                str.append(", ");
                str.append(tf.format(start.getTime()));
                str.append(" \u2013 ");
                // Only the end time is replaced; the start date and time are still printed.
                if (srTime.earlyOutClose) {
                    str.append(PmApplication.getInstance().getString(R.string.tbd));
                } else {
                    str.append(tf.format(end.getTime()));
                }

            } else {
                str.append(df.format(start.getTime()));
                str.append("  ");
                str.append(tf.format(start.getTime()));
                str.append(" -");
                str.append(TextUtils2.LINE_SEPARATOR);

                // On multi-day spans the tbd string stands in for both the end date and the end
                // time.
                if (srTime.earlyOutClose) {
                    str.append(PmApplication.getInstance().getString(R.string.tbd));
                }else {
                    str.append(df.format(end.getTime()));
                    str.append("  ");
                    str.append(tf.format(end.getTime()));
                }
            }

        } catch (IllegalArgumentException e) {
            // The raw start Date text is appended after whatever the try block had already
            // written.
            str.append(srTime.shiftStart);
        }

        return str.toString();
    }

    /**
     * Dates come from getStartDate/getEndDate, and both end-time flags are off.
     */
    public static String formatItemDates(TimeOff timeOff) {
        return formatDateRange(timeOff.getStartDate(), timeOff.getEndDate(), timeOff.getTimeZone(),
                false, false);
    }

    /**
     * earlyOutClose is passed as showJustEndHour with isTbd false, so an early-out shift shows its
     * end time in square brackets rather than the tbd string.
     */
    public static String formatRecordRange(com.calrirel.android.g.shiftoffer.ShiftOffer shiftoffer) {
        return formatDateRange(shiftoffer.getShiftStart(), shiftoffer.getShiftEnd(), shiftoffer.getTimeZone(),
                shiftoffer.earlyOutClose, false);
    }

    /**
     * Prints dates only, no times, both in the summary's zone and joined by an en dash. On failure
     * only the start date's toString is returned.
     */
    public static String formatStoredRange(BusinessUnitSummary recentShiftTime) {
        String str;

        try {
            final TimeZone tz = recentShiftTime.timeZone;
            final SimpleDateFormat df = DateHelper.newDateFormat(DateTimeFormats.getDatePattern(false), tz);
            str = df.format(recentShiftTime.startDate) + " \u2013 " + df.format(recentShiftTime.endDate);

        } catch (IllegalArgumentException e) {
            str = recentShiftTime.startDate.toString();
        }

        return str;
    }


    /**
     * Central range formatter. Same day: the date goes on the first line, followed by "start –
     * end", or by the all-day label when the range runs 00:00:00 to 23:59:59. Different days: two
     * lines, with dates only for full-day ranges and dates plus times otherwise. showJustEndHour
     * brackets the end time, or replaces it with the tbd string when isTbd is also set; isTbd
     * alone has no effect.
     */
    public static String formatDateRange(Date start, Date end, TimeZone timeZone, boolean showJustEndHour, boolean isTbd) {
        final StringBuilder str = new StringBuilder(3 * 10);
        final Context context = PmApplication.getInstance().getApplicationContext();
        try {
            final Calendar startCal = Calendar.getInstance(timeZone);
            startCal.setTime(start);
            final Calendar endCal = Calendar.getInstance(timeZone);
            endCal.setTime(end);

            final SimpleDateFormat fmt = DateHelper.newDateFormat(DateTimeFormats.getDatePattern(false), timeZone);

            if (startCal.get(Calendar.YEAR) == endCal.get(Calendar.YEAR) &&
                    startCal.get(Calendar.MONTH) == endCal.get(Calendar.MONTH) &&
                    startCal.get(Calendar.DAY_OF_MONTH) == endCal.get(Calendar.DAY_OF_MONTH)) {
                // Same day

                str.append(fmt.format(startCal.getTime()));
                // The separator keeps the date on its own line above the time span or all-day
                // label.
                str.append(TextUtils2.LINE_SEPARATOR);
                // Only clock fields are checked, so a same-day range from exactly midnight to
                // 23:59:59 becomes the all-day label.
                if (!isFullDayRange(startCal, endCal)) {
                    // Display start and end time
                    final SimpleDateFormat tmFmt = DateHelper.newDateFormat(DateTimeFormats.getTimePattern(context),
                            timeZone);
                    str.append(tmFmt.format(startCal.getTime()));
                    str.append(" \u2013 ");

                    if (showJustEndHour) {
                        if (isTbd) {
                            str.append(PmApplication.getInstance().getResources().getString(R.string.tbd));
                        } else {
                            str.append('[');
                            str.append(tmFmt.format(endCal.getTime()));
                            str.append(']');
                        }
                    } else {
                        str.append(tmFmt.format(endCal.getTime()));
                    }

                } else {
                    // All day time off
                    str.append(PmApplication.getInstance().getResources().getString(R.string.time_off_all_day));
                }

            } else {
                // Two different days

                if (isFullDayRange(startCal, endCal)) {
                    // No need for times; July 4 - July 5
                    str.append(fmt.format(startCal.getTime()));
                    // The full-day layout ends the first line with a plain hyphen, while the timed
                    // layout below uses an en dash.
                    str.append(" -");
                    str.append(TextUtils2.LINE_SEPARATOR);
                    str.append(fmt.format(endCal.getTime()));

                } else {
                    // Times must be shown; July 4 19:00 - July 6 9:00
                    str.append(fmt.format(startCal.getTime()));
                    str.append("  ");
                    final SimpleDateFormat tmFmt = DateHelper.newDateFormat(DateTimeFormats.getTimePattern(context),
                            timeZone);
                    str.append(tmFmt.format(startCal.getTime()));
                    // The dash ends the first line, so the end date and time always start the
                    // second line.
                    str.append(" \u2013");
                    str.append(TextUtils2.LINE_SEPARATOR);
                    str.append(fmt.format(endCal.getTime()));
                    str.append("  ");
                    if (showJustEndHour) {
                        if (isTbd) {
                            str.append(PmApplication.getInstance().getResources().getString(R.string.tbd));
                        } else {
                            str.append('[');
                            str.append(tmFmt.format(endCal.getTime()));
                            str.append(']');
                        }
                    } else {
                        str.append(tmFmt.format(endCal.getTime()));
                    }
                }
            }

        } catch (IllegalArgumentException e) {
            // The fallback writes both raw Date values on two lines, after anything appended
            // before the exception.
            str.append(start);
            str.append(" \u2013");
            str.append(TextUtils2.LINE_SEPARATOR);
            str.append(end);
        }

        return str.toString();
    }

    /**
     * Prints start and end dates without times. Dates on the same calendar day collapse to one
     * date; otherwise date_span_format is used.
     */
    public static String formatItemDaySpan(TimeOff timeOff) {
        return formatDateSpanSimple(timeOff.getStartDate(), timeOff.getEndDate(), timeOff.getTimeZone(),
                false);
    }

    // kind 0: submitted date, 1: manager response date, 2: start and end dates
    public static String formatEventSpanByKind(com.calrirel.android.shiftoffer.ShiftOffer srTime, int kind) {
        // Every kind passes isSameDay true, so only the first date is printed; kind 2 shows the
        // start date and never the end. Any kind other than 0, 1 or 2 returns null.
        String str;
        switch (kind) {
            case 0:
                str = formatDateSpanSimple(srTime.getSubmittedDateTime(), srTime.getSubmittedDateTime(),
                        srTime.getTimeZone(), true);
                break;
            case 1:
                str = formatDateSpanSimple(srTime.getManagerResponseDateTime(), srTime.getManagerResponseDateTime(),
                        srTime.getTimeZone(), true);
                break;
            case 2:
                str = formatDateSpanSimple(srTime.getStartDateTime(), srTime.getEndDateTime(), srTime.getTimeZone(),
                        true);
                break;
            default:
                str = null;
                break;
        }
        return str;
    }

    /**
     * isSameDay true skips the calendar comparison and prints only the start date. Otherwise start
     * and end are compared in timeZone, and differing days are passed to date_span_format as two
     * arguments in start, end order.
     */
    private static String formatDateSpanSimple(Date start, Date end, TimeZone timeZone, boolean isSameDay) {
        final StringBuilder str = new StringBuilder(3 * 10);

        try {
            final Calendar startCal = Calendar.getInstance(timeZone);
            startCal.setTime(start);
            final Calendar endCal = Calendar.getInstance(timeZone);
            endCal.setTime(end);
            final SimpleDateFormat fmt = DateHelper.newDateFormat(DateTimeFormats.getDatePattern(false), timeZone);
            if (isSameDay || (startCal.get(Calendar.YEAR) == endCal.get(Calendar.YEAR) &&
                    startCal.get(Calendar.MONTH) == endCal.get(Calendar.MONTH) &&
                    startCal.get(Calendar.DAY_OF_MONTH) == endCal.get(Calendar.DAY_OF_MONTH))) {
                final String startDate = fmt.format(startCal.getTime());
                str.append(startDate);
            } else {
                final String startDate = fmt.format(startCal.getTime());
                final String endDate = fmt.format(endCal.getTime());

                str.append(String.format(PmApplication.getInstance().getResources().getString(R.string.date_span_format),
                        startDate, endDate));
            }

        } catch (IllegalArgumentException e) {
            // The fallback passes the raw toString of both dates to date_time_span_simple_format.
            str.append(String.format(PmApplication.getInstance().getResources().getString(R.string.date_time_span_simple_format),
                    start.toString(), end.toString()));
        }

        return str.toString();
    }

    /**
     * Times only, no dates. Same day gives the all-day label or time_span_format with the two
     * times. Different full days give just the day count. Otherwise each end is shown as weekday
     * plus time, for example "Mon, 9:00 AM" and "Wed, 5:00 PM", inside
     * date_time_span_simple_format.
     */
    public static CharSequence formatItemTimeRange(TimeOff timeOff) {
        final StringBuilder str = new StringBuilder(3 * 10);
        final Context context = PmApplication.getInstance().getApplicationContext();

        try {
            final TimeZone tz = timeOff.getTimeZone();
            final Calendar start = Calendar.getInstance(tz);
            start.setTime(timeOff.getStartDate());
            final Calendar end = Calendar.getInstance(tz);
            end.setTime(timeOff.getEndDate());

            if (start.get(Calendar.YEAR) == end.get(Calendar.YEAR) &&
                    start.get(Calendar.MONTH) == end.get(Calendar.MONTH) &&
                    start.get(Calendar.DAY_OF_MONTH) == end.get(Calendar.DAY_OF_MONTH)) {
                // Time off on the same day
                if (isFullDayRange(start, end)) {
                    str.append(context.getString(R.string.time_off_all_day));

                } else {
                    final SimpleDateFormat fmt = DateHelper.newDateFormat(DateTimeFormats.getTimePattern(context),
                            tz);
                    final String startTime = fmt.format(start.getTime());
                    final String endTime = fmt.format(end.getTime());

                    str.append(String.format(context.getString(R.string.time_span_format), startTime, endTime));
                }

            } else {
                if (isFullDayRange(start, end)) {
                    // Only the number is appended, with no unit text around it.
                    final String days = String.valueOf(DateHelper.daysBetween(start.getTime(), end.getTime(), tz));
                    str.append(days);
                } else {
                    // getSpanTimePattern holds no month or day, so multi-day timed spans show only
                    // weekday and time.
                    final SimpleDateFormat fmt = DateHelper.newDateFormat(DateTimeFormats.getSpanTimePattern(), tz);
                    final String startDate = fmt.format(start.getTime());
                    final String endDate = fmt.format(end.getTime());

                    str.append(String.format(context.getString(R.string.date_time_span_simple_format), startDate,
                            endDate));
                }
            }

        } catch (IllegalArgumentException e) {
            str.append(String.format(context.getString(R.string.date_time_span_simple_format),
                    timeOff.getStartDate().toString(),
                    timeOff.getEndDate().toString()));
        }

        return str.toString();
    }

    /**
     * Spans under 24 h return "". Otherwise the year, month and day fields are subtracted in tz,
     * which falls back to the device zone when null. A negative month count borrows 12 months, and
     * a negative day count borrows a 30-day month. The result is then rounded into phrases: 25 or
     * more leftover days count as almost the next month, and 11 months count as almost the next
     * year.
     */
    public static String formatDurationBetween(Date start, Date end, TimeZone tz) {
        final long startMilli = start.getTime();
        final long endMilli = end.getTime();
        // 24*60*60*1000 is 86,400,000, which fits in int; the subtraction itself is done in long.
        if ((endMilli - startMilli) < (24 * 60 * 60 * 1000)) {
            // Ignore times less than one day
            return "";
        }

        final Resources resources = PmApplication.getInstance().getResources();
        final Calendar cal = Calendar.getInstance(tz != null ? tz : TimeZone.getDefault());
        cal.setTime(start);
        int startYear = cal.get(Calendar.YEAR);
        int startMonth = cal.get(Calendar.MONTH);
        int startDay = cal.get(Calendar.DAY_OF_MONTH);
        cal.setTime(end);
        int endYear = cal.get(Calendar.YEAR);
        int endMonth = cal.get(Calendar.MONTH);
        int endDay = cal.get(Calendar.DAY_OF_MONTH);
        int durationYears = endYear - startYear;
        int durationMonths = endMonth - startMonth;
        // Example: Nov 2020 to Feb 2021 gives years 1, months −9, which becomes years 0, months 3.
        if (durationMonths < 0) {
            durationYears--;
            durationMonths += 12;
        }
        int durationDays = endDay - startDay;
        // When months are already 0, the borrow takes a year instead and sets months to 11.
        // Example: Jan 20 2020 to Jan 5 2021 gives years 1, months 0, days −15. That becomes days
        // 15, months 11, years 0, which reads as almost 1 year.
        if (durationDays < 0) {
            durationDays += 30;
            if (0 < durationMonths) {
                durationMonths--;
            } else {
                durationMonths = 11;
                durationYears--;
            }
        }
        String duration;
        // Example: Jan 20 2020 to Mar 5 2021 gives years 1, months 2, days −15. That becomes days
        // 15 and months 1; since 15 < 25, the text is over_years_and_months with 1 year and 1
        // month.
        if (0 < durationYears) {
            if (0 == durationMonths && 0 == durationDays) {
                duration = resources.getQuantityString(R.plurals.years, durationYears, durationYears);

            } else if (0 == durationMonths) {
                duration = resources.getQuantityString(R.plurals.over_years, durationYears, durationYears);

            } else if (11 <= durationMonths) {
                // Eleven months on top of whole years rounds up to almost the next year, whatever
                // the leftover days.
                duration = resources.getQuantityString(R.plurals.almost_years, durationYears + 1, durationYears + 1);

            } else if (25 <= durationDays) {
                // 25 or more leftover days raise the month count by one inside the "almost"
                // phrase.
                duration = resources.getString(R.string.almost_years_and_months,
                        resources.getQuantityString(R.plurals.years, durationYears, durationYears),
                        resources.getQuantityString(R.plurals.months, durationMonths + 1, durationMonths + 1));

            } else {
                duration = resources.getString(R.string.over_years_and_months,
                        resources.getQuantityString(R.plurals.years, durationYears, durationYears),
                        resources.getQuantityString(R.plurals.months, durationMonths, durationMonths));
            }

        } else if (0 < durationMonths) {
            if (11 <= durationMonths) {
                // With no whole years, 11 months reads as almost 1 year.
                duration = resources.getQuantityString(R.plurals.almost_years, 1, 1);

            } else if (25 <= durationDays) {
                duration = resources.getQuantityString(R.plurals.almost_months, durationMonths + 1, durationMonths + 1);

            } else {
                duration = resources.getQuantityString(R.plurals.over_months, durationMonths, durationMonths);
            }

        } else {
            // Example: Jan 20 to Feb 5 of one year gives months 1, days −15, which becomes 15 days
            // and months 0, so the plain day count "15 days" is used.
            if (25 <= durationDays) {
                duration = resources.getQuantityString(R.plurals.almost_months, 1, 1);
            } else {
                duration = resources.getQuantityString(R.plurals.days, durationDays, durationDays);
            }
        }

        return duration;
    }

    /**
     * True when start is at 00:00:00 and end at 23:59:59, each in its own calendar's zone.
     * Milliseconds and the dates themselves are not checked, so Jul 4 00:00:00 to Jul 6 23:59:59
     * is also a full-day range.
     */
    private static boolean isFullDayRange(Calendar startTime, Calendar endTime) {
        return (startTime.get(Calendar.HOUR_OF_DAY) == 0 &&
                startTime.get(Calendar.MINUTE) == 0 &&
                startTime.get(Calendar.SECOND) == 0 &&
                endTime.get(Calendar.HOUR_OF_DAY) == 23 &&
                endTime.get(Calendar.MINUTE) == 59 &&
                endTime.get(Calendar.SECOND) == 59);
    }

    public static String formatCalendarDate(Calendar c, String yearHint, String monthHint, String dayHint) {
        // The hints are used as literal pattern pieces in the device's field order, with a comma
        // after a middle day field, and are formatted in the calendar's own zone.
        final String fmtStr = DateTimeFormats.buildDatePattern(yearHint, monthHint, dayHint, true);
        final SimpleDateFormat df = DateHelper.newDateFormat(fmtStr, c.getTimeZone());
        return df.format(c.getTime());
    }

    // Weekday and date without the year; time and time zone are optional.
    public static String formatDateWithTime(Date date, TimeZone tz, boolean shortFmt, boolean showLocalTime) {
        // shortFmt lands in the time slot, the year is always off, and showLocalTime controls the
        // trailing zone field.
        return formatDateWithOptions(date, tz, shortFmt, false, showLocalTime);
    }

    // Weekday and date; time, year and time zone are optional.
    public static String formatDateWithOptions(Date date, TimeZone tz, boolean shortFmt, boolean alwaysShowTime,
                                               boolean showTimeZone) {
        // true adds the weekday; shortFmt, alwaysShowTime and showTimeZone pass straight through.
        return formatDateWithPattern(date, tz, true, shortFmt, alwaysShowTime, showTimeZone);
    }

    // Builds the pattern from the given flags and formats the date in the given time zone.
    public static String formatDateWithPattern(Date date, TimeZone tz, boolean includeWeekdayYear,
                                               boolean shortFmt, boolean displayTime, boolean showTimeZone) {
        String fmtStr;
        SimpleDateFormat df;
        // Arguments map by position onto buildDateTimePattern(includeDay, includeTime,
        // includeYear, includeTimeZone), so shortFmt controls the time field and displayTime
        // controls the year.
        fmtStr = buildDateTimePattern(includeWeekdayYear, shortFmt, displayTime, showTimeZone);
        df = DateHelper.newDateFormat(fmtStr, tz);
        return df.format(date);
    }

    public static CharSequence formatDateFromParts(int year, int month, int day, String yearHint,
                                                   String monthHint, String dayHint) {
        final Calendar c = Calendar.getInstance();
        // month is 1-based here and is shifted to Calendar's 0-based month; the date is set at
        // midnight in the device zone.
        c.set(year, month - 1, day, 0, 0, 0);
        return DateTimeFormats.formatCalendarDate(c, yearHint, monthHint, dayHint);
    }

    public static CharSequence formatDateWithOrder(Date date, String yearHint, String monthHint, String dayHint) {
        // Calendar.getInstance uses the device zone, so the date prints in that zone.
        final Calendar c = Calendar.getInstance();
        c.setTime(date);
        final String fmtStr = DateTimeFormats.buildDatePattern(yearHint, monthHint, dayHint, true);
        final SimpleDateFormat df = DateHelper.newDateFormat(fmtStr, c.getTimeZone());
        return df.format(c.getTime());
    }

    public static String formatMonthDay(int month, int day, String monthHint, String dayHint) {
        final Calendar c = Calendar.getInstance();
        // 2004 is a leap year, so month 2 day 29 stays February 29 instead of rolling into March.
        // The year is never printed because yearHint is null.
        c.set(2004, month - 1, day, 0, 0, 0);
        final String fmtStr = DateTimeFormats.buildDatePattern(null, monthHint, dayHint, false);
        final SimpleDateFormat df = DateHelper.newDateFormat(fmtStr, c.getTimeZone());
        return df.format(c.getTime());
    }

    public static String formatDateShort(Date date, TimeZone tz, boolean displayTime) {
        // The first flag is always true here, so the time is always appended and displayTime only
        // adds the zone. The pattern starts with a space, for example " MMM d,   h:mm aa" for
        // month-day-year order on a 12-hour device.
        final String fmtStr = DateTimeFormats.buildShortPattern(true, displayTime);
        final SimpleDateFormat df = DateHelper.newDateFormat(fmtStr, tz);
        return df.format(date);
    }

    public static String formatDateWithOffset(Date date, TimeZone tz, int offset) {
        // offset ≤ 0 gives a single date with year. offset > 0 gives a date_span_format range
        // whose two dates omit the year. Neither form shows a time.
        final String fmt = DateTimeFormats.buildDateTimePattern(true, false, offset <= 0, false);
        final SimpleDateFormat df = DateHelper.newDateFormat(fmt, tz);
        if (0 < offset) {
            // The end date is computed with a device-zone Calendar but printed in tz. Example:
            // offset 2 on Mon, Jul 4 gives Wed, Jul 6.
            final Calendar c = Calendar.getInstance();
            c.setTime(date);
            c.add(Calendar.DATE, offset);
            final Date endDate = c.getTime();

            return String.format(PmApplication.getInstance().getResources().getString(R.string.date_span_format),
                    df.format(date), df.format(endDate));
        } else {
            return df.format(date);
        }
    }

    public static String formatTime(final Date date, final TimeZone timeZone) {
        final Context context = PmApplication.getInstance().getApplicationContext();
        final String fmtStr = DateTimeFormats.getTimePattern(context);
        final SimpleDateFormat df = DateHelper.newDateFormat(fmtStr, timeZone);
        return df.format(date);
    }

    /**
     * Prints times only. brackets with tbd shows the tbd string instead of the end; brackets alone
     * wraps the end time in []; without brackets the span is plain and tbd is ignored.
     */
    public static String formatDateRangeShort(final Date start, final Date end,
                                              final TimeZone timeZone, boolean brackets, boolean tbd) {
        final Context context = PmApplication.getInstance().getApplicationContext();
        final String fmtStr = DateTimeFormats.getTimePattern(context);
        final SimpleDateFormat df = DateHelper.newDateFormat(fmtStr, timeZone);
        if (brackets) {
            if (tbd) {
                return df.format(start) + " \u2013 " + PmApplication.getInstance().getResources().getString(R.string.tbd);
            } else {

                return df.format(start) + " \u2013 [" + df.format(end) + "]";
            }
        } else {
            return df.format(start) + " \u2013 " + df.format(end);
        }
    }

    public static String formatMonthYear(final Calendar date) {
        // Uses the full month name and a four-digit year in the default locale. The formatter
        // keeps the device default zone, not the calendar's zone.
        final SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
        return sdf.format(date.getTime());
    }


    /**
     * Reads the device's default SimpleDateFormat pattern and returns its first non-word
     * character, for example '/' for a pattern like M/d/yy h:mm a, or '/' when there is none.
     * Because [^\w] also matches spaces, a pattern whose first separator is a space yields ' '.
     */
    private static char getDateSeparator() {
        DateFormat.getDateInstance();
        final String fmt = new SimpleDateFormat().toPattern();
        final Pattern p = Pattern.compile("[^\\w]");
        final Matcher m = p.matcher(fmt);

        if (m.find()) {
            return m.group(0).charAt(0);
        } else {
            return '/';
        }
    }

    /**
     * Joins the hint strings in the device's date-field order with single spaces. A null hint adds
     * nothing, but the space before it is still written. A comma follows the day only when day is
     * the middle field and comma is true. Example: order M,d,y with "MMMM", "d", "yyyy" gives
     * "MMMM d, yyyy".
     */
    private static String buildDatePattern(String yearHint, String monthHint, String dayHint, boolean comma) {
        final StringBuilder str = new StringBuilder("");
        final Context context = PmApplication.getInstance().getApplicationContext();

        try {
            final char[] dateFmt = android.text.format.DateFormat.getDateFormatOrder(context);

            // An order array without exactly three fields falls back to a fixed pattern that
            // ignores the hints.
            if (dateFmt.length == 3) {
                boolean isFirst = true;
                for (int i = 0; i < dateFmt.length; ++i) {
                    if (isFirst) {
                        isFirst = false;
                    } else {
                        str.append(' ');
                    }
                    if (dateFmt[i] == 'y') {
                        if (yearHint != null) {
                            str.append(yearHint);
                        }

                    } else if (dateFmt[i] == 'M') {
                        if (monthHint != null) {
                            str.append(monthHint);
                        }

                    } else {
                        if (dayHint != null) {
                            str.append(dayHint);
                        }
                        // Add comma after the middle of the date pattern
                        if (i == 1 && comma) {
                            str.append(',');
                        }
                    }
                }

            } else {
                str.append("MMMM d, yyyy");
            }
        } catch (IllegalArgumentException e) {
            str.append("MMMM d, yyyy");
        }

        return str.toString();
    }

    /**
     * The flag reaches buildDateTimePattern as includeTime, so true appends the time. The weekday
     * and year are always included, and the zone never is.
     */
    public static String getDatePattern(boolean includeYear) {
        return DateTimeFormats.buildDateTimePattern(true, includeYear, true, false);
    }

    private static String buildDateTimePattern(boolean includeDay, boolean includeTime, boolean includeYear,
                                               boolean includeTimeZone) {
        // Builds "E, " optionally, then yyyy, MMM and d in device order joined by spaces. The year
        // appears only with includeYear, and a comma follows the day only when the day is the
        // middle field and the year is shown. Example: order d,M,y without year gives "E, d MMM";
        // order M,d,y with year gives "E, MMM d, yyyy".
        final StringBuilder str = new StringBuilder(3 * 10);
        if (includeDay) {
            str.append("E, ");
        }
        final Context context = PmApplication.getInstance().getApplicationContext();

        boolean first = true;
        try {
            final char[] dateFmt = android.text.format.DateFormat.getDateFormatOrder(context);

            if (dateFmt.length == 3) {
                for (int i = 0; i < dateFmt.length; ++i) {
                    if (dateFmt[i] == 'y') {
                        // Year field
                        if (includeYear) {
                            if (first) {
                                first = false;
                            } else {
                                str.append(' ');
                            }
                            // %c repeats the device's field letter, giving yyyy here, MMM for the
                            // month and a single d for the day.
                            str.append(String.format("%c%c%c%c", dateFmt[i], dateFmt[i], dateFmt[i], dateFmt[i]));
                        }
                        // Month field
                    } else if (dateFmt[i] == 'M') {
                        if (first) {
                            first = false;
                        } else {
                            str.append(' ');
                        }
                        str.append(String.format("%c%c%c", dateFmt[i], dateFmt[i], dateFmt[i]));

                        // Day field
                    } else {
                        if (first) {
                            first = false;
                        } else {
                            str.append(' ');
                        }

                        str.append(String.format("%c", dateFmt[i]));
                        // Add comma after the middle of the date pattern
                        if (i == 1 && includeYear) {
                            str.append(',');
                        }
                    }
                }

            } else {
                // The fixed fallback always contains the year, whatever includeYear says.
                str.append("MMM d, yyyy");
            }
        } catch (IllegalArgumentException e) {
            // first is already false if a field was written before the exception, so the fallback
            // is then separated by a space.
            if (!first) {
                str.append(' ');
            }
            str.append("MMM d, yyyy");
            first = false;
        }

        if (includeTime) {
            // Time field
            str.append(context.getString(R.string.date_time_divider));
            str.append(DateTimeFormats.getTimePattern(context));
            // Time zone field
            if (!first) {
                str.append(' ');
            }
            if (includeTimeZone) {
                str.append('z');
            }
        }

        return str.toString();
    }


    /**
     * Month and day only, each prefixed by a space. A comma follows a middle day field
     * unconditionally. displayYear appends three spaces and the time pattern, and only then does
     * displayTime add " z".
     */
    private static String buildShortPattern(boolean displayYear, boolean displayTime) {
        final StringBuilder str = new StringBuilder("");
        final Context context = PmApplication.getInstance().getApplicationContext();

        try {
            final char[] dateFmt = android.text.format.DateFormat.getDateFormatOrder(context);

            if (dateFmt.length == 3) {
                for (int i = 0; i < dateFmt.length; ++i) {
                    if (dateFmt[i] == 'y') {
                        // The year is skipped, but its position still counts for the middle-field
                        // comma test.
                        continue;

                    } else if (dateFmt[i] == 'M') {
                        str.append(String.format(" %c%c%c", dateFmt[i], dateFmt[i], dateFmt[i]));

                    } else {
                        str.append(String.format(" %c", dateFmt[i]));
                        // Add comma after the middle of the date pattern
                        if (i == 1) {
                            str.append(',');
                        }
                    }
                }

            } else {
                str.append(" MMM d");
            }
        } catch (IllegalArgumentException e) {
            str.append(" MMM d");
        }

        if (displayYear) {
            str.append("   ");
            str.append(DateTimeFormats.getTimePattern(context));
            if (displayTime) {
                str.append(" z");
            }
        }

        return str.toString();
    }


    /**
     * Builds a numeric pattern: "E, " followed by d, M and yyyy in device order, joined by the
     * separator from getDateSeparator. Example: order d,M,y with separator '.' gives "E,
     * d.M.yyyy". The fallback is month-day-year with the device separator.
     */
    public static String getEventPattern() {
        final StringBuilder str = new StringBuilder("E, ");
        final Context context = PmApplication.getInstance().getApplicationContext();
        final char separator = DateTimeFormats.getDateSeparator();

        try {
            final char[] dateFmt = android.text.format.DateFormat.getDateFormatOrder(context);

            if (dateFmt.length == 3) {
                for (int i = 0; i < dateFmt.length; ++i) {
                    if (dateFmt[i] == 'y') {
                        str.append(new char[]{dateFmt[i], dateFmt[i], dateFmt[i], dateFmt[i]});

                    } else if (dateFmt[i] == 'M') {
                        str.append('M');

                    } else if (dateFmt[i] == 'd') {
                        str.append('d');
                    }

                    // A separator follows positions 0 and 1, so three fields get exactly two
                    // separators even if a field character matches none of the cases.
                    if (i <= 1) {
                        str.append(separator);
                    }
                }

            } else {
                str.append(new char[]{'M', separator, 'd', separator, 'y', 'y', 'y', 'y'});
            }
        } catch (IllegalArgumentException e) {
            str.append(new char[]{'M', separator, 'd', separator, 'y', 'y', 'y', 'y'});
        }

        return str.toString();
    }

    /**
     * Gives "H:mm" when the device uses 24-hour time and "h:mm aa" otherwise, for example 13:05
     * versus 1:05 PM.
     */
    public static String getTimePattern(final Context context) {
        final StringBuilder fmtStrBuilder = new StringBuilder("");
        final boolean is24Hour = android.text.format.DateFormat.is24HourFormat(context);

        if (is24Hour) {
            // Support for 24-hour format time fields.
            fmtStrBuilder.append("H");
        } else {
            // Support for 12-hour format time fields.
            fmtStrBuilder.append("h");
        }

        // Time separator
        fmtStrBuilder.append(':');
        fmtStrBuilder.append("mm");

        if (!is24Hour) {
            fmtStrBuilder.append(" aa");
        }

        return fmtStrBuilder.toString();    // h:mm aa
    }


    /**
     * Weekday plus time with no date; formatItemTimeRange uses it for multi-day timed spans.
     */
    private static String getSpanTimePattern() {
        final StringBuilder str = new StringBuilder("");
        str.append("E, ");

        final Context context = PmApplication.getInstance().getApplicationContext();
        str.append(DateTimeFormats.getTimePattern(context));
        return str.toString();
    }

    public static boolean isSpanish() {
        // Checks only the language code, so any country variant of Spanish matches.
        return Locale.getDefault().getLanguage().equals("es");
    }

    /**
     * With useRelativeTime set and a date less than a day in the past, the result is whole hours,
     * whole minutes, or just_happened under one minute. A future date gives "" however far ahead
     * it is, because a negative difference is always below a day. Otherwise the full date with
     * time is formatted in the default locale.
     */
    public static String formatRelativeTime(Date date, Resources resources, boolean useRelativeTime, TimeZone tz) {
        String dateStr;
        final long relativeTime = System.currentTimeMillis() - date.getTime();
        if (24 * 60 * 60 * 1000 > relativeTime && useRelativeTime) {
            // "2 hours ago"
            if (60 * 60 * 1000 <= relativeTime) {
                // Example: 150 minutes ago is 9,000,000 ms / 3,600,000, which floors to 2 hours.
                final int hours = (int) (relativeTime / (60 * 60 * 1000));
                return resources.getQuantityString(R.plurals.hours_template, hours, hours);

            } else if (0 <= relativeTime) {
                final int minutes = (int) (relativeTime / (60 * 1000));

                if (minutes == 0) {
                    // Unlike the other relative cases, this one is stored in dateStr and returned
                    // at the end.
                    dateStr = resources.getString(R.string.just_happened);
                } else {
                    return resources.getQuantityString(R.plurals.minutes_template, minutes, minutes);
                }
            } else {
                return "";
            }
        } else {
            try {
                final Locale locale = Locale.getDefault();
                // The true argument reaches the time flag, so this pattern includes the time.
                final String fmtStr = DateTimeFormats.getDatePattern(true);
                final SimpleDateFormat fmt = new SimpleDateFormat(fmtStr, locale);

                if (null != tz) {
                    // If the time zone is not in effect then use the system time zone
                    fmt.setTimeZone(tz);
                }
                dateStr = fmt.format(date);
            } catch (IllegalArgumentException e) {
                // If the pattern is rejected, the raw Date text is returned instead.
                dateStr = date.toString();
            }
        }

        return dateStr;
    }

    // kind 0: submitted date, 2: start and end dates
    public static String formatRecordSpanByKind(final com.calrirel.android.g.shiftoffer.ShiftOffer shiftOffer, int kind) {
        // Kind 1 has no case here, so kind 1 and any unknown kind return null. Both handled kinds
        // print only the first date because isSameDay is true.
        String str;
        switch (kind) {
            case 0:
                str = formatDateSpanSimple(shiftOffer.getCreatedDate(), shiftOffer.getCreatedDate(),
                        shiftOffer.getTimeZone(), true);
                break;

            case 2:
                str = formatDateSpanSimple(shiftOffer.getShiftStart(), shiftOffer.getShiftEnd(), shiftOffer.getTimeZone(),
                        true);
                break;
            default:
                str = null;
                break;
        }
        return str;
    }

    public static String formatRelativeDayLabels(long start, long end, Resources resources) {
        // Labels come from resources, the due_on_hard_date string serves as the full-date format,
        // and the device zone is used.
        return formatRelativeDay(start, end, resources.getString(R.string.yesterday), resources.getString(R.string.today),
                resources.getString(R.string.tomorrow), resources.getString(R.string.due_on_hard_date), TimeZone.getDefault());
    }
}
