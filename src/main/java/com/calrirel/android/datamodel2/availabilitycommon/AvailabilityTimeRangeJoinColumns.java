/*
 * Holds cursor indexes for the time range part of a day and range join, and builds the select list
 * that produces those columns with the range id under an alias of prefix, underscore and id.
 */
package com.calrirel.android.datamodel2.availabilitycommon;

import android.database.Cursor;

import com.calrirel.android.datamodel.columns.IdTable;

public class AvailabilityTimeRangeJoinColumns {

    public final int rangeIdIndex;
    public final int startTimeIndex, endTimeIndex;

    public AvailabilityTimeRangeJoinColumns(Cursor cursor, String rangePrefix) {
        // rangeIdIndex is the range id alias. It reads null on a day row that joined no range.
        this.rangeIdIndex = cursor.getColumnIndex(rangePrefix + "_" + IdTable.idColumn);
        // These are found by bare name, matching the unqualified column names that
        // buildSelectColumns emits.
        this.startTimeIndex = cursor.getColumnIndex(AvailabilityTimeRangeTable.startTimeColumn.name);
        this.endTimeIndex = cursor.getColumnIndex(AvailabilityTimeRangeTable.endTimeColumn.name);
    }

    protected static String buildSelectColumns(String rangePrefix) {
        // With rangePrefix r, this yields r.<id> AS r_<id> followed by the start and end columns;
        // the alias matches what the constructor looks up only when both are given the same
        // prefix.
        String s = rangePrefix + '.' + IdTable.idColumn + " AS " + rangePrefix + "_" + IdTable.idColumn + ", " +
                AvailabilityTimeRangeTable.startTimeColumn + ", " +
                AvailabilityTimeRangeTable.endTimeColumn;
        return s;
    }

}
