/*
 * Entity table for employee_contacts with its business-unit link table. It builds cursor indices
 * for each cursor and exposes a column definition for the same table.
 */
package com.calrirel.android.model.employeecontact;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.EntityTable;

public final class EmployeeContactTable
        extends EntityTable<ContactWithBusinessUnits, ContactCursorIndices> {
    public static final ContactStatementBinder contactTableDefinition =
            new ContactStatementBinder("employee_contacts");
    /**
     * Declared after contactTableDefinition, so that field is already set when static
     * initialization creates this instance.
     */
    public static final EmployeeContactTable instance = new EmployeeContactTable();

    private EmployeeContactTable() {
        super("employee_contacts", ContactBusinessUnitTable.INSTANCE);
    }

    @Override
    protected ContactCursorIndices createCache(Cursor cursor) {
        return new ContactCursorIndices(cursor);
    }

    @Override
    public com.calrirel.android.datamodel.columns.EntityTable<ContactWithBusinessUnits> getRepository() {
        return contactTableDefinition;
    }
}
