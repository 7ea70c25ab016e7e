/*
 * Resolves roster column positions for building RosterItem rows. It mirrors RosterColumns but has
 * no roster id lookup of its own, because RosterItem reads the roster id through the inherited
 * columnIndex. Names come from RosterTable's static columns, matched without a prefix, and any
 * column absent from the result resolves to -1.
 */
package com.calrirel.android.roster2;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.CursorColumns;

public class RosterItemColumns extends CursorColumns {

    public final int versionIdIndex;
    public final int personIdIndex;
    public final int firstNameIndex;
    public final int lastNameIndex;
    public final int hasPhotoIndex;
    public final int startDateIndex;
    public final int endDateIndex;
    public final int jobTitleIndex;
    public final int jobCodeIndex;
    public final int earlyOutCloseIndex;
    public final int tasksIndex;

    public RosterItemColumns(Cursor cursor) {
        super(cursor);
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
