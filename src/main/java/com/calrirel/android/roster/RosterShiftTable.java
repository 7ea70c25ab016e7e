/*
 * Defines the mgr_roster_shift columns beyond the base roster table, including a foreign key from
 * rosterId to mgr_roster, and binds a RosterShift's fields into a prepared statement.
 */
package com.calrirel.android.roster;

import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel.columns.ForeignKeyColumn;
import com.calrirel.android.datamodel.columns.LongColumn;
import com.calrirel.android.datamodel.columns.PrefixedTextColumn;

/**
 * Manages persistence of roster shift information in the database
 */
public class RosterShiftTable extends com.calrirel.android.roster2.RosterTable<RosterShift> {

    public static final LongColumn scheduledMinutesField = new LongColumn("scheduled_minutes");
    public static final PrefixedTextColumn departmentNameField = new PrefixedTextColumn("department_name");
    public static final PrefixedTextColumn departmentCodeField = new PrefixedTextColumn("department_code");
    public static final LongColumn overtimeLimitField = new LongColumn("overtime_limit");
    public static final LongColumn acaLimitField = new LongColumn("aca_limit");
    
    public RosterShiftTable(String tableName) {
        super(tableName);
        // bindValues binds the five fields in this same order, directly after the base columns.
        addColumns(scheduledMinutesField, departmentNameField, departmentCodeField,
                overtimeLimitField, acaLimitField,
                new ForeignKeyColumn(rosterId,"mgr_roster"));
    }

    @Override
    public int bindValues(SQLiteStatement statement, RosterShift shift) {
        // Starts at the index after the base class's last bound parameter and returns the next
        // free index. For example, a base return of 7 binds the minutes at 7 through the ACA
        // threshold at 11 and returns 12.
        int index = super.bindValues(statement, shift);
        statement.bindLong(index++, shift.scheduledMinutes);
        bindNullableString(statement, index++, shift.departmentName);
        bindNullableString(statement, index++, shift.departmentCode);
        statement.bindLong(index++, shift.overtimeThresholdMinutes);
        statement.bindLong(index++, shift.acaThresholdMinutes);
        return index;
    }
}
