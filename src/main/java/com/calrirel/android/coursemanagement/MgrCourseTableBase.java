/*
 * Abstract id-keyed table for course assignment records, adding seven course columns to the
 * IdTable base. bindValues writes those columns positionally, continuing from the index the base
 * binding returns.
 */
package com.calrirel.android.coursemanagement;

import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel.columns.IntegerColumn;
import com.calrirel.android.datamodel.columns.LongColumn;
import com.calrirel.android.datamodel.columns.PrefixedTextColumn;
import com.calrirel.android.datamodel.columns.StringColumn;

public abstract class MgrCourseTableBase<T extends AssignmentRecord> extends IdTable<T> {
    public MgrCourseTableBase(String tableName) {
        super(tableName);
        // The order given to addColumns must match the order of the binds in bindValues, because
        // values are bound by position, not by name.
        addColumns(titleColumn, descriptionColumn,
                currentEmployeeDueDateColumn, futureEmployeeDueDateColumn,
                futureEmployeeDueDateTypeColumn, estimatedTimeColumn,
                hasTestColumn);
    }

    public final static PrefixedTextColumn titleColumn = new PrefixedTextColumn("title");
    public final static PrefixedTextColumn descriptionColumn = new PrefixedTextColumn("description");
    public final static StringColumn currentEmployeeDueDateColumn = new StringColumn("current_employee_due_date");
    public final static StringColumn futureEmployeeDueDateColumn = new StringColumn("future_employee_due_date");
    public final static LongColumn futureEmployeeDueDateTypeColumn = new LongColumn("future_employee_due_date_type");
    public final static LongColumn estimatedTimeColumn = new LongColumn("estimated_time");
    public final static IntegerColumn hasTestColumn = new IntegerColumn("has_test");

    @Override
    public int bindValues(SQLiteStatement out, T item) {
        // The base returns the next free bind position, and each bind below advances it by one.
        int index = super.bindValues(out, item);
        // SQLiteStatement.bindString throws on null, so a title is required. The description goes
        // through bindNullableString instead.
        out.bindString(index++, item.title);
        bindNullableString(out, index++, item.description);
        // Dates are stored as zero-padded text. For example, year 987, month 3, day 7 becomes
        // "0987-03-07".
        out.bindString(index++, String.format("%04d-%02d-%02d", item.currentDueYear, item.currentDueMonth, item.currentDueDay));
        out.bindString(index++, String.format("%04d-%02d-%02d", item.futureDueYear, item.futureDueMonth, item.futureDueDay));
        // The due date type is stored as its enum ordinal, so reordering that enum changes the
        // meaning of stored rows.
        out.bindLong(index++, item.dueDateType.ordinal());
        out.bindLong(index++, item.estimatedTimeMinutes);
        bindBoolean(out, index++, item.hasTest);
        return index;
    }
}
