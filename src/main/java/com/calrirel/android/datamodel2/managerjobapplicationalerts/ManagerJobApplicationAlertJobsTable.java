package com.calrirel.android.datamodel2.managerjobapplicationalerts;

import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.relation.RelationSync;
import com.calrirel.android.logging.Log2;

/**
 * Link rows from an alert to business_unit_job_id values, shared through INSTANCE.
 */
public final class ManagerJobApplicationAlertJobsTable extends RelationSync {

    public static final ManagerJobApplicationAlertJobsTable INSTANCE = new ManagerJobApplicationAlertJobsTable();

    private ManagerJobApplicationAlertJobsTable() {
        super("manager_job_application_alert_jobs", 
                "manager_job_application_alert", 
                "business_unit_job_id");
    }

    /**
     * Delete all job links of the alerts selected by the given where clause.
     *
     * @param db open database, write-enabled
     * @param whereBusinessUnits where clause selecting records from manager_job_application_alert.
     */
    @SuppressLint("DefaultLocale")
    public void deleteWhere(SQLiteDatabase db, String whereBusinessUnits) {
        // whereBusinessUnits is inserted as raw SQL into the subquery, with no bound arguments. It
        // must select rows of manager_job_application_alert. The trace is logged only when rows
        // were deleted and debug logging is on.
        int rows = db.delete("manager_job_application_alert_jobs",
                link.ownerColumn + " IN (SELECT "
                        + IdTable.idColumn + " FROM manager_job_application_alert WHERE "
                        + whereBusinessUnits + ")",
                null);
        if (rows > 0 && Log2.isDebugEnabled()) {
            Log2.logTrace(String.format("ME_DATA_REFRESH: deleted %d rows from %s", rows,
                    "manager_job_application_alert_jobs"));
        }
    }

    /**
     * Delete the stale job links of the alerts belonging to the given business unit.
     * @param db
     * @param businessUnitId
     */
    public void deleteStaleForBusinessUnit(SQLiteDatabase db, String businessUnitId) {
        // The business unit id is bound as the single argument.
        String where = "manager_job_application_alert." +
                ManagerJobApplicationAlertTable.businessUnitIdColumn.name + "=?";
        deleteStale(db, "business_unit_job", where, businessUnitId);
    }
}
