/*
 * Binds the column index lookup to the manager-side employee emergency contact table.
 */
package com.calrirel.android.datamodel2.emergencycontact;

import android.database.Cursor;

public class ManagerEmployeeEmergencyContactColumnIndexes extends EmergencyContactColumnIndexes {
    public ManagerEmployeeEmergencyContactColumnIndexes(Cursor cursor) {
        super(cursor, ManagerEmployeeEmergencyContactDao.TABLE);
    }
}
