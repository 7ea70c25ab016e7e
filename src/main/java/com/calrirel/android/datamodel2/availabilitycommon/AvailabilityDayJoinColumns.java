/*
 * Holds cursor indexes for a query that joins day rows with their time ranges, and builds the
 * matching select list. The day and range ids are selected under aliases made of each prefix plus
 * an underscore plus the id column, while the other day and range fields are found by bare name.
 */
package com.calrirel.android.datamodel2.availabilitycommon;

import android.database.Cursor;

import com.calrirel.android.datamodel.columns.IdTable;

public class AvailabilityDayJoinColumns extends AvailabilityTimeRangeJoinColumns {

    public final int dayEntityIdIndex;
    public final int dayOfWeekIndex, allDayUnavailableIndex, noteIndex;

    public AvailabilityDayJoinColumns(Cursor cursor, String dayPrefix, String rangePrefix) {
        super(cursor, rangePrefix);
        // Both tables have an id column, so the day id is read through its alias.
        dayEntityIdIndex = cursor.getColumnIndex(dayPrefix + "_" + IdTable.idColumn);
        // These use bare names with no prefix, matching the unqualified column names that
        // buildSelectColumnsWithDay emits.
        dayOfWeekIndex = cursor.getColumnIndex(AvailabilityDayTable.dayOfWeekColumn.name);
        allDayUnavailableIndex = cursor.getColumnIndex(AvailabilityDayTable.allDayUnavailableColumn.name);
        noteIndex = cursor.getColumnIndex(AvailabilityDayTable.noteColumn.name);
    }

    protected static String buildSelectColumnsWithDay(String dayPrefix, String rangePrefix) {

        // With dayPrefix d and rangePrefix r, the list starts with d.<id> AS d_<id>, which the
        // constructor looks up as dayPrefix + "_" + id, so both must be given the same prefixes.
        String s = dayPrefix + '.' + IdTable.idColumn + " AS " + dayPrefix + "_" + IdTable.idColumn + ", " +
                AvailabilityDayTable.dayOfWeekColumn + ", " +
                AvailabilityDayTable.allDayUnavailableColumn + ", " +
                AvailabilityDayTable.noteColumn + ", " +
                AvailabilityTimeRangeJoinColumns.buildSelectColumns(rangePrefix);

        return s;
    }

}
