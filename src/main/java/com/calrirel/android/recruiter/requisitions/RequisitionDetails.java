/*
 * Recruiter-side requisition that can be built from a database row or from JSON. Its notes,
 * expenses and sources are read from and written to this package's three child tables, and each
 * read returns rows newest first.
 */
package com.calrirel.android.recruiter.requisitions;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.calrirel.android.requisition.Requisition;
import com.calrirel.android.requisition.RequisitionItem;
import com.calrirel.android.requisition.RequisitionLabel;
import com.calrirel.android.requisition.RequisitionNote;

public class RequisitionDetails extends Requisition {

    public RequisitionDetails(SQLiteDatabase db, Cursor cursor, RequisitionCursor accessor) {
        super(db, cursor, accessor);
    }

    public RequisitionDetails(Cursor cursor, RequisitionCursor accessor) {
        super(cursor, accessor);
    }

    public RequisitionDetails(JSONObject object) throws JSONException {
        super(object);
    }

    @Override
    protected List<RequisitionNote> loadNotes(SQLiteDatabase db, String id) {
        // Each load override queries one child table by the parent requisition id, so swapping a
        // table here changes where reads come from but not where writeChildRows stores rows.
        return RequisitionNotesTable.INSTANCE.findAllNewestFirst(db, id);
    }

    @Override
    protected List<RequisitionItem> loadExpenses(SQLiteDatabase db, String id) {
        return RequisitionExpenseTable.INSTANCE.findAllNewestFirst(db, id);
    }

    @Override
    protected List<RequisitionLabel> loadSources(SQLiteDatabase db, String id) {
        return RequisitionSourceTable.INSTANCE.findAllNewestFirst(db, id);
    }

    @Override
    public void writeChildRows(SQLiteDatabase db) {
        // The parent's own child rows are written first, then the notes, expenses and sources
        // lists are upserted into their tables.
        super.writeChildRows(db);

        // store related records in their tables
        RequisitionNotesTable.INSTANCE.upsertAll(db, notes);
        RequisitionExpenseTable.INSTANCE.upsertAll(db, expenses);
        RequisitionSourceTable.INSTANCE.upsertAll(db, sources);
    }
}
