package com.calrirel.android.model.employeecontact;

import com.calrirel.android.relation.RelationSync;

/**
 * Defines the many-to-many relationship table between contacts and the business units they are in
 */
public final class ContactBusinessUnitTable extends RelationSync {

    /**
     * The single shared instance; the private constructor keeps it the only one.
     */
    public static final ContactBusinessUnitTable INSTANCE = new ContactBusinessUnitTable();

    private ContactBusinessUnitTable() {
        // Links rows of employee_contacts to business unit ids through the
        // employee_contact_business_unit_ids table.
        super("employee_contact_business_unit_ids",
                "employee_contacts",
                "employee_contact_business_unit_id");
    }
}
