/*
 * Single data-access object for the manager-side emergency contact table. It uses the same layout
 * as the employee table, but with its own table name and the "meec_" column prefix. It also
 * supplies a matching column index cache for each cursor.
 */
package com.calrirel.android.datamodel2.emergencycontact;

import android.database.Cursor;

import com.calrirel.android.datamodel.columns.EntityTable;
import com.calrirel.android.datamodel2.common.CompositeTable;

public final class ManagerEmployeeEmergencyContactDao extends
        CompositeTable<EmergencyContact, EmergencyContactColumnIndexes> {

    public static final ManagerEmployeeEmergencyContactDao INSTANCE =
            new ManagerEmployeeEmergencyContactDao();

    public static final EmergencyContactTable TABLE =
            new EmergencyContactTable("manager_employee_emergency_contact", "meec_");

    private ManagerEmployeeEmergencyContactDao() {
        super("manager_employee_emergency_contact");
    }

    @Override
    protected EmergencyContactColumnIndexes createCache(Cursor cursor) {
        return new ManagerEmployeeEmergencyContactColumnIndexes(cursor);
    }

    @Override
    public EntityTable<EmergencyContact> getRepository() {
        return TABLE;
    }
}
