/*
 * Singleton data access for requisition note rows in the recruiter_requisition_notes table, with
 * rows read through a RequisitionNoteCursor. The table's schema adds a foreign key column linking
 * each note row to recruiter_requisitions.
 */
package com.calrirel.android.recruiter.requisitions;

import android.database.Cursor;

import com.calrirel.android.datamodel.columns.ChildTable;
import com.calrirel.android.datamodel.columns.ForeignKeyColumn;
import com.calrirel.android.requisition.RequisitionNoteCursor;
import com.calrirel.android.requisition.RequisitionNoteDao;
import com.calrirel.android.requisition.RequisitionNoteTable;

public class RequisitionNotesTable extends RequisitionNoteDao {

    public static class NotesTableRef extends RequisitionNoteTable {

        public NotesTableRef(String tableName) {
            super(tableName);
            // The parent column points at recruiter_requisitions, tying each note row to its
            // requisition.
            addColumns(new ForeignKeyColumn(ChildTable.parentColumn, "recruiter_requisitions"));
        }
    }

    public static final RequisitionNotesTable INSTANCE = new RequisitionNotesTable();
    /**
     * This name must match the one passed to the DAO constructor so schema and queries address the
     * same table.
     */
    public static final NotesTableRef TABLE = new NotesTableRef("recruiter_requisition_notes");

    private RequisitionNotesTable() {
        super("recruiter_requisition_notes");
    }

    @Override
    public NotesTableRef getRepository() {
        return TABLE;
    }

    @Override
    protected RequisitionNoteCursor createCache(Cursor cursor) {
        return new RequisitionNoteCursor(cursor);
    }
}
