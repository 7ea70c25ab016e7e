/*
 * Finds, once per cursor, the positions of the six contact columns so that rows can be read by
 * index. The column names come from the static column definitions in ContactTable, so the cursor
 * and the table always agree on names.
 */
package com.calrirel.android.contact;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.CursorColumns;

public class ContactCursor extends CursorColumns {

    public final int firstNameIndex;
    public final int lastNameIndex;
    public final int emailIndex;
    public final int homePhoneIndex;
    public final int cellPhoneIndex;
    public final int hasPhotoIndex;

    protected ContactCursor(Cursor cursor) {
        super(cursor);

        // Cursor.getColumnIndex returns -1 for a name the query did not select, so a projection
        // that leaves out a column leaves its index at -1.
        firstNameIndex = cursor.getColumnIndex(ContactTable.firstNameColumn.name);
        lastNameIndex = cursor.getColumnIndex(ContactTable.lastNameColumn.name);
        emailIndex = cursor.getColumnIndex(ContactTable.emailColumn.name);
        homePhoneIndex = cursor.getColumnIndex(ContactTable.homePhoneColumn.name);
        cellPhoneIndex = cursor.getColumnIndex(ContactTable.cellPhoneColumn.name);
        hasPhotoIndex = cursor.getColumnIndex(ContactTable.hasPhotoColumn.name);
    }

}
