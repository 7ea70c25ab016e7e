/*
 * Binds requisition notes to the manager_requisition_notes table through one shared DAO and one
 * table definition. The definition adds a foreign key parent column referencing
 * manager_requisitions. RequisitionsTable registers this DAO as a child, and rows are read through
 * RequisitionNoteCursor.
 */
package com.calrirel.android.requisition2;

import android.database.Cursor;

import com.calrirel.android.datamodel.columns.ChildTable;
import com.calrirel.android.datamodel.columns.ForeignKeyColumn;
import com.calrirel.android.requisition.RequisitionNoteCursor;
import com.calrirel.android.requisition.RequisitionNoteDao;
import com.calrirel.android.requisition.RequisitionNoteTable;

public class NotesTable extends RequisitionNoteDao {
    public static final NotesTable INSTANCE = new NotesTable();
    public static final RequisitionNoteTable TABLE = new NotesTableDef("manager_requisition_notes");

    private NotesTable() {
        super("manager_requisition_notes");
    }

    @Override
    protected RequisitionNoteCursor createCache(Cursor cursor) {
        return new RequisitionNoteCursor(cursor);
    }

    @Override
    public RequisitionNoteTable getRepository() {
        return TABLE;
    }

    /**
     * Gets the same table name literal as the DAO and adds the parent column on top of the
     * inherited note columns.
     */
    private static class NotesTableDef extends RequisitionNoteTable {
        public NotesTableDef(String name) {
            super(name);
            addColumns(new ForeignKeyColumn(ChildTable.parentColumn, "manager_requisitions"));
        }
    }
}
