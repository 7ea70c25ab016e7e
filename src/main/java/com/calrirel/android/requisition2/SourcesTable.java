/*
 * Binds requisition sources to the manager_requisition_sources table through one shared DAO and
 * one table definition. The definition adds a foreign key parent column referencing
 * manager_requisitions. RequisitionsTable registers this DAO as a child, and rows are read through
 * RequisitionLabelCursor.
 */
package com.calrirel.android.requisition2;

import android.database.Cursor;

import com.calrirel.android.datamodel.columns.ForeignKeyColumn;
import com.calrirel.android.datamodel.columns.ChildTable;
import com.calrirel.android.requisition.RequisitionLabelCursor;
import com.calrirel.android.requisition.RequisitionLabelDao;
import com.calrirel.android.requisition.RequisitionLabelTable;

public class SourcesTable extends RequisitionLabelDao {
    public static final SourcesTable INSTANCE = new SourcesTable();
    public static final RequisitionLabelTable TABLE = new SourcesTableDef("manager_requisition_sources");

    private SourcesTable() {
        super("manager_requisition_sources");
    }

    @Override
    protected RequisitionLabelCursor createCache(Cursor cursor) {
        return new RequisitionLabelCursor(cursor);
    }

    @Override
    public RequisitionLabelTable getRepository() {
        return TABLE;
    }

    /**
     * Gets the same table name literal as the DAO and adds the parent column on top of the
     * inherited label columns.
     */
    private static class SourcesTableDef extends RequisitionLabelTable {
        public SourcesTableDef(String name) {
            super(name);
            addColumns(new ForeignKeyColumn(ChildTable.parentColumn, "manager_requisitions"));
        }
    }
}
