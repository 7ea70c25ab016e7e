/*
 * Defines the SQLite columns for business-unit rows and binds a BusinessUnit's fields into an
 * insert statement. Subclasses supply only the table name. The constructor registers six columns
 * after the id columns of IdTable, in the same order that bindValues fills the parameters.
 */
package com.calrirel.android.roster2;

import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel.columns.PrefixedTextColumn;
import com.calrirel.android.datamodel.columns.TextColumn;

public abstract class BusinessUnitTable<E extends BusinessUnit> extends IdTable<E> {

    public static final PrefixedTextColumn businessUnitIdColumn = new PrefixedTextColumn("business_unit_id");
    public static final PrefixedTextColumn businessUnitNameColumn = new PrefixedTextColumn("business_unit_name");
    public static final TextColumn startDateColumn = new TextColumn("start_date");
    public static final TextColumn endDateColumn = new TextColumn("end_date");
    public static final PrefixedTextColumn startDateLocalColumn = new PrefixedTextColumn("start_date_local");
    public static final PrefixedTextColumn timeZoneColumn = new PrefixedTextColumn("time_zone");

    public BusinessUnitTable(String tableName) {
        super(tableName);
        addColumns(businessUnitIdColumn, businessUnitNameColumn, startDateColumn, endDateColumn,
                startDateLocalColumn, timeZoneColumn);
    }

    @Override
    public int bindValues(SQLiteStatement program, E object) {
        // The parent binds its own columns and returns the next free parameter index. Each bind
        // below post-increments that index, and the index after the last value is returned so a
        // subclass can keep binding.
        int i = super.bindValues(program, object);
        program.bindString(i++, object.businessUnitId);
        program.bindString(i++, object.businessUnitName);
        bindTimestamp(program, i++, object.startDate);
        bindTimestamp(program, i++, object.endDate);
        // The start date is bound a second time, passed with the unit's time zone, to fill the
        // start_date_local column.
        bindDateWithZone(program, i++, object.startDate, object.timeZone);
        program.bindString(i++, object.timeZone.getID());
        return i;
    }
}
