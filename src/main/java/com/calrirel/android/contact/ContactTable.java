/*
 * Describes a SQLite contact table as the base id table plus six contact columns. It can bind a
 * Contact's fields into a prepared statement in the same order the columns were added.
 */
package com.calrirel.android.contact;

import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel.columns.IntegerColumn;
import com.calrirel.android.datamodel.columns.PrefixedTextColumn;

public class ContactTable<T extends Contact> extends IdTable<T> {

    /**
     * The column definitions are static and shared by every ContactTable instance and by
     * ContactCursor, which reads their names.
     */
    public final static PrefixedTextColumn firstNameColumn = new PrefixedTextColumn("first_name");
    public final static PrefixedTextColumn lastNameColumn = new PrefixedTextColumn("last_name");
    public final static PrefixedTextColumn emailColumn = new PrefixedTextColumn("email");
    public final static PrefixedTextColumn homePhoneColumn = new PrefixedTextColumn("home_phone");
    public final static PrefixedTextColumn cellPhoneColumn = new PrefixedTextColumn("cell_phone");
    public final static IntegerColumn hasPhotoColumn = new IntegerColumn("has_photo");

    public ContactTable(String name) {
        super(name);

        // bindContactValues binds these same columns in this order, right after the base columns.
        addColumns(firstNameColumn, lastNameColumn, emailColumn, homePhoneColumn, cellPhoneColumn,
                hasPhotoColumn);
    }

    // Binds the contact columns after the base ones; returns the next free index.
    public int bindContactValues(SQLiteStatement st, T t) {
        // The base bindValues returns the first index after its own columns, so the contact values
        // follow directly.
        int i = super.bindValues(st, t);

        // bindString rejects null, so first and last name must be set. Contact fills both through
        // required getString calls; the other text fields may be null.
        st.bindString(i++, t.firstName);
        st.bindString(i++, t.lastName);
        this.bindNullableString(st, i++, t.email);
        this.bindNullableString(st, i++, t.homePhone);
        this.bindNullableString(st, i++, t.cellPhone);
        this.bindBoolean(st, i++, t.hasPhoto);

        // Example: if the base columns take indexes 1 to 3, i starts at 4, the six binds use 4 to
        // 9, and 10 is returned.
        return i;
    }
}
