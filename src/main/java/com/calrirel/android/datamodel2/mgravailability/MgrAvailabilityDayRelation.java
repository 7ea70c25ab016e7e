/*
 * Time range table definition for manager availability, adding a foreign key from each range's day
 * id column to mgr_availability_day.
 */
package com.calrirel.android.datamodel2.mgravailability;

import com.calrirel.android.datamodel2.availabilitycommon.AvailabilityTimeRangeTable;
import com.calrirel.android.datamodel.columns.ForeignKeyColumn;

public class MgrAvailabilityDayRelation extends AvailabilityTimeRangeTable {

    public MgrAvailabilityDayRelation(String tableName) {
        super(tableName);
        addColumns(new ForeignKeyColumn(AvailabilityTimeRangeTable.availabilityDayIdColumn,
                "mgr_availability_day"));
    }
}
