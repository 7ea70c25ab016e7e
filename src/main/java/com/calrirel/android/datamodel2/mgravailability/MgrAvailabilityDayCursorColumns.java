/*
 * Projection and column index lookup for rows that join my_business_units with manager
 * availability days and time ranges.
 */
package com.calrirel.android.datamodel2.mgravailability;

import android.database.Cursor;

import com.calrirel.android.datamodel2.availabilitycommon.AvailabilityDayJoinColumns;
import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.business.BusinessTable;

public class MgrAvailabilityDayCursorColumns extends AvailabilityDayJoinColumns {

    /**
     * The business unit id is aliased with a my_business_units_ prefix so it does not collide with
     * the day table's id column in the same row. The constructor looks up that alias.
     */
    public static final String selectColumns = "my_business_units." +
            IdTable.idColumn + " AS my_business_units_" + IdTable.idColumn +
            ", my_business_units." + BusinessTable.nameColumn +
            ", " + AvailabilityDayJoinColumns.buildSelectColumnsWithDay(
                "mgr_availability_day", "mgr_availability_time_range");

    public final int businessUnitIdIndex;
    public final int businessUnitNameIndex;

    public MgrAvailabilityDayCursorColumns(Cursor cursor) {
        super(cursor, "mgr_availability_day", "mgr_availability_time_range");
        businessUnitIdIndex = cursor.getColumnIndex("my_business_units_" + IdTable.idColumn);
        businessUnitNameIndex = cursor.getColumnIndex(BusinessTable.nameColumn.name);
    }

}
