/*
 * Defines the SQLite table layout for emergency contacts as a prefixed child table. There are six
 * text columns, and each name starts with the given prefix. bindValues fills an insert statement
 * with one contact's values, after the values bound by the parent table.
 */
package com.calrirel.android.datamodel2.emergencycontact;

import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel.columns.PrefixedChildTable;
import com.calrirel.android.datamodel.columns.PrefixedTextColumn;

public class EmergencyContactTable extends PrefixedChildTable<EmergencyContact> {
    public final PrefixedTextColumn firstNameColumn;
    public final PrefixedTextColumn lastNameColumn;
    public final PrefixedTextColumn relationshipColumn;
    public final PrefixedTextColumn homePhoneColumn;
    public final PrefixedTextColumn cellPhoneColumn;
    public final PrefixedTextColumn workPhoneColumn;


    public EmergencyContactTable(String name, String columnPrefix) {
        super(name, columnPrefix);

        firstNameColumn = new PrefixedTextColumn(columnPrefix, "first_name");
        lastNameColumn = new PrefixedTextColumn(columnPrefix, "last_name");
        relationshipColumn = new PrefixedTextColumn(columnPrefix, "relationship");
        homePhoneColumn = new PrefixedTextColumn(columnPrefix, "home_phone");
        cellPhoneColumn = new PrefixedTextColumn(columnPrefix, "cell_phone");
        workPhoneColumn = new PrefixedTextColumn(columnPrefix, "work_phone");

        // The column order here matches the order in which bindValues binds the contact's values.
        addColumns(
                firstNameColumn,
                lastNameColumn,
                relationshipColumn,
                homePhoneColumn,
                cellPhoneColumn,
                workPhoneColumn);
    }


    @Override
    public int bindValues(SQLiteStatement insert, EmergencyContact item) {
        // Binding continues at the index returned for the parent values. For example, if that
        // index is 3, firstName binds at 3, workPhone at 8, and 9 is returned.
        int index = super.bindValuesWithParent(insert, item);

        // SQLiteStatement.bindString rejects null, so the three name fields must be non-null; the
        // phone numbers go through bindNullableString instead.
        insert.bindString(index++, item.firstName);
        insert.bindString(index++, item.lastName);
        insert.bindString(index++, item.relationship);
        bindNullableString(insert,index++,item.homePhone);
        bindNullableString(insert,index++,item.cellPhone);
        bindNullableString(insert,index++,item.workPhone);

        return index;
    }


}
