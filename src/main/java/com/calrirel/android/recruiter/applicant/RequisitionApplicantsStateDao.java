/*
 * Table access for recruiter_requisition_applicants_state rows, with two row factories. The DAO
 * itself builds states without applicants, while cursorMapper passes the database along so
 * applicants are loaded from recruiter_applicant. Writes either upsert a whole state or, through
 * saveState, update only the times and status of an existing row. Both writes open and close the
 * shared DatabaseHelper around the call.
 */
package com.calrirel.android.recruiter.applicant;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.datamodel2.common.CachedTable;
import com.calrirel.android.datamodel2.common.EntityTable;

public final class RequisitionApplicantsStateDao
        extends EntityTable<RequisitionApplicantsState, RequisitionApplicantsStateColumns>
        implements CachedTable.RowFactory<RequisitionApplicantsState, RequisitionApplicantsStateColumns>
{
    public static final RequisitionApplicantsStateDao instance = new RequisitionApplicantsStateDao();
    private static final RequisitionApplicantsStateSchema schema =
            new RequisitionApplicantsStateSchema("recruiter_requisition_applicants_state");

    private RequisitionApplicantsStateDao()
    {
        super("recruiter_requisition_applicants_state", ApplicantRepository.instance);
    }

    public static void saveState(RequisitionApplicantsState state)
    {
        final DatabaseHelper helper = DatabaseHelper.getInstance();
        final SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // UPDATE only: a requisition without a row yet is not inserted here.
            schema.saveState(db, state);
        } finally {
            helper.close();
        }
    }

    @Override
    public RequisitionApplicantsState createRow(SQLiteDatabase db, Cursor c, RequisitionApplicantsStateColumns columns)
    {
        // No database is passed, so states from this factory have an empty applicant list.
        return new RequisitionApplicantsState(c, columns);
    }

    @Override
    protected RequisitionApplicantsStateColumns createCache(Cursor c)
    {
        return new RequisitionApplicantsStateColumns(c);
    }

    public RequisitionApplicantsState findByRequisitionId(String requisitionId)
    {
        return super.fetchByKey(requisitionId, this);
    }

    public RequisitionApplicantsState findByRequisitionIdRaw(String requisitionId)
    {
        // Same key lookup as findByRequisitionId, but through cursorMapper, which forwards the
        // database so the applicant list is filled when that database is non-null.
        return super.fetchByKey(requisitionId, cursorMapper);
    }

    public void update(RequisitionApplicantsState state)
    {
        final DatabaseHelper helper = DatabaseHelper.getInstance();
        final SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // Full-row upsert, unlike saveState, which writes only the times and status.
            super.upsert(db, state);
        } finally {
            helper.close();
        }
    }

    @Override
    public com.calrirel.android.datamodel.columns.EntityTable<RequisitionApplicantsState> getRepository()
    {
        return schema;
    }

    private static final CachedTable.RowFactory<RequisitionApplicantsState, RequisitionApplicantsStateColumns> cursorMapper =
            new CachedTable.RowFactory<RequisitionApplicantsState, RequisitionApplicantsStateColumns>() {
                @Override
                public RequisitionApplicantsState createRow(
                        SQLiteDatabase db, Cursor c, RequisitionApplicantsStateColumns cache)
                {
                    return new RequisitionApplicantsState(db, c, cache);
                }
            };
}
