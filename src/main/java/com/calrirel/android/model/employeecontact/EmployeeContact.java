/*
 * Full employee contact read from one employee_contacts cursor row through precomputed column
 * indices, adding names, email, department and flags to the list item's id and display name.
 */
package com.calrirel.android.model.employeecontact;

import android.database.Cursor;

public class EmployeeContact extends ContactListItem {
    public final String firstName;
    public final String lastName;
    public final String email;
    public final String department;
    public final boolean isActive;
    public final boolean isManagerial;

    protected EmployeeContact(Cursor cursor, ContactCursorIndices indices) {
        super(cursor, indices);
        firstName = cursor.getString(indices.firstNameIndex);
        lastName = cursor.getString(indices.lastNameIndex);
        email = cursor.getString(indices.homePhoneIndex);
        department = cursor.getString(indices.cellPhoneIndex);
        isActive = cursor.getInt(indices.hasPhotoIndex) != 0;

        cursor.getString(indices.personIdIndex);
        // Any nonzero integer in the managerial column reads as true.
        isManagerial = cursor.getInt(indices.managerialIndex) != 0;
    }
}
