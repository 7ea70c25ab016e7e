/*
 * Resolves cursor column indexes for a milestone row joined with employee first name, last name
 * and has-photo columns, so that MilestoneListItem can read both parts from one row. The indexes
 * are looked up once per cursor and reused for every row.
 */
package com.calrirel.android.calendar;

import android.database.Cursor;

import com.calrirel.android.contact.ContactTable;

public class EmployeeJoinColumns extends MilestoneColumnIndexes {

    public final int firstNameColumnIndex;
    public final int lastNameColumnIndex;
    public final int avatarColumnIndex;

    public EmployeeJoinColumns(Cursor cursor) {
        super(cursor);
        firstNameColumnIndex = cursor.getColumnIndex(ContactTable.firstNameColumn.name);
        lastNameColumnIndex = cursor.getColumnIndex(ContactTable.lastNameColumn.name);
        avatarColumnIndex = cursor.getColumnIndex(ContactTable.hasPhotoColumn.name);
    }

}
