/*
 * Adds cursor column positions for the person id and managerial flag to the inherited contact
 * indices, resolved once per cursor.
 */
package com.calrirel.android.model.employeecontact;

import android.database.Cursor;

import com.calrirel.android.contact.ContactCursor;

public class ContactCursorIndices extends ContactCursor {
    public final int personIdIndex;
    public final int managerialIndex;

    public ContactCursorIndices(Cursor c) {
        super(c);
        // getColumnIndex gives -1 when a column is absent.
        personIdIndex = c.getColumnIndex(ContactStatementBinder.personIdColumn.name);
        managerialIndex = c.getColumnIndex(ContactStatementBinder.managerialColumn.name);
    }
}
