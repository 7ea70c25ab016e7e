/*
 * Declares the SQLite columns every roster entry table shares and writes a RosterEntry's fields
 * into a prepared insert statement. The column definitions are static, so subclasses and the
 * cursor-reading classes all refer to the same names, and each concrete table supplies only its
 * name.
 */
package com.calrirel.android.roster2;

import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel.columns.IntegerColumn;
import com.calrirel.android.datamodel.columns.PrefixedTextColumn;
import com.calrirel.android.datamodel.columns.TextColumn;

/**
 * Columns shared by roster tables. addColumns order must match the bind order in bindValues.
 */
public abstract class RosterTable<E extends RosterEntry> extends IdTable<E> {

    public static final PrefixedTextColumn rosterId;
    public static final PrefixedTextColumn versionId = new PrefixedTextColumn("version_id");
    public static final PrefixedTextColumn personId = new PrefixedTextColumn("person_id");
    public static final PrefixedTextColumn firstName = new PrefixedTextColumn("first_name");
    public static final PrefixedTextColumn lastName = new PrefixedTextColumn("last_name");
    public static final IntegerColumn hasPhoto = new IntegerColumn("has_photo");
    public static final TextColumn startDate = new TextColumn("start_date");
    public static final TextColumn endDate = new TextColumn("end_date");
    public static final IntegerColumn earlyOutClose = new IntegerColumn("early_out_close");
    public static final PrefixedTextColumn jobTitle = new PrefixedTextColumn("job_title");
    public static final PrefixedTextColumn jobCode = new PrefixedTextColumn("job_code");
    public static final PrefixedTextColumn tasks = new PrefixedTextColumn("tasks");

    static {
        PrefixedTextColumn rosterIdColumn = new PrefixedTextColumn("roster_id");
        rosterIdColumn.setNotNull();
        rosterId = rosterIdColumn;
    }

    public RosterTable(String tableName) {
        super(tableName);
        addColumns(rosterId, versionId, personId, firstName, lastName, hasPhoto,
                startDate, endDate, earlyOutClose, jobTitle, jobCode, tasks);
    }

    public int bindValues(SQLiteStatement statement, E object) {
        // Continues from the index the parent returns after binding its own columns, and returns
        // the index past the last bound value.
        int i = super.bindValues(statement, object);
        // Android's bindString throws IllegalArgumentException on null, so these fields must be
        // non-null; jobCode and tasks go through bindNullableString instead.
        statement.bindString(i++, object.rosterId);
        statement.bindString(i++, object.versionId);
        statement.bindString(i++, object.personId);
        statement.bindString(i++, object.firstName);
        statement.bindString(i++, object.lastName);
        // Booleans go through bindBoolean, matching the integer has_photo and early_out_close
        // columns that the cursor readers treat as true when nonzero.
        bindBoolean(statement, i++, object.hasPhoto);
        bindTimestamp(statement, i++, object.startDate);
        bindTimestamp(statement, i++, object.endDate);
        bindBoolean(statement, i++, object.earlyOutClose);
        statement.bindString(i++, object.jobTitle);
        bindNullableString(statement, i++, object.jobCode);
        bindNullableString(statement, i++, object.tasks);
        return i;
    }
}
