/*
 * Manager availability day table definition that adds a foreign key from the employee id column to
 * the employee table.
 */
package com.calrirel.android.datamodel2.mgravailability;

import com.calrirel.android.datamodel2.availabilitycommon.AvailabilityDayTable;
import com.calrirel.android.datamodel.columns.ForeignKeyColumn;

public class MgrAvailabilityDayTable extends AvailabilityDayTable<MgrAvailabilityDay> {

    public MgrAvailabilityDayTable(String tableName) {
        super(tableName);

        addColumns(new ForeignKeyColumn(AvailabilityDayTable.employeeIdColumn, "employee"));
    }

}
