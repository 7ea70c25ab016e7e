/*
 * Extends the contact table definition with person id and managerial columns, and binds a
 * contact's values into an insert in column order.
 */
package com.calrirel.android.model.employeecontact;

import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.contact.ContactTable;
import com.calrirel.android.datamodel.columns.IntegerColumn;
import com.calrirel.android.datamodel.columns.PrefixedTextColumn;

public class ContactStatementBinder extends ContactTable<ContactWithBusinessUnits> {

    public static final PrefixedTextColumn personIdColumn =
            new PrefixedTextColumn("person_id");
    public static final IntegerColumn managerialColumn =
            new IntegerColumn("is_managerial");

    public ContactStatementBinder(String tableName) {
        super(tableName);
        addColumns(personIdColumn, managerialColumn);
    }

    @Override
    public int bindValues(SQLiteStatement insert, ContactWithBusinessUnits contact) {
        // bindContactValues returns the next free bind index: for example 5 puts localId at 5 and
        // the flag at 6, and 7 is returned for any later binder.
        int column = super.bindContactValues(insert, contact);
        insert.bindString(column++, contact.localId);
        bindBoolean(insert, column, contact.isManager);
        return column + 1;
    }
}
