/*
 * Static helpers that convert SQLite text and integer columns into Java dates, booleans and
 * integers, and that quote strings for hand-built SQL. Date parsing goes through DateHelper: the
 * date-only helpers use parseSqlDateOnly and the others use parseSqlDate. Formatting produces ISO
 * date or date-time text. The cursor helpers return Java null for a SQL NULL column, not 0 or
 * false.
 */
package com.calrirel.android.appstate;

import android.database.Cursor;

import com.calrirel.android.logging.DateHelper;
import com.calrirel.android.logging.TextUtils2;

import java.util.Date;
import java.util.List;

public final class DateUtils {

    public static Date parseDate(String dateStr) {
        return DateHelper.parseSqlDateOnly(dateStr);
    }

    public static Date parseDateOrDefault(String dateStr, Date defaultValue) {
        // Both null and an empty string return defaultValue without parsing.
        if (!TextUtils2.isNullOrEmpty(dateStr)) {
            return DateHelper.parseSqlDateOnly(dateStr);
        } else {
            return defaultValue;
        }
    }

    public static Date getDateColumn(Cursor cursor, String column) {
        // The column is looked up by name on every call. A null text value gives a null Date.
        int ndx = cursor.getColumnIndex(column);
        String dateStr = cursor.getString(ndx);
        Date date = null;
        if (null != dateStr)
            date = DateHelper.parseSqlDate(dateStr);
        return date;
    }

    public static Date parseNullableDate(String dateStr) {
        if (null == dateStr) return null;
        return DateHelper.parseSqlDate(dateStr);
    }

    public static Date parseDateOrDefaultLocal(String dateStr, Date defaultValue) {
        if (!TextUtils2.isNullOrEmpty(dateStr)) {
            return DateHelper.parseSqlDate(dateStr);
        } else {
            return defaultValue;
        }
    }



    public static Boolean getBoolean(Cursor c, int ndx) {
        Boolean result;
        if (c.isNull(ndx)) {
            result = null;
        } else {
            // Any non-zero integer counts as true; for example, 2 gives true and 0 gives false.
            result = c.getInt(ndx) != 0;
        }
        return result;
    }

    public static Date getDate(Cursor c, int ndx) {
        Date result;
        if (c.isNull(ndx)) {
            result = null;
        } else {
            result = DateHelper.parseSqlDateOnly(c.getString(ndx));
        }
        return result;
    }

    public static Date getDateTime(Cursor c, int ndx) {
        Date result;
        if (c.isNull(ndx)) {
            result = null;
        } else {
            result = DateHelper.parseSqlDate(c.getString(ndx));
        }
        return result;
    }

    public static Integer getInteger(Cursor c, int ndx) {
        Integer result;
        if (c.isNull(ndx)) {
            result = null;
        } else {
            result = c.getInt(ndx);
        }
        return result;
    }

    public static String quoteString(String str) {
        // Doubles each single quote and wraps the result in quotes, so O'Neil becomes 'O''Neil'.
        return "'" + str.replace("'", "''") + "'";
    }

    /**
     * Builds an IN-style list. ["a", "b'c"] becomes ('a', 'b''c'), and an empty list becomes ().
     */
    public static String toSqlList(List<String> values) {
        StringBuilder sql = new StringBuilder("(");
        int count = values.size();
        if (count > 0) {
            sql.append('\'').append(values.get(0).replace("'", "''"));
            for (int i = 1; i < count; i++) {
                sql.append("', '").append(values.get(i).replace("'", "''"));
            }
            sql.append('\'');
        }
        sql.append(')');
        return sql.toString();
    }

    public static String formatDate(Date date) {
        return DateHelper.formatIsoDate(date);
    }

    public static String formatDateTime(Date date) {
        return DateHelper.formatIsoDateTime(date);
    }

    public static String formatDateTimeValue(Date date) {
        // Produces the same text as formatDateTime. AppStateStore.saveDate uses this one.
        return DateHelper.formatIsoDateTime(date);
    }

}
