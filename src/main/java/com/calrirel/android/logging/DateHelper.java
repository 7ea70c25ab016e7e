package com.calrirel.android.logging;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.database.sqlite.SQLiteException;

import com.calrirel.android.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;

/**
 * Static date parsing and formatting helpers. Helpers that use obtainCalendar work in UTC. The
 * others use the given zone or the device's zone.
 */
public final class DateHelper {

    // UTC TimeZone, the one that is used when computing/formatting UTC strings.
    public static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    /**
     * Parse failures become SQLiteException, so they surface as database errors. A string shorter
     * than 19 characters fails in substring instead, with StringIndexOutOfBoundsException.
     */
    public static Date parseSqlDate(String date) {
        try {
            return parseDateTime(date);
        } catch (NumberFormatException e) {
            throw new SQLiteException("Error parsing SQL date: \"" + date + "\"");
        }
    }

    /**
     * Only null yields dflt. An empty string still goes to the parser and throws.
     */
    public static Date parseSqlDateOrDefault(String srcData, Date dflt) {
        if (srcData != null) {
            return parseSqlDate(srcData);
        } else {
            return dflt;
        }
    }

    /**
     * Allows clients to cache a single calendar thread-safely.  Instantiating
     * new Calendars requires a bit of overhead, so we might as well recycle
     * them as long as they aren't being used simultaneously.
     */
    private static final AtomicReference<Calendar> calendarCache = new AtomicReference<>();

    /**
     * Hands the calendar back for reuse, so the caller must not touch it afterwards. If the slot
     * is already filled, the calendar held there is dropped.
     */
    private static void releaseCalendar(final Calendar calendar) {
        calendarCache.set(calendar);
    }

    /**
     * Counts the number of days between start and end dates, rounded up.
     *
     * The difference in the supplied timezone's offsets at the two dates
     * (e.g., daylight savings time) is added to the difference.
     *
     * @param start beginning date
     * @param end end date
     * @param timeZone timezone in which to compute date boundaries
     * @return number of days between start and end date, rounded up
     */
    public static int daysBetween(final Date start, final Date end, final TimeZone timeZone) {

        // Adjust for the offset difference (e.g., DST) in the given timezone
        int offset = timeZone.getOffset(end.getTime()) - timeZone.getOffset(start.getTime());

        // Example: a span from one local midnight to the next across the start of daylight saving
        // time is 23 hours elapsed. Adding one hour of offset difference makes it exactly 1 day.
        final long diff = end.getTime() - start.getTime() + offset;

        // Integer division truncates toward zero, so only positive remainders round up. 25 hours
        // gives 2, but minus 25 hours gives -1.
        int days = (int)(diff / 86400000L);
        if ((diff % 86400000L) > 0) {
            days++;
        }
        return days;
    }

    /**
     * Counts the number of minutes between a given start and end date.
     *
     * @param start beginning date
     * @param end end date
     * @param timeZone timezone in which to compute the offset difference
     * @return number of minutes between start and end date, rounded up
     */
    public static int minutesBetween(final Date start, final Date end, final TimeZone timeZone) {

        // Adjust for the offset difference (e.g., DST) in the given timezone
        int offset = timeZone.getOffset(end.getTime()) - timeZone.getOffset(start.getTime());

        // Rounds the same way as daysBetween: 90.5 seconds gives 2 minutes, and negative spans
        // round toward zero.
        final long diff = end.getTime() - start.getTime() + offset;

        int minutes = (int)(diff / 60000L);
        if ((diff % 60000L) > 0) {
            minutes++;
        }
        return minutes;
    }

    // Classifies the type of a date range: all day or partial day,
    // and within a single day or across multiple days.
    public enum DayType {
        ALL_DAY_SINGLE_DAY, // e.g., midnight to 23:59 within a single day.
        ALL_DAY_MULTIPLE_DAYS,
        PARTIAL_DAY_SINGLE_DAY,  // e.g., 11:30 to 13:15 within a single day.
        PARTIAL_DAY_MULTIPLE_DAYS,
    }

    /**
     * Determines if the range between two dates should be treated as "all
     * day" and whether it spans more than one day.
     *
     * The start/end are evaluated in the supplied timezone.
     */
    public static DayType classifyDayRange(final Date start, final Date end,
                                           final TimeZone timeZone) {
        // Both ends are read in the given zone, so midnight and 23:59 are local to timeZone rather
        // than to the device.
        Calendar startCalendar = Calendar.getInstance(timeZone);
        startCalendar.setTimeInMillis(start.getTime());
        Calendar endCalendar = Calendar.getInstance(timeZone);
        endCalendar.setTimeInMillis(end.getTime());

        // It's considered an "all day" event if we start at midnight and
        // end at 23:59 in the same timezone.
        boolean startAllDay = false;
        boolean endAllDay = false;
        
        // Seconds and milliseconds are not checked. 00:00:30 still counts as a midnight start, and
        // any time within 23:59 counts as an all-day end.
        if ((startCalendar.get(Calendar.HOUR_OF_DAY) == 0) && (startCalendar.get(Calendar.MINUTE) == 0)) {
            startAllDay = true;
        }
        if ((endCalendar.get(Calendar.HOUR_OF_DAY) == 23) && (endCalendar.get(Calendar.MINUTE) == 59)) {
            endAllDay = true;
        }

        // Adjust for the offset difference (e.g., DST) in the given timezone
        int offset = timeZone.getOffset(end.getTime()) - timeZone.getOffset(start.getTime());

        // Midnight to 23:59 on the same day is 86,340,000 ms, just under the one-day limit, so it
        // is single-day. Ending at 23:59 the next day makes it multiple-day.
        final long diff = endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis() + offset;

        if (diff <= 86400000L) {
            if (startAllDay && endAllDay) {
                return DayType.ALL_DAY_SINGLE_DAY;
            } else {
                return DayType.PARTIAL_DAY_SINGLE_DAY;
            }
        } else {
            if (startAllDay && endAllDay) {
                return DayType.ALL_DAY_MULTIPLE_DAYS;
            } else {
                return DayType.PARTIAL_DAY_MULTIPLE_DAYS;
            }
        }
    }

    /**
     * Returns a string representing the current time in UTC.
     */
    public static String nowUtcString() {
        return formatUtc(new Date());
    }

    /**
     * Formats the given date as a UTC string.
     */
    public static String formatUtc(Date d) {
        // MMM is a month abbreviation in the device locale, so this text cannot be read back by
        // the fixed-position parsers.
        return utcDateFormat("yyyy'-'MMM'-'dd' 'HH':'mm':'ss' UTC'").format(d);
    }

    /**
     * An alias for {@link #formatIsoDateTime(Date)}.
     *
     * @param d Date to be formatted
     * @return string representation of the Date
     */
    public static String formatIsoDateTimeAlias(Date d) {
        return formatIsoDateTime(d);
    }

    /**
     * Formats a calendar's date into a string.
     *
     * @param calendar calendar to be formatted
     * @return string of the calendar in YYYY-MM-DD format
     */
    public static String formatYmd(Calendar calendar) {
        // The year is not zero-padded, so a year below 1000 yields fewer than four digits. The
        // calendar's own zone decides the fields.
        StringBuilder sb = new StringBuilder();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        sb.append(year).append('-');
        if (month < 10) {
            sb.append('0');
        }
        sb.append(month).append('-');
        if (day < 10) {
            sb.append('0');
        }
        sb.append(day);

        return sb.toString();
    }

    /**
     * Like formatYmd, but dates with a year greater than 9999 are returned as 9999-12-31.
     *
     * @param calendar calendar to be formatted
     * @return string of the calendar in YYYY-MM-DD format
     */
    private static String formatYmdLimited(Calendar calendar) {
        StringBuilder sb = new StringBuilder();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Years past 9999 are clamped to the last four-digit date instead of producing a
        // five-digit year.
        if (year > 9999) {
            return "9999-12-31";
        }

        sb.append(year).append('-');
        if (month < 10) {
            sb.append('0');
        }
        sb.append(month).append('-');
        if (day < 10) {
            sb.append('0');
        }
        sb.append(day);

        return sb.toString();
    }

    /**
     * Formats the date in UTC as YYYY-MM-DD.
     *
     * @param date Date set to be formatted into YYYY-MM-DD format
     * @return string of the Date in YYYY-MM-DD format
     */
    public static String formatIsoDate(Date date) {

        // The cached calendar is always UTC, since only obtainCalendar creates the calendars that
        // get released. setTime replaces any state left by the previous user.
        Calendar cal = obtainCalendar();
        cal.setTime(date);

        StringBuilder sb = new StringBuilder();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // The calendar is released as soon as its fields are read, before the string work, so
        // other callers can reuse it sooner.
        releaseCalendar(cal);

        if (year > 9999) {
            return "9999-12-31";
        }

        sb.append(year).append('-');
        if (month < 10) {
            sb.append('0');
        }
        sb.append(month).append('-');
        if (day < 10) {
            sb.append('0');
        }
        sb.append(day);

        return sb.toString();
    }

    /**
     * Formats the date in UTC as YYYY-MM-DDTHH:MM:SS.
     *
     * @param date Date set to be formatted
     * @return string of the Date in YYYY-MM-DDTHH:MM:SS format
     */
    public static String formatIsoDateTime(Date date) {
        Calendar calendar = obtainCalendar();
        calendar.setTime(date);

        StringBuilder sb = new StringBuilder();

        int year =   calendar.get(Calendar.YEAR);
        int month =  calendar.get(Calendar.MONTH) + 1;
        int day =    calendar.get(Calendar.DAY_OF_MONTH);
        int hour =   calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        releaseCalendar(calendar);

        // Same clamp as the date-only form, with the time pinned to the last second of the day.
        if (year > 9999) {
            return "9999-12-31T23:59:59";
        }

        // YYYY-MM-DD
        sb.append(year).append('-');
        if (month < 10) {
            sb.append('0');
        }
        sb.append(month).append('-');
        if (day < 10) {
            sb.append('0');
        }
        sb.append(day);

        // THH:MM:SS
        sb.append('T');
        if (hour < 10) {
            sb.append('0');
        }
        sb.append(hour).append(':');
        if (minute < 10) {
            sb.append('0');
        }
        sb.append(minute).append(':');
        if (second < 10) {
            sb.append('0');
        }
        sb.append(second);

        return sb.toString();
    }

    /**
     * Formats the date as YYYY-MM-DD in the supplied TimeZone, or if not provided, the device's current one.
     *
     * @param date Date set to be formatted
     * @param timeZone Timezone associated with the given date
     * @return string of the Date in YYYY-MM-DD format
     */
    public static String formatDateInZone(Date date, TimeZone timeZone) {
        // A null zone means the device's default zone at call time.
        Calendar calendar = (timeZone == null) ? Calendar.getInstance() : Calendar.getInstance(timeZone);
        calendar.setTime(date);
        return formatYmdLimited(calendar);
    }

    /**
     * Formats the date as YYYY-MM-DDTHH:MM:SS in the supplied TimeZone, or if not provided, the device's current one.
     *
     * @param date Date set to be formatted
     * @param timeZone Timezone to associate with the supplied date
     * @return string of the Date in YYYY-MM-DDTHH:MM:SS format
     */
    public static String formatIsoDateTimeInZone(Date date, TimeZone timeZone) {
        Calendar calendar = (timeZone == null) ? Calendar.getInstance() : Calendar.getInstance(timeZone);
        calendar.setTime(date);

        StringBuilder sb = new StringBuilder();

        int year =   calendar.get(Calendar.YEAR);
        int month =  calendar.get(Calendar.MONTH) + 1;
        int day =    calendar.get(Calendar.DAY_OF_MONTH);
        int hour =   calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);

        if (year > 9999) {
            return "9999-12-31T23:59:59";
        }

        // YYYY-MM-DD
        sb.append(year).append('-');
        if (month < 10) {
            sb.append('0');
        }
        sb.append(month).append('-');
        if (day < 10) {
            sb.append('0');
        }
        sb.append(day);

        // THH:MM:SS
        sb.append('T');
        if (hour < 10) {
            sb.append('0');
        }
        sb.append(hour).append(':');
        if (minute < 10) {
            sb.append('0');
        }
        sb.append(minute).append(':');
        if (second < 10) {
            sb.append('0');
        }
        sb.append(second);

        return sb.toString();
    }

    /**
     * getAndSet(null) empties the slot, so two threads never hold the same calendar. A caller that
     * finds the slot empty gets a new UTC calendar.
     */
    private static Calendar obtainCalendar() {
        Calendar cal = calendarCache.getAndSet(null);
        if (cal == null) {
            cal = Calendar.getInstance(UTC);
        }
        return cal;
    }

    @SuppressLint("DefaultLocale")
    public static String formatDuration(long millis) {
        // Example: 3,723,004 ms gives 1 hour, 2 minutes, 3 seconds and 4 ms, formatted as
        // 1:02:03.004. Hours are not wrapped at 24.
        long ms = millis % 1000;
        millis /= 1000;
        long seconds = millis % 60;
        millis /= 60;
        long minutes = millis % 60;
        millis /= 60;
        long hours = millis;
        String result;
        // Leading units that are zero are dropped: 62,500 ms gives 1:02.500, and 4,250 ms gives
        // 4.250.
        if (hours != 0) {
            result = String.format("%d:%02d:%02d.%03d", hours, minutes, seconds, ms);
        } else if (minutes != 0) {
            result = String.format("%d:%02d.%03d", minutes, seconds, ms);
        } else {
            result = String.format("%d.%03d", seconds, ms);
        }
        return result;
    }

    /**
     * This is identical to formatDuration except for durations under
     * one second, which are rendered as "0.mmm".
     */
    @SuppressLint("DefaultLocale")
    public static String formatDurationShort(long millis) {
        long ms = millis % 1000;
        millis /= 1000;
        long seconds = millis % 60;
        millis /= 60;
        long minutes = millis % 60;
        millis /= 60;
        long hours = millis;
        String result;
        if (hours != 0) {
            result = String.format("%d:%02d:%02d.%03d", hours, minutes, seconds, ms);
        } else if (minutes != 0) {
            result = String.format("%d:%02d.%03d", minutes, seconds, ms);
        } else if (seconds != 0){
            result = String.format("%d.%03d", seconds, ms);
        } else {
            result = String.format("0.%03d", ms);
        }
        return result;
    }

    // Fractional counter formatting
    public static String formatHoursCounter(Resources resources, int totalMinutes) {
        // -1 is treated as no time, so it shows as zero whole hours.
        if (totalMinutes == -1) {
            totalMinutes = 0;
        }

        // Grab the number of whole hours and then the remainder
        int hours = totalMinutes / 60;
        // Example: 135 minutes gives 2 hours with 15 left over, so the fractional string gets
        // hours 2 and fraction 25.
        int minutes = totalMinutes % 60;

        // Not a whole amount of hours?  We have a remainder which needs broken down to a logical representation
        String counterWithFraction;
        if (minutes == 0) {
            counterWithFraction = resources.getString(R.string.whole_hours_counter, hours);
        } else {
            switch (minutes) {
                case 15:
                    counterWithFraction = resources.getString(R.string.fractional_hours_counter, hours, 25);
                    break;

                case 30:
                    counterWithFraction = resources.getString(R.string.fractional_hours_counter, hours, 50);
                    break;

                case 45:
                    counterWithFraction = resources.getString(R.string.fractional_hours_counter, hours, 75);
                    break;

                case 60:
                    counterWithFraction = resources.getString(R.string.whole_hours_counter, hours + 1);
                    break;

                default:
                    // Other remainders are scaled to hundredths with integer division, so 20
                    // minutes gives 33 and 10 minutes gives 16.
                    int mm = minutes * 100 / 60;
                    counterWithFraction = resources.getString(R.string.fractional_hours_counter, hours, mm);
                    break;
            }
        }

        return counterWithFraction;
    }

    public static Date startOfDayPlus(int daysFromToday) {
        // Uses the device's zone. The time is cleared before days are added, so the result is a
        // local midnight. A negative count moves backward.
        Calendar calendar = Calendar.getInstance();

        // Blank out the time/fractional parts
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // Move the number of days from today
        calendar.add(Calendar.DATE, daysFromToday);

        return calendar.getTime();
    }

    public static String formatDayOffset(TimeZone timeZone, int daysFromToday) {
        // Same as startOfDayPlus but in timeZone, returned as YYYY-MM-DD text with the year clamp.
        Calendar calendar = Calendar.getInstance(timeZone);

        // Blank out the time/fractional parts
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // Move the number of days since today
        calendar.add(Calendar.DATE, daysFromToday);

        // YYYY-MM-DD
        return formatYmdLimited(calendar);
    }

    /**
     * Utility to create a new SimpleDateFormat instance in the current locale and given timezone.
     */
    public static SimpleDateFormat newDateFormat(String template, TimeZone timeZone) {
        // A new instance is made per call because SimpleDateFormat keeps mutable state and cannot
        // be shared across threads.
        SimpleDateFormat format = new SimpleDateFormat(template, Locale.getDefault());
        format.setTimeZone(timeZone);
        return format;
    }

    /**
     * A variant of newDateFormat() which always uses the UTC timezone.
     */
    public static SimpleDateFormat utcDateFormat(String template) {
        return newDateFormat(template, UTC);
    }

    /**
     * Resets the supplied calendar to 00:00:00.000 of its current day, then
     * moves it by the given number of days and returns the resulting date.
     */
    public static Date advanceDays(Calendar calendar, int days) {
        // Mutates the caller's calendar, which is left at the returned instant.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }

    /**
     * Helper routine to compute a start of day offset from now in the given timezone.
     */
    public static Date startOfDayInZone(TimeZone timeZone, int daysFromNow) {
        Calendar calendar = Calendar.getInstance(timeZone);
        return advanceDays(calendar, daysFromNow);
    }

    /**
     * Utility to compute a zero'd out UTC date given the base days offset.
     * 
     * The local year/month/day of today plus the offset is returned as
     * midnight UTC. For example, { today = 2014/05/15 12:39:00, days_offset = 30 }
     * yields a UTC date of { 2014/06/14 00:00:00 }.
     */
    public static Date utcDayStart(int daysFromToday) {
        // Compute the day based on todays date.
        Calendar cal = Calendar.getInstance();
        // The time of day is not cleared here. Only year, month and date are read afterwards, so
        // the time does not affect the result.
        cal.add(Calendar.DATE, daysFromToday);

        // Now create a UTC date for the base year/month/date.
        Calendar utc = Calendar.getInstance(UTC);
        utc.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0, 0);
        utc.set(Calendar.MILLISECOND, 0);
        return utc.getTime();
    }

    @SuppressLint("DefaultLocale")
    public static String formatDayOffsetYmd(int daysFromNow) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DATE, daysFromNow);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);

        // %04d zero-pads the year, unlike formatYmd, and there is no clamp for years past 9999.
        return String.format("%04d-%02d-%02d", year, month, day);
    }

    /**
     * Helper routine to return "today" as a YYYY-MM-DD string.
     */
    public static String todayYmd() {
        // Uses the device's zone, so the result can differ from formatIsoDate for the same
        // instant.
        return formatYmdLimited(Calendar.getInstance());
    }

    /**
     * Fast path for dates of the form YYYY-MM-DD.
     * Returns midnight UTC of the given day.
     */
    private static Date parseDateOnly(String date) throws NumberFormatException {
        // parseInt might throw a NumberFormatException
        int year = Integer.parseInt(date.substring(0, 4));
        // Character positions are fixed: year at 0-3, month at 5-6, day at 8-9. The separators are
        // never checked.
        int month = Integer.parseInt(date.substring(5, 7));
        int day = Integer.parseInt(date.substring(8, 10));

        Calendar cal = obtainCalendar();
        try {
            // Calendars are lenient by default, so month 13 or day 32 roll into the following year
            // or month rather than failing.
            cal.set(year, month - 1, day, 0, 0, 0);
            cal.set(Calendar.MILLISECOND, 0);
            return cal.getTime();
        } finally {
            // getTime returns a new Date, so releasing the calendar afterwards does not affect the
            // returned value.
            releaseCalendar(cal);
        }
    }

    /**
     * Fast path for dates of the form YYYY-MM-DD.
     * Returns midnight of the given day in the given timezone, or the device's one if null.
     */
    public static Date parseDateOnlyInZone(String date, TimeZone timeZone) throws NumberFormatException {
        // parseInt might throw a NumberFormatException
        int year = Integer.parseInt(date.substring(0, 4));
        int month = Integer.parseInt(date.substring(5, 7));
        int day = Integer.parseInt(date.substring(8, 10));

        // A null zone means the device's default zone. This path does not use the shared UTC
        // calendar.
        Calendar cal = (timeZone == null) ? Calendar.getInstance() : Calendar.getInstance(timeZone);
        cal.set(year, month - 1, day, 0, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }


    /**
     * Fast path for dates of the form YYYY-MM-DD.
     * Returns midnight of the given day in the current Timezone.
     */
    public static Date parseDateOnlyDefault(String date) {
        return parseDateOnlyInZone(date, null);
    }

    /**
     * If the data is in YYYY-MM-DD format, does the date-only fast one
     * in the given timezone. Otherwise, parses as date and time.
     */
    private static Date parseDateOrDateTime(final String datetime, TimeZone timeZone) {
        // Only an exact length of 10 takes the date-only path in timeZone. Anything else is parsed
        // as a date-time in UTC, and timeZone is ignored.
        return (datetime.length() == 10)
                ? parseDateOnlyInZone(datetime, timeZone)
                : parseDateTime(datetime);
    }

    /**
     * Expects YYYY-MM-DD[T]HH:MI:SS
     *
     * 01234567890123456789
     *
     * Return the date value (in UTC) that is parsed from `datetime`, or throw a
     * a NumberFormatException in case of format error.
     */
    private static Date parseDateTime(String datetime) throws NumberFormatException {
        // parseInt() might throw a NumberFormatException
        int year = Integer.parseInt(datetime.substring(0, 4));
        int month = Integer.parseInt(datetime.substring(5, 7));
        int day = Integer.parseInt(datetime.substring(8, 10));

        // Index 10 is not checked, so either 'T' or a space may separate date and time. Any text
        // after index 19 is ignored.
        int hourOfDay = Integer.parseInt(datetime.substring(11, 13));
        int minute = Integer.parseInt(datetime.substring(14, 16));
        int second = Integer.parseInt(datetime.substring(17, 19));

        Calendar cal = obtainCalendar();
        try {
            cal.set(year, month - 1, day, hourOfDay, minute, second);
            cal.set(Calendar.MILLISECOND, 0);
            return cal.getTime();
        } finally {
            releaseCalendar(cal);
        }
    }

    /**
     * Parse the given String as a JSON date in "yyyy-MM-dd" format.
     *
     * Does not handle null srcData values.
     */
    public static Date parseJsonDate(String srcData) throws JSONException {
        // Date-only input is taken as midnight UTC, not local midnight.
        Date date = null;

        try {
            date = parseDateOnly(srcData);
        } catch (NumberFormatException e) {
            throw new JSONException("Bad JSON Date: " + srcData);
        }
        return date;
    }

    /**
     * Parse the given String as a "yyyy-MM-dd" date, or return defaultDate
     * if srcData is null or empty.
     *
     * Throws a NumberFormatException if srcData is not in that format.
     */
    public static Date parseDateOrDefault(String srcData, Date defaultDate) throws NumberFormatException {
        // Null or empty gives defaultDate. Anything else must parse or throw.
        return (!TextUtils2.isNullOrEmpty(srcData))
                ? parseDateOnly(srcData)
                : defaultDate;
    }


    /**
     * Parse the given String as a date or date-time, or return defaultDate
     * if srcData is null or empty.
     */
    public static Date parseDateOrDateTimeDefault(String srcData, Date defaultDate,
                                                  TimeZone timeZone) throws NumberFormatException {
        return (!TextUtils2.isNullOrEmpty(srcData))
                ? parseDateOrDateTime(srcData, timeZone)
                : defaultDate;
    }

    /**
     * Parse the given String as a JSON date ("yyyy-MM-dd") or date-time.
     *
     * Does not handle null srcData values.
     */
    public static Date parseJsonDateInZone(String srcData, TimeZone timeZone) throws JSONException {
        Date date;

        try {
            date = parseDateOrDateTime(srcData, timeZone);
        } catch (NumberFormatException e) {
            throw new JSONException("Bad JSON Date: " + srcData);
        }
        return date;
    }


    /**
     * Parse the given String as a JSON date-time, i.e.,
     * "yyyy-MM-dd HH:mm:ss".
     *
     * Does not handle null srcData values.
     */
    public static Date parseJsonDateTime(String srcData) throws JSONException {
        // Parsed as UTC. A NumberFormatException becomes a JSONException, but short input still
        // fails from substring.
        Date date = null;

        try {
            date = parseDateTime(srcData);
        } catch (NumberFormatException e) {
            throw new JSONException("Bad JSON Date: " + srcData);
        }
        return date;
    }

    /**
     * Parse the given String as a date-time, or return defaultDate
     * if srcData is null or empty.
     *
     * Might throw a NumberFormatException if srcData is not in the expected format.
     */
    public static Date parseDateTimeOrDefault(String srcData, Date defaultDate) throws NumberFormatException {
        return (!TextUtils2.isNullOrEmpty(srcData))
                ? parseDateTime(srcData)
                : defaultDate;
    }

    /**
     * Parses the given string as a date stored in SQLite.
     */
    public static Date parseSqlDateOnly(String date) {
        // Unlike parseSqlDate, this reads only the date part, as midnight UTC.
        try {
            return parseDateOnly(date);
        } catch (NumberFormatException e) {
            throw new SQLiteException("Error parsing SQL date: \"" + date + "\"");
        }
    }

    /**
     * Parses the given string as a date stored in SQLite, or returns dflt if it is null.
     */
    public static Date parseSqlDateOnlyOrDefault(String srcData, Date dflt) {
        if (srcData != null) {
            return parseSqlDateOnly(srcData);
        } else {
            return dflt;
        }
    }
}
