/*
 * Singleton table access for manager job-application alerts, building each alert from a cursor
 * through AlertCursorColumns and the alert's cursor constructor. It pairs the alert table with
 * ManagerJobApplicationAlertJobsTable as its link table. It bulk-deletes alerts and their links
 * for a set of business units and reads all rows, closing the database helper afterwards.
 * clearTable ignores temporary-table requests, and upgradeTable delegates only when the old
 * version is below 216.
 */
package com.calrirel.android.datamodel2.managerjobapplicationalerts;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel2.common.CachedTable.RowFactory;
import com.calrirel.android.datamodel2.common.EntityTable;
import com.calrirel.android.logging.Log2;

import java.util.List;

public final class ManagerJobApplicationAlertDao extends EntityTable<ManagerJobApplicationAlert, AlertCursorColumns> implements RowFactory<ManagerJobApplicationAlert, AlertCursorColumns> {

    public static final ManagerJobApplicationAlertDao INSTANCE = new ManagerJobApplicationAlertDao();

    private final static ManagerJobApplicationAlertTable tableDefinition;

    static {
        tableDefinition = new ManagerJobApplicationAlertTable("manager_job_application_alert");
    }

    private ManagerJobApplicationAlertDao() {
        super("manager_job_application_alert", ManagerJobApplicationAlertJobsTable.INSTANCE);
    }

    public static void deleteForBusinessUnits(SQLiteDatabase db, String whereBusinessUnits) {
        String where = "manager_job_application_alert." + ManagerJobApplicationAlertTable.businessUnitIdColumn + " IN (SELECT "
                + IdTable.idColumn + " FROM business_unit_data WHERE " + whereBusinessUnits + ")";
        // Links go first, because their delete picks owners through a subquery on the alert table
        // that would match nothing once the alerts are gone.
        ManagerJobApplicationAlertJobsTable.INSTANCE.deleteWhere(db, where);
        int rows = db.delete("manager_job_application_alert", where, null);
        if (rows > 0 && Log2.isDebugEnabled()) {
            Log2.logTrace(String.format("ME_DATA_REFRESH: deleted %d rows from %s", rows,
                    "manager_job_application_alert"));
        }
    }

    @Override
    public com.calrirel.android.datamodel.columns.EntityTable<ManagerJobApplicationAlert> getRepository() {
        return tableDefinition;
    }

    @Override
    public ManagerJobApplicationAlert createRow(SQLiteDatabase db, Cursor cursor, AlertCursorColumns cache) {
        return new ManagerJobApplicationAlert(db, cursor, cache);
    }

    @Override
    protected AlertCursorColumns createCache(Cursor cursor) {
        return new AlertCursorColumns(cursor);
    }

    public List<ManagerJobApplicationAlert> getAll() {
        DatabaseHelper db = DatabaseHelper.getInstance();
        SQLiteDatabase rdb = db.getReadableDatabase();
        try {
            // Null selection and arguments select every row; the finally block closes the helper
            // after queryRows has produced the list.
            return queryRows(rdb, this, null, null);
        } finally {
            db.close();
        }
    }

    @Override
    public void clearTable(SQLiteDatabase db, boolean temporary) {
        // Requests for a temporary table clear nothing.
        if (!temporary) {
            super.clearTable(db, temporary);
        }
    }

    @Override
    public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 216) {
            super.upgradeTable(db, oldVersion, newVersion);
        }
    }
}
