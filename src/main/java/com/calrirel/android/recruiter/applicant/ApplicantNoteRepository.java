/*
 * Singleton table access for applicant notes stored in recruiter_applicant_note. It is its own row
 * factory, mapping cursor rows to ApplicantNote through column indices cached in
 * ApplicantNoteColumns. getRepository exposes the note schema.
 */
package com.calrirel.android.recruiter.applicant;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.datamodel2.common.CachedTable;
import com.calrirel.android.datamodel2.common.EntityTable;

import java.util.List;

public final class ApplicantNoteRepository
        extends EntityTable<ApplicantNote, ApplicantNoteColumns>
        implements CachedTable.RowFactory<ApplicantNote, ApplicantNoteColumns>
{
    public static final ApplicantNoteRepository instance = new ApplicantNoteRepository();
    public static final ApplicantNoteTable table =
            new ApplicantNoteTable("recruiter_applicant_note");

    private ApplicantNoteRepository()
    {
        super("recruiter_applicant_note");
    }

    @Override
    public ApplicantNote createRow(SQLiteDatabase db, Cursor c, ApplicantNoteColumns columns)
    {
        return new ApplicantNote(c, columns);
    }

    @Override
    protected ApplicantNoteColumns createCache(Cursor c)
    {
        return new ApplicantNoteColumns(c);
    }

    /**
     * Returns the notes whose parent is the given applicant, sorted by the caller's ordering text.
     */
    public List<ApplicantNote> findNotes(SQLiteDatabase db, String applicantId, String orderByClause)
    {
        return listByParentOrdered(db, this, applicantId, orderByClause);
    }

    @Override
    public com.calrirel.android.datamodel.columns.EntityTable<ApplicantNote> getRepository()
    {
        return table;
    }
}
