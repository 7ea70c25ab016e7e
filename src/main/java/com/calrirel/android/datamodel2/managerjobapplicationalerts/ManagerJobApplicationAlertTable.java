/*
 * Declares the alert table's business_unit_id and any_jobs columns on top of the id table and
 * binds an alert's values into a statement in that same column order.
 */
package com.calrirel.android.datamodel2.managerjobapplicationalerts;

import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel.columns.IntegerColumn;
import com.calrirel.android.datamodel.columns.PrefixedTextColumn;

public class ManagerJobApplicationAlertTable extends IdTable<ManagerJobApplicationAlert> {

    public static final PrefixedTextColumn businessUnitIdColumn = new PrefixedTextColumn("business_unit_id");

    public static final IntegerColumn anyJobsColumn = new IntegerColumn("any_jobs");

    public ManagerJobApplicationAlertTable(String name) {
        super(name);
        addColumns(businessUnitIdColumn, anyJobsColumn);
    }

    @Override
    public int bindValues(SQLiteStatement statement, ManagerJobApplicationAlert entity) {
        // The base class binds its columns first and returns the next free index; two more are
        // bound here and the index after them is returned.
        int index = super.bindValues(statement, entity);
        statement.bindString(index++, entity.businessUnitId);
        bindBoolean(statement, index++, entity.getAnyJobs());
        return index;
    }
}
