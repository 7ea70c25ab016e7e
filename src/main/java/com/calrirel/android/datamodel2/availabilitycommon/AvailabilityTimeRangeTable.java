/*
 * Declares the time range table schema, an owning day id plus start and end times, and binds a
 * range's fields into a prepared statement in that same column order.
 */
package com.calrirel.android.datamodel2.availabilitycommon;

import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel.columns.LongColumn;
import com.calrirel.android.datamodel.columns.PrefixedTextColumn;

public abstract class AvailabilityTimeRangeTable extends IdTable<AvailabilityTimeRange> {

    public static final PrefixedTextColumn availabilityDayIdColumn = new PrefixedTextColumn("availability_day_id");
    static {
        availabilityDayIdColumn.setNotNull();
    }
    public static final LongColumn startTimeColumn = new LongColumn("start_time");
    public static final LongColumn endTimeColumn = new LongColumn("end_time");

    public AvailabilityTimeRangeTable(String tableName) {
        super(tableName);
        // The order of this list must match the bind order in bindValues.
        addColumns(availabilityDayIdColumn, startTimeColumn, endTimeColumn);
    }

    @Override
    public int bindValues(SQLiteStatement statement, AvailabilityTimeRange entity){
        int i = super.bindValues(statement, entity);
        // This requires a non-null day with a non-null entityId, so only ranges built from JSON or
        // a cursor can be bound.
        statement.bindString(i++, entity.day.entityId);
        statement.bindLong(i++, entity.startTimeSeconds);
        statement.bindLong(i++, entity.endTimeSeconds);
        // Returns the next free index so that a subclass can continue binding.
        return i;
    }

}
