/*
 * Resolves, once per cursor, the position of every roster column in a query result, so RosterEntry
 * can read each row by index instead of by name. Names come from the static column definitions in
 * RosterTable and are matched without a prefix. The base class receives the cursor before these
 * lookups. A column absent from the result yields -1. The indexes are meaningful only for the
 * cursor they were resolved against.
 */
package com.calrirel.android.roster2;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.CursorColumns;

public class RosterColumns extends CursorColumns {

    public final int rosterIdIndex;
    public final int versionIdIndex;
    public final int personIdIndex;
    public final int firstNameIndex;
    public final int lastNameIndex;
    public final int hasPhotoIndex;
    public final int startDateIndex;
    public final int endDateIndex;
    public final int earlyOutCloseIndex;
    public final int jobTitleIndex;
    public final int jobCodeIndex;
    public final int tasksIndex;

    public RosterColumns(Cursor cursor) {
        super(cursor);
        rosterIdIndex = cursor.getColumnIndex(RosterTable.rosterId.name);
        versionIdIndex = cursor.getColumnIndex(RosterTable.versionId.name);
        personIdIndex = cursor.getColumnIndex(RosterTable.personId.name);
        firstNameIndex = cursor.getColumnIndex(RosterTable.firstName.name);
        lastNameIndex = cursor.getColumnIndex(RosterTable.lastName.name);
        hasPhotoIndex = cursor.getColumnIndex(RosterTable.hasPhoto.name);
        startDateIndex = cursor.getColumnIndex(RosterTable.startDate.name);
        endDateIndex = cursor.getColumnIndex(RosterTable.endDate.name);
        earlyOutCloseIndex = cursor.getColumnIndex(RosterTable.earlyOutClose.name);
        jobTitleIndex = cursor.getColumnIndex(RosterTable.jobTitle.name);
        jobCodeIndex = cursor.getColumnIndex(RosterTable.jobCode.name);
        tasksIndex = cursor.getColumnIndex(RosterTable.tasks.name);
    }
}
