/*
 * Extracts fixed-position two- or four-digit numbers from date strings using substring and
 * Integer.parseInt. Each public method fixes one character range, for example year 0 to 4, month 5
 * to 7 and day 8 to 10 for a year-first layout.
 */
package com.calrirel.android.calendar;

import com.calrirel.android.logging.Log2;

/** Parses numeric fields out of date strings. */
public class DateFields {
    private static int parseField(String date, int start, int end) {
        if (date != null) {
            try {
                return Integer.parseInt(date.substring(start, end));
            } catch (Exception e) {
                Log2.logErrorWithCause("Exception parsing date string", e);
            }
        }
        // A null input, a string too short for the range, or non-digit characters all give 0, so
        // callers cannot tell a failure from a real zero.
        return 0;
    }

    public static int parseMonthMiddle(String date) {
        return parseField(date, 3, 5);
    }

    public static int parseDayAt8(String date) {
        return parseField(date, 8, 10);
    }

    public static int parseDayAt0(String date) {
        return parseField(date, 0, 2);
    }

    public static int parseMonthAt5(String date) { return parseField(date, 5, 7); }

    public static int parseYearAt0(String date) {
        return parseField(date, 0, 4); //AKA just year
    }
}
