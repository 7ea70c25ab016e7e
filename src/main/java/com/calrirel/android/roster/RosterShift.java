/*
 * Holds one shift on a roster: its scheduled minutes, department name and code, and overtime and
 * ACA thresholds. It is built either from an API JSON object or from a database row located
 * through RosterShiftColumns. RosterShiftTable binds these same fields when the shift is saved.
 */
package com.calrirel.android.roster;

import android.database.Cursor;

import com.calrirel.android.roster2.RosterEntry;
import com.calrirel.android.logging.JsonFields;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a shift on a business unit
 */
public class RosterShift extends RosterEntry {

    final int scheduledMinutes;
    final String departmentName;
    final String departmentCode;
    public final int overtimeThresholdMinutes;
    public final int acaThresholdMinutes;

    public RosterShift(JSONObject obj, String rosterId) throws JSONException {
        super(obj, rosterId);

        // The minute counts and both thresholds are required: getInt throws JSONException when a
        // key is missing or not numeric. The department fields fall back to empty text instead.
        scheduledMinutes = obj.getInt("ScheduledMinutes");
        departmentName = JsonFields.optStringOrDefault(obj, "DepartmentName", "");
        departmentCode = JsonFields.optStringOrDefault(obj, "DepartmentCode", "");
        overtimeThresholdMinutes = obj.getInt("OvertimeThresholdMinutes");
        acaThresholdMinutes = obj.getInt("ACAThresholdMinutes");
    }

    public RosterShift(Cursor cursor, RosterShiftColumns columns,
                       String selectorId) {
        super(cursor, columns, selectorId);
        scheduledMinutes = cursor.getInt(columns.scheduledMinutesIndex);
        // Read from the database, the department fields come back as stored, so they are null
        // where the column holds null, unlike the JSON path.
        departmentName = cursor.getString(columns.departmentNameIndex);
        departmentCode = cursor.getString(columns.departmentCodeIndex);
        overtimeThresholdMinutes = cursor.getInt(columns.overtimeLimitIndex);
        acaThresholdMinutes = cursor.getInt(columns.acaLimitIndex);
    }


}
