/*
 * Parent DAO for the manager_requisitions table: it wraps rows in RequisitionCursor and uses
 * RequisitionsTableDef as its definition. The constructor registers the notes, expenses and
 * sources DAOs as children. Each of those child tables declares a foreign key back to this table.
 */
package com.calrirel.android.requisition2;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.EntityTable;
import com.calrirel.android.requisition.Requisition;
import com.calrirel.android.requisition.RequisitionCursor;

public class RequisitionsTable extends EntityTable<Requisition, RequisitionCursor> {
    public static final RequisitionsTable INSTANCE = new RequisitionsTable();
    public static final RequisitionsTableDef TABLE = new RequisitionsTableDef("manager_requisitions");

    private RequisitionsTable() {
        // The children are passed in the order notes, expenses, sources.
        super("manager_requisitions", NotesTable.INSTANCE, ExpensesTable.INSTANCE, SourcesTable.INSTANCE);
    }

    @Override
    protected RequisitionCursor createCache(Cursor cursor) {
        return new RequisitionCursor(cursor);
    }

    @Override
    public RequisitionsTableDef getRepository() {
        return TABLE;
    }
}
