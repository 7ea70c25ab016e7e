/*
 * Describes the emp_time_off columns beyond the ID and binds a TimeOff into an insert statement in
 * the column order given to addColumns.
 */
package com.calrirel.android.actions;

import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel.columns.LongColumn;
import com.calrirel.android.datamodel.columns.PrefixedTextColumn;
import com.calrirel.android.datamodel.columns.TextColumn;

public class TimeOffTable extends IdTable<TimeOff> {
    
    public final static TextColumn START_DATE = new TextColumn("start_date");

    public final static TextColumn END_DATE = new TextColumn("end_date");
    
    public final static PrefixedTextColumn BUSINESS_UNIT_NAME = 
            new PrefixedTextColumn("business_unit_name");
    
    public final static PrefixedTextColumn BUSINESS_UNIT_ID = 
            new PrefixedTextColumn("business_unit_id");
    
    public final static LongColumn STATUS =
            new LongColumn("status");
    
    public final static PrefixedTextColumn EMPLOYEE_NOTE =
            new PrefixedTextColumn("employee_note");
    
    public final static PrefixedTextColumn MANAGER_NOTE =
            new PrefixedTextColumn("manager_note");

    public TimeOffTable(String name) {
        super(name);
        addColumns(START_DATE, END_DATE, BUSINESS_UNIT_NAME, BUSINESS_UNIT_ID,
                STATUS, EMPLOYEE_NOTE, MANAGER_NOTE);
    }
    
    @Override
    public int bindValues(SQLiteStatement statement, TimeOff entity) {
        // Binding starts at the index after the base columns and returns the next free index, and
        // the order must stay the same as in addColumns. Status is bound as its ordinal, which
        // TimeOff reads back by position.
        int i = super.bindValues(statement, entity);
        bindTimestamp(statement, i++, entity.startDate);
        bindTimestamp(statement, i++, entity.endDate);
        // bindString throws on null, so the business unit name and ID are required, unlike the two
        // notes, which are bound through bindNullableString.
        statement.bindString(i++, entity.businessUnitName);
        statement.bindString(i++, entity.businessUnitId);
        statement.bindLong(i++, entity.status.ordinal());
        bindNullableString(statement, i++, entity.note);
        bindNullableString(statement, i++, entity.managerNote);
        return i;
    }
}
