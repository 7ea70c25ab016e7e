/*
 * One row in the contact list, an id and a display name, built either from a business entry's id
 * and email or from a cursor's person id and email columns.
 */
package com.calrirel.android.model.employeecontact;

import android.database.Cursor;

import com.calrirel.android.business.Business2;
import com.calrirel.android.datamodel2.common.Entity;

public class ContactListItem extends Entity {
    public final String displayName;

    public ContactListItem(Business2 bz) {
        super(bz.entityId);
        displayName = bz.email;
    }

    public ContactListItem(Cursor cursor, ContactCursorIndices indices) {
        super(cursor.getString(indices.personIdIndex));
        displayName = cursor.getString(indices.emailIndex);
    }
}
