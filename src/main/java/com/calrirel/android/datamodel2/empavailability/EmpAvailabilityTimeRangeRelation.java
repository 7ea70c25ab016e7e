/*
 * Schema of the employee time range table: the shared time range columns plus the day id, declared
 * as a foreign key to emp_availability_day.
 */
package com.calrirel.android.datamodel2.empavailability;

import com.calrirel.android.datamodel.columns.ForeignKeyColumn;
import com.calrirel.android.datamodel2.availabilitycommon.AvailabilityTimeRangeTable;

public class EmpAvailabilityTimeRangeRelation extends AvailabilityTimeRangeTable {

    public EmpAvailabilityTimeRangeRelation(final String tableName) {
        super(tableName);
        addColumns(new ForeignKeyColumn(AvailabilityTimeRangeTable.availabilityDayIdColumn, "emp_availability_day"));
    }

}
