/*
 * Binds the column index lookup to the employee emergency contact table.
 */
package com.calrirel.android.datamodel2.emergencycontact;

import android.database.Cursor;

public class EmployeeEmergencyContactColumnIndexes extends EmergencyContactColumnIndexes {
    public EmployeeEmergencyContactColumnIndexes(Cursor cursor) {
        super(cursor, EmployeeEmergencyContactDao.TABLE);
    }
}
