/*
 * Loads the contacts of one business unit from the local database. buildCachedResult puts an entry
 * for the unit's own email first, when the session knows the unit. It then appends each employee
 * contact linked to that unit, sorted case-insensitively by first name and then last name.
 * createArguments builds the bundle the constructor reads, with the sort direction stored as an
 * ordinal.
 */
package com.calrirel.android.model.employeecontact;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.calrirel.android.PmApplication;
import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.business.Business2;
import com.calrirel.android.contact.ContactTable;
import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel2.common.BusinessUnitLoader;
import com.calrirel.android.datamodel2.common.ListBasedLoader;
import com.calrirel.android.datamodel2.common.ListResult;
import com.calrirel.android.datamodel2.common.SortOrder;
import com.calrirel.android.datamodel2.common.SyncStatus;

import java.util.ArrayList;
import java.util.List;

public class ContactListLoader extends
        ListBasedLoader<ContactWithBusinessUnits, EmployeeContactRepository,
                ContactListItem, ListResult<ContactListItem>> {
    private final SortOrder sortDirection;

    public ContactListLoader(Context context, Bundle args) {
        super(context, args, EmployeeContactRepository.getInstance());
        // Bundle.getInt returns 0 when the key is missing, which selects the first SortOrder
        // constant.
        sortDirection = SortOrder.values()[args.getInt("sort_direction")];
    }

    public static Bundle createArguments(String businessUnitId,
                                         SortOrder direction, boolean allowCached) {
        Bundle args = BusinessUnitLoader.createArguments(businessUnitId, allowCached, false);
        // Stored as an ordinal, so the constructor's values() lookup depends on the enum's
        // declaration order staying fixed.
        args.putInt("sort_direction", direction.ordinal());
        return args;
    }

    @Override
    protected void unregisterObserver() {
        super.unregisterObserver();
    }

    @Override
    protected ListResult<ContactListItem> buildResult(
            SyncStatus status, List<ContactListItem> list) {
        return new ListResult<ContactListItem>(status, list);
    }

    @Override
    protected ListResult<ContactListItem> buildCachedResult(SyncStatus status) {
        List<ContactListItem> list = new ArrayList();

        // Build a fake contact item for the company email address
        Business2 bz = PmApplication.getSessionData().findEntry(businessUnitId);
        if (bz != null) {
            BusinessContact contact = new BusinessContact(bz);
            list.add(contact);
        }

        DatabaseHelper helper = DatabaseHelper.getInstance();
        SQLiteDatabase db = helper.getReadableDatabase();
        try {
            // Any direction other than ASC sorts descending; with ASC both name columns get "
            // COLLATE NOCASE ASC", so "Ann" and "ann" sort together regardless of case.
            String sort = (sortDirection == SortOrder.ASC) ? " COLLATE NOCASE ASC"
                    : " COLLATE NOCASE DESC";
            // The join keeps only contacts whose link row points at businessUnitId, which is bound
            // as a query parameter.
            Cursor cursor = db.rawQuery(
                    "SELECT * FROM employee_contacts" +
                            " JOIN employee_contact_business_unit_ids" +
                            " ON " + ContactBusinessUnitTable.INSTANCE.link.ownerColumn + "=" +
                            IdTable.idColumn + " AND " +
                            ContactBusinessUnitTable.INSTANCE.link.targetColumn + "=?" +
                            " ORDER BY " +
                            ContactTable.firstNameColumn + " " + sort + "," +
                            ContactTable.lastNameColumn + sort,
                    new String[] { businessUnitId });
            try {
                // An empty cursor leaves the list holding just the business entry, or nothing if
                // the unit was not found.
                if (cursor.moveToFirst()) {
                    ContactCursorIndices indices = new ContactCursorIndices(cursor);
                    do {
                        EmployeeContact contact = new EmployeeContact(cursor, indices);

                        list.add(contact);
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        } finally {
            helper.close();
        }
        return buildResult(status, list);
    }
}
