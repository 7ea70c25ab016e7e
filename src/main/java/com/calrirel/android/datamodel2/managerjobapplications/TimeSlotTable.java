package com.calrirel.android.datamodel2.managerjobapplications;

import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel.columns.LongColumn;
import com.calrirel.android.datamodel.columns.PrefixedTextColumn;

/**
 * Adds name, start and end columns after the days-of-week columns. bindValues must bind in the
 * same order the columns are added.
 */
public class TimeSlotTable<T extends TimeSlot> extends DaysOfWeekTable<T> {
    public static final PrefixedTextColumn nameColumn = new PrefixedTextColumn("name");
    public static final LongColumn startTimeColumn = new LongColumn("start_time");
    public static final LongColumn endTimeColumn = new LongColumn("end_time");

    public TimeSlotTable(final String name) {
        super(name);
        addColumns(nameColumn, startTimeColumn, endTimeColumn);
    }

    /**
     * Binds the inherited columns, then name, start time and end time.
     * @param statement SQLite statement.
     * @param value Row object.
     * @return Number of the next argument for the statement.
     */
    @Override
    public int bindValues(final SQLiteStatement statement, final T value) {
        // Continues from the argument number the parent returns. If the parent returns 5, name,
        // start and end bind at 5, 6 and 7, and 8 is returned.
        int argNum = super.bindDaysOfWeek(statement, value);
        statement.bindString(argNum++, value.name);
        statement.bindLong(argNum++, value.startSeconds);
        bindNullableInteger(statement, argNum++, value.endSeconds);
        return argNum;
    }
}
