/*
 * Immutable assignment record built either from a server JSON object or from a local database
 * cursor row. Both constructors split each due date into separate year, month and day integers by
 * fixed character positions, so a date string must follow the YYYY-MM-DD layout in its first ten
 * characters. The JSON path stores zeros for an empty due date, while the cursor path parses
 * whatever the columns hold.
 */
package com.calrirel.android.coursemanagement;

import android.database.Cursor;

import com.calrirel.android.coursestatus.DueDateType;
import com.calrirel.android.datamodel2.common.Entity;
import com.calrirel.android.logging.TextUtils2;

import org.json.JSONException;
import org.json.JSONObject;

public class AssignmentRecord extends Entity {
    public final String title;
    public final String description;
    public final DueDateType dueDateType;
    public final int futureDueYear;
    public final int futureDueMonth;
    public final int futureDueDay;
    public final int currentDueYear;
    public final int currentDueMonth;
    public final int currentDueDay;
    public final int estimatedTimeMinutes;
    public final boolean hasTest;

    /**
     * Every key read here must be present, since JSONObject getters throw JSONException for a
     * missing key or an unconvertible value.
     */
    public AssignmentRecord(JSONObject json) throws JSONException {
        super(json);
        title = json.getString("Title");

        description = json.getString("Description");

        int dueDateTypeCode = json.getInt("FutureEmployeeDueDateType");
        dueDateType = DueDateType.fromValue(dueDateTypeCode);

        String futureEmployeeDueDate = json.getString("FutureEmployeeDueDate");
        if (!TextUtils2.isNullOrEmpty(futureEmployeeDueDate)) {
            // Characters 0-3 are the year, 5-6 the month and 8-9 the day; the separators at
            // positions 4 and 7 are skipped.
            futureDueYear = Integer.parseInt(futureEmployeeDueDate.substring(0, 4));
            futureDueMonth = Integer.parseInt(futureEmployeeDueDate.substring(5, 7));
            futureDueDay = Integer.parseInt(futureEmployeeDueDate.substring(8, 10));
        } else {
            // Zero in all three parts marks an absent due date.
            futureDueYear = 0;
            futureDueMonth = 0;
            futureDueDay = 0;
        }

        String currentEmployeeDueDate = json.getString("CurrentEmployeeDueDate");
        if (!TextUtils2.isNullOrEmpty(currentEmployeeDueDate)) {
            currentDueYear = Integer.parseInt(currentEmployeeDueDate.substring(0, 4));
            currentDueMonth = Integer.parseInt(currentEmployeeDueDate.substring(5, 7));
            currentDueDay = Integer.parseInt(currentEmployeeDueDate.substring(8, 10));
        } else {
            currentDueYear = 0;
            currentDueMonth = 0;
            currentDueDay = 0;
        }

        estimatedTimeMinutes = json.getInt("EstimatedTimeMinutes");

        hasTest = json.getBoolean("HasTest");
    }

    /**
     * Reads the same fields from cursor columns located by MgrCourseCursor; both due-date columns
     * are parsed unconditionally and must hold at least ten characters.
     */
    public AssignmentRecord(Cursor cursor, MgrCourseCursor columns) {
        super(cursor, columns);
        title = cursor.getString(columns.titleIndex);
        description = cursor.getString(columns.descriptionIndex);
        dueDateType = DueDateType.fromValue(cursor.getInt(columns.futureDueDateTypeIndex));
        String futureEmployeeDueDate = cursor.getString(columns.futureDueDateIndex);
        futureDueYear = Integer.parseInt(futureEmployeeDueDate.substring(0, 4));
        futureDueMonth = Integer.parseInt(futureEmployeeDueDate.substring(5, 7));
        futureDueDay = Integer.parseInt(futureEmployeeDueDate.substring(8, 10));
        String currentEmployeeDueDate = cursor.getString(columns.currentDueDateIndex);
        currentDueYear = Integer.parseInt(currentEmployeeDueDate.substring(0, 4));
        currentDueMonth = Integer.parseInt(currentEmployeeDueDate.substring(5, 7));
        currentDueDay = Integer.parseInt(currentEmployeeDueDate.substring(8, 10));
        estimatedTimeMinutes = cursor.getInt(columns.estimatedTimeIndex);
        // SQLite stores the flag as an integer, so any nonzero value reads as true.
        hasTest = cursor.getInt(columns.hasTestIndex) != 0;
    }
}
