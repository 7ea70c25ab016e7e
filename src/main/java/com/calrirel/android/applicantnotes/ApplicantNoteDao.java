/*
 * Singleton DAO for the manager_applicant_note table: it builds ApplicantNote rows from cursors,
 * wraps cursors in ApplicantNoteCursor column caches, and lists a job application's notes in
 * order. It acts as its own row factory and returns a separate ApplicantNoteTable of the same name
 * as its column-level repository.
 */
package com.calrirel.android.applicantnotes;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.datamodel2.common.CachedTable;
import com.calrirel.android.datamodel2.common.EntityTable;

import java.util.List;

public final class ApplicantNoteDao extends EntityTable<ApplicantNote, ApplicantNoteCursor>
        implements CachedTable.RowFactory<ApplicantNote, ApplicantNoteCursor> {
    public static final ApplicantNoteDao INSTANCE = new ApplicantNoteDao();
    private static final ApplicantNoteTable table;

    static {
        // Static initializers run in textual order, so this runs after INSTANCE is built; the
        // constructor must not read this field.
        table = new ApplicantNoteTable("manager_applicant_note");
    }

    private ApplicantNoteDao() {
        super("manager_applicant_note");
    }

    @Override
    public ApplicantNote createRow(SQLiteDatabase db, Cursor cursor, ApplicantNoteCursor columns) {
        return new ApplicantNote(cursor, columns);
    }

    @Override
    protected ApplicantNoteCursor createCache(Cursor cursor) {
        return new ApplicantNoteCursor(cursor);
    }

    public List<ApplicantNote> queryNotes(SQLiteDatabase db, String jobApplicationId, String filter) {
        // Passes this DAO as the row factory, so each matching row becomes an ApplicantNote
        // through createRow.
        return listByParentOrdered(db, this, jobApplicationId, filter);
    }

    @Override
    public com.calrirel.android.datamodel.columns.EntityTable<ApplicantNote> getRepository() {
        return table;
    }
}
