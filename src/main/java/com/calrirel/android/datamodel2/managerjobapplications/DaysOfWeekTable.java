package com.calrirel.android.datamodel2.managerjobapplications;

import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel.columns.ChildTable;
import com.calrirel.android.datamodel.columns.LongColumn;

/**
 * Child table that adds a days_of_week column after the inherited columns.
 */
public class DaysOfWeekTable<T extends DaysOfWeekSlot> extends ChildTable<T> {
    public static final LongColumn daysOfWeekColumn = new LongColumn("days_of_week");

    public DaysOfWeekTable(final String name) {
        super(name);
        addColumns(daysOfWeekColumn);
    }

    /**
     * Binds the inherited columns and then the days of week.
     * @param statement SQLite statement.
     * @param daysOfWeekSlot Row object.
     * @return Number of the next argument for the statement.
     */
    public int bindDaysOfWeek(final SQLiteStatement statement, final T daysOfWeekSlot) {
        // Parent-linked columns bind first. The returned number is the next free argument, and
        // subclasses continue from it.
        int argNum = super.bindValuesWithParent(statement, daysOfWeekSlot);
        statement.bindLong(argNum++, daysOfWeekSlot.daysOfWeek);
        return argNum;
    }
}
