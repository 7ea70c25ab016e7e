/*
 * Projection and index lookup for the join of mgr_availability_day with
 * mgr_availability_time_range, used by the week view loader to read days together with their
 * ranges.
 */
package com.calrirel.android.datamodel2.mgravailability;

import android.database.Cursor;

import com.calrirel.android.datamodel2.availabilitycommon.AvailabilityDayJoinColumns;

public class MgrAvailabilityJoinColumns extends AvailabilityDayJoinColumns {

    public static final String selectColumns = AvailabilityDayJoinColumns.buildSelectColumnsWithDay(
                        "mgr_availability_day", "mgr_availability_time_range");

    public MgrAvailabilityJoinColumns(Cursor cursor) {
        super(cursor, "mgr_availability_day", "mgr_availability_time_range");
    }

}
