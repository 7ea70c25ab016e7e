/*
 * Declares the shared column schema of an availability day table and binds a day's fields into a
 * prepared statement in column order. Subclasses choose the concrete entity type and table prefix.
 */
package com.calrirel.android.datamodel2.availabilitycommon;

import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel.columns.IntegerColumn;
import com.calrirel.android.datamodel.columns.LongColumn;
import com.calrirel.android.datamodel.columns.PrefixedTextColumn;

public abstract class AvailabilityDayTable<T extends AvailabilityDay> extends IdTable<T> {

    /**
     * These column objects are static and shared by every subclass table, and the cursor column
     * classes look them up by name.
     */
    public static final PrefixedTextColumn employeeIdColumn = new PrefixedTextColumn("employee_id");
    static {
        // A not-null column is bound with bindString, which requires a non-null value.
        employeeIdColumn.setNotNull();
    }
    public static final PrefixedTextColumn businessUnitIdColumn = new PrefixedTextColumn("business_unit_id");
    static {
        businessUnitIdColumn.setNotNull();
    }
    public static final PrefixedTextColumn businessUnitNameColumn = new PrefixedTextColumn("business_unit_name");
    static {
        businessUnitNameColumn.setNotNull();
    }
    public static final LongColumn dayOfWeekColumn = new LongColumn("day_of_week");
    public static final IntegerColumn allDayUnavailableColumn = new IntegerColumn("all_day_unavailable");
    /**
     * Unlike the other text columns, the note is nullable and is bound through bindNullableString.
     */
    public static final PrefixedTextColumn noteColumn = new PrefixedTextColumn("note");

    public AvailabilityDayTable(String prefix) {
        super(prefix);
        // The order of this list must match the bind order in bindValues.
        addColumns(employeeIdColumn, businessUnitIdColumn, businessUnitNameColumn,
                dayOfWeekColumn, allDayUnavailableColumn, noteColumn);
    }

    @Override
    public int bindValues(SQLiteStatement stmt, T entity) {
        // super binds its own columns and returns the next index to bind. Each step here uses i
        // and then increments it.
        int i = super.bindValues(stmt, entity);
        stmt.bindString(i++, entity.employeeId);
        stmt.bindString(i++, entity.businessUnitId);
        stmt.bindString(i++, entity.businessUnitName);
        // dayOfWeek is an int, widened to long for the LongColumn.
        stmt.bindLong(i++, entity.dayOfWeek);
        bindBoolean(stmt, i++, entity.allDayUnavailable);
        bindNullableString(stmt, i++, entity.note);
        // Returns the next free index so that a subclass can continue binding its own columns.
        return i;
    }

}
