/*
 * Table layout and statement binding for availability rows: the time-slot columns plus an
 * availability id column and a foreign key to the job application table.
 */
package com.calrirel.android.datamodel2.managerjobapplications;

import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel.columns.ChildTable;
import com.calrirel.android.datamodel.columns.ForeignKeyColumn;
import com.calrirel.android.datamodel.columns.PrefixedTextColumn;

public class AvailabilityTable extends TimeSlotTable<Availability> {
    public static final PrefixedTextColumn availabilityIdColumn = new PrefixedTextColumn("availability_id");

    public AvailabilityTable(final String name) {
        super(name);
        addColumns(availabilityIdColumn, new ForeignKeyColumn(ChildTable.parentColumn, "mgr_job_application"));
    }

    @Override
    public int bindValues(final SQLiteStatement statement, final Availability availability) {
        // The inherited days-of-week and time-slot values are bound first. The id goes at the next
        // free argument index, and the index after it is returned.
        int index = super.bindValues(statement, availability);
        statement.bindString(index++, availability.availabilityId);
        return index;
    }
}
