/*
 * Single shared table for recruiter requisitions, with notes, expense and source tables as its
 * children. It offers two ways to turn a cursor row into RequisitionDetails: its own createRow,
 * which also receives the database, and the static reader, which builds from the cursor columns
 * alone. findRequisition uses the former and findRequisitionWithReader the latter.
 */
package com.calrirel.android.recruiter.requisitions;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.datamodel2.common.CachedTable;
import com.calrirel.android.datamodel2.common.EntityTable;

public final class RequisitionTable extends EntityTable<RequisitionDetails, RequisitionCursor>
    implements CachedTable.RowFactory<RequisitionDetails, RequisitionCursor> {
    public static final RequisitionTable instance = new RequisitionTable();
    private static final RequisitionQuery table = new RequisitionQuery("recruiter_requisitions");
    private static final CachedTable.RowFactory<RequisitionDetails, RequisitionCursor> reader =
            new CachedTable.RowFactory<RequisitionDetails, RequisitionCursor>() {
                @Override
                public RequisitionDetails createRow(
                        SQLiteDatabase db, Cursor c, RequisitionCursor columns) {
                    return new RequisitionDetails(c, columns);
                }
            };

    private RequisitionTable() {
        super("recruiter_requisitions", RequisitionNotesTable.INSTANCE,
                RequisitionExpenseTable.INSTANCE, RequisitionSourceTable.INSTANCE);
    }

    @Override
    public RequisitionDetails createRow(SQLiteDatabase db, Cursor c, RequisitionCursor columns) {
        return new RequisitionDetails(db, c, columns);
    }

    @Override
    protected RequisitionCursor createCache(Cursor c) {
        return new RequisitionCursor(c);
    }

    /**
     * The repository returned is the static RequisitionQuery for the same recruiter_requisitions
     * table name.
     */
    @Override
    public RequisitionQuery getRepository() {
        return table;
    }

    public RequisitionDetails findRequisition(String id) {
        return super.fetchByKey(id, this);
    }

    public RequisitionDetails findRequisitionWithReader(String id) {
        return super.fetchByKey(id, reader);
    }
}
