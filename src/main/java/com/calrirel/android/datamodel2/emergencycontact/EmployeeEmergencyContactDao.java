/*
 * Single data-access object for the employee emergency contact table. It supplies the table
 * definition, builds a column index cache per cursor, and acts as its own row factory, turning
 * each cursor row into an EmergencyContact. getById looks a contact up by its id column.
 */
package com.calrirel.android.datamodel2.emergencycontact;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.datamodel.columns.EntityTable;
import com.calrirel.android.datamodel2.common.CachedTable;
import com.calrirel.android.datamodel2.common.CompositeTable;

public final class EmployeeEmergencyContactDao extends CompositeTable<EmergencyContact, EmergencyContactColumnIndexes> implements CachedTable.RowFactory<EmergencyContact, EmergencyContactColumnIndexes> {

    public static final EmployeeEmergencyContactDao INSTANCE = new EmployeeEmergencyContactDao();

    public static final EmergencyContactTable TABLE =
            new EmergencyContactTable("employee_emergency_contact", "eec_");

    private EmployeeEmergencyContactDao() {
        super("employee_emergency_contact");
    }

    /**
     * The database handle is not used; each row comes only from the cursor and the cached indexes.
     */
    @Override
    public EmergencyContact createRow(SQLiteDatabase db, Cursor cursor, EmergencyContactColumnIndexes indexes) {
        return new EmergencyContact(cursor, indexes);
    }

    @Override
    protected EmergencyContactColumnIndexes createCache(Cursor cursor) {
        return new EmployeeEmergencyContactColumnIndexes(cursor);
    }

    public EmergencyContact getById(SQLiteDatabase db, String emergencyContactId) {
        // Passes itself as the row factory, so any match is built through createRow.
        return findByColumn(db, emergencyContactId, TABLE.idColumn.name, this);
    }

    @Override
    public EntityTable<EmergencyContact> getRepository() {
        return TABLE;
    }
}
