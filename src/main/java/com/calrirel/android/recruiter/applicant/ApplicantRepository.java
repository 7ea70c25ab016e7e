/*
 * Singleton access to recruiter_applicant rows. It is its own row factory, so each row becomes an
 * ApplicantRecord built with the database handle. The base receives
 * ApplicantNoteRepository.instance alongside the table name. Lookups cover every applicant of a
 * parent, those of a parent with a given type, and one applicant by id.
 */
package com.calrirel.android.recruiter.applicant;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.datamodel.comments.AuthorType;
import com.calrirel.android.datamodel2.common.CachedTable;
import com.calrirel.android.datamodel2.common.EntityTable;

import java.util.List;

public final class ApplicantRepository
        extends EntityTable<ApplicantRecord, ApplicantColumns>
        implements CachedTable.RowFactory<ApplicantRecord, ApplicantColumns>
{
    public static final ApplicantRepository instance = new ApplicantRepository();
    public static final ApplicantTable table =
            new ApplicantTable("recruiter_applicant");

    private ApplicantRepository()
    {
        super("recruiter_applicant", ApplicantNoteRepository.instance);
    }

    @Override
    public ApplicantRecord createRow(SQLiteDatabase db, Cursor c, ApplicantColumns columns)
    {
        return new ApplicantRecord(db, c, columns);
    }

    @Override
    protected ApplicantColumns createCache(Cursor c)
    {
        return new ApplicantColumns(c);
    }

    public List<ApplicantRecord> findByParentId(SQLiteDatabase db, String applicantId)
    {
        return listByParent(db, this, applicantId);
    }

    public List<ApplicantRecord> findByParentAndType(SQLiteDatabase db, String parentId, AuthorType authorType, String sort)
    {
        // Both values are bound as strings, and the AuthorType ordinal is matched against
        // ApplicantTable.statusColumn. Example: an AuthorType with ordinal 1 binds "1".
        return queryRows(db, this,
                "parent_id=? AND "+ApplicantTable.statusColumn+"=?", sort,
                parentId, Integer.toString(authorType.ordinal()));
    }

    public ApplicantRecord findById(String applicantId)
    {
        return super.fetchByKey(applicantId, this);
    }

    @Override
    public com.calrirel.android.datamodel.columns.EntityTable<ApplicantRecord> getRepository()
    {
        return table;
    }
}
