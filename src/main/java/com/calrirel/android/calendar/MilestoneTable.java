/*
 * Defines the milestone table's columns and writes a MilestoneRecord into a prepared statement.
 * The employee reference is declared with cascade on delete, so removing an employee row also
 * removes its milestones. Dates are stored as zero-padded yyyy-mm-dd text, and category and type
 * as enum ordinals. The loaders' text range comparisons and ordinal filters depend on both
 * formats.
 */
package com.calrirel.android.calendar;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel.columns.LongColumn;
import com.calrirel.android.datamodel.columns.ReferenceColumn;
import com.calrirel.android.datamodel.columns.StringColumn;

public class MilestoneTable extends IdTable<MilestoneRecord> {

    public static final ReferenceColumn employeeIdColumn;

    static {
        // The reference points at the employee table, the same table that MilestoneWindowLoader
        // joins on.
        ReferenceColumn.Builder builder = new ReferenceColumn.Builder("employee_id", "employee");
        builder.onDeleteCascade();
        employeeIdColumn = builder.build();
    }

    public static final StringColumn dateColumn = new StringColumn("date");
    public static final LongColumn occurrenceColumn = new LongColumn("occurrence");
    public static final LongColumn categoryColumn = new LongColumn("category");
    public static final LongColumn typeColumn = new LongColumn("type");

    public MilestoneTable(String tableName) {
        super(tableName);
        addColumns(employeeIdColumn, dateColumn, occurrenceColumn, categoryColumn, typeColumn);
    }

    /**
     * Values are bound after the id columns from super, in the same order as addColumns.
     * Reordering either one misaligns every column.
     */
    @Override
    public int bindValues(SQLiteStatement statement, MilestoneRecord record) {
        int index = super.bindValues(statement, record);
        statement.bindString(index++, record.employeeId);
        // Zero padding keeps dates comparable as text. For example, month 3 and day 7 are written
        // as 03 and 07, so a text comparison orders them correctly against months 10 to 12.
        statement.bindString(index++, String.format("%04d-%02d-%02d",
                record.year, record.month, record.day));
        statement.bindLong(index++, record.occurrence);
        statement.bindLong(index++, record.category.ordinal());
        statement.bindLong(index++, record.type.ordinal());
        // Returns the index after the last bound value, following the convention of
        // super.bindValues.
        return index;
    }

    @Override
    public void deleteRow(SQLiteDatabase database, MilestoneRecord forRecord) {
    }

}
