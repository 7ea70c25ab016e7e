/*
 * Finds column positions in a cursor built from PROJECTION, adding the business unit id and name
 * to the day and time range columns located by the superclass.
 */
package com.calrirel.android.datamodel2.empavailability;

import android.database.Cursor;

import com.calrirel.android.business.BusinessTable;
import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel2.availabilitycommon.AvailabilityDayJoinColumns;

public class EmpAvailabilityCursorColumns extends AvailabilityDayJoinColumns {
    /**
     * The unit id is aliased because the joined day table has an id column of its own; the name is
     * selected under its plain column name.
     */
    public static final String PROJECTION = "my_business_units." + IdTable.idColumn + " AS my_business_units_" + IdTable.idColumn + ", my_business_units." + BusinessTable.nameColumn + ", " + AvailabilityDayJoinColumns.buildSelectColumnsWithDay("emp_availability_day", "emp_availability_time_range");

    public final int businessUnitIdIndex;
    public final int businessUnitNameIndex;

    public EmpAvailabilityCursorColumns(Cursor cursor) {
        super(cursor, "emp_availability_day", "emp_availability_time_range");
        /* business unit id under its alias from PROJECTION */
        businessUnitIdIndex = cursor.getColumnIndex("my_business_units_" + IdTable.idColumn);
        businessUnitNameIndex = cursor.getColumnIndex(BusinessTable.nameColumn.name);
    }

}
