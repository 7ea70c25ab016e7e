/*
 * Process-wide repository for cached requisition applicant states, backed by
 * RequisitionApplicantsStateDao and reporting EditRequisition as its service. It builds no server
 * requests, because createRequest always throws. clearOldStates prunes the table directly with
 * SQL.
 */
package com.calrirel.android.recruiter.applicant;

import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.login.LoginFlow;
import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.business.RecruiterPermission;
import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel2.common.ConfiguredRepository;
import com.calrirel.android.datamodel2.common.EntityRepository;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.logging.DateHelper;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Cached state of all Applicants for a requisition.
 */
public final class RequisitionApplicantsStateRepository extends ConfiguredRepository<RequisitionApplicantsState>
{
    private static RequisitionApplicantsStateRepository instance;

    private RequisitionApplicantsStateRepository()
    {
        super(RequisitionApplicantsStateDao.instance);
    }

    @Override
    public RecruiterPermission getService()
    {
        return RecruiterPermission.EditRequisition;
    }

    @Override
    public String getName()
    {
        return "RecruiterRequisitionApplicantsStateRepository";
    }

    @Override
    public LoginFlow createRequest(String parentId, LoadReason trigger, boolean async)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Synchronized lazy creation. instance is assigned only after openAndLoad returns, so a
     * failure there leaves it null and the next call tries again.
     */
    public static synchronized RequisitionApplicantsStateRepository getInstance()
    {
        if (instance == null) {
            RequisitionApplicantsStateRepository repository = new RequisitionApplicantsStateRepository();
            EntityRepository.openAndLoad(repository);
            instance = repository;
        }
        return instance;
    }

    public static void clearOldStates()
    {
        final DatabaseHelper helper = DatabaseHelper.getInstance();
        final SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // Deletes states whose requisition no longer exists in recruiter_requisitions, or
            // whose last update is older than 24 hours. The cutoff is now minus 24 * 3,600,000 =
            // 86,400,000 ms, formatted as an ISO date-time and compared as text with the stored
            // value.
            db.execSQL("DELETE FROM recruiter_requisition_applicants_state"+
                            " WHERE "+ IdTable.idColumn+" NOT IN (SELECT "+IdTable.idColumn+
                            " FROM recruiter_requisitions)"+
                            " OR "+ RequisitionApplicantsStateSchema.lastUpdateTimeField+"<?",
                    new String[] { DateHelper.formatIsoDateTime(
                            new Date(System.currentTimeMillis()-24*TimeUnit.HOURS.toMillis(1)))
                    });
        } finally {
            helper.close();
        }
    }
}
