/*
 * Defines the single table object for manager job application filters. It builds filter rows from
 * cursors through FilterCursor, looks filters up by id, and handles clearing and schema upgrades.
 * Static bulk operations delete a business unit's filters along with their link rows, prune stale
 * links, or reset score and tax-credit fields with raw SQL. FilterRegistry goes through INSTANCE
 * for row writes and cursor setup.
 */
package com.calrirel.android.datamodel2.managerjobapplicationfilters;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel2.common.CachedTable;
import com.calrirel.android.datamodel2.common.EntityTable;
import com.calrirel.android.datamodel2.managerjobapplicationalerts.ManagerJobApplicationAlertJobsTable;
import com.calrirel.android.datamodel2.managerjobapplications.ManagerJobApplicationFilterJobsTable;
import com.calrirel.android.logging.Log2;

import java.util.Locale;

public final class FilterTable
        extends EntityTable<ManagerJobApplicationFilter, FilterCursor>
        implements CachedTable.RowFactory<ManagerJobApplicationFilter, FilterCursor>
{

    public static final FilterTable INSTANCE = new FilterTable();

    /**
     * The column description returned by getRepository; it names the same table as the
     * constructor.
     */
    private static final ManagerJobApplicationFilterTable tableInfo =
            new ManagerJobApplicationFilterTable("manager_job_application_filter");

    private FilterTable() {
        super("manager_job_application_filter",
                ManagerJobApplicationFilterJobsTable.INSTANCE,
                ManagerJobApplicationFilterAvailabilityDao.instance);
    }

    /**
     * selectOnDataModelId is a raw SQL condition on business_unit_data placed in a subquery
     * without bound arguments; rows in the jobs link table and the availability table are removed
     * before the filter rows, all selected by the same condition.
     */
    public static void deleteForBusinessUnit(SQLiteDatabase db, String selectOnDataModelId) {
        final String selectOnBusinessUnitId = "manager_job_application_filter." + ManagerJobApplicationFilterTable.businessUnitIdColumn
                + " IN (SELECT " + IdTable.idColumn + " FROM business_unit_data"
                + " WHERE " + selectOnDataModelId + ')';
        ManagerJobApplicationFilterJobsTable.INSTANCE.deleteForFilter(db, selectOnBusinessUnitId);
        ManagerJobApplicationFilterAvailabilityDao.deleteByFilter(db, selectOnBusinessUnitId);
        int deleted = db.delete("manager_job_application_filter", selectOnBusinessUnitId, null);
        if (deleted > 0 && Log2.isDebugEnabled()) {
            Log2.logTrace(String.format(Locale.getDefault(), "ME_DATA_REFRESH: deleted %d rows from %s", deleted, "manager_job_application_filter"));
        }
    }

    /**
     * Opens and closes its own database connection; deleteSelections controls only the
     * availability rows, while filter-job and alert-job links are always pruned.
     */
    public static void deleteStaleLinks(final String businessUnitId, final boolean deleteSelections) {
        final DatabaseHelper dbHelper = DatabaseHelper.getInstance();
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            ManagerJobApplicationFilterJobsTable.INSTANCE.deleteStaleForBusinessUnit(db, businessUnitId);

            if (deleteSelections) {
                ManagerJobApplicationFilterAvailabilityDao.deleteStale(db, businessUnitId);
            }

            ManagerJobApplicationAlertJobsTable.INSTANCE.deleteStaleForBusinessUnit(db, businessUnitId);

        } finally {
            /* Done using database for now. */
            dbHelper.close();
        }
    }

    public static void resetFilterFields(SQLiteDatabase db, String businessUnitId, boolean resetScores,
                                         boolean resetTaxCredit) {

        // Example: with both flags true this builds UPDATE manager_job_application_filter SET
        // attitude score=NULL, job fit score=NULL, tax credit mask=0 WHERE business unit id=?,
        // with the id bound as the only argument.
        StringBuilder fieldsToReset = new StringBuilder(
                "UPDATE "
        );

        fieldsToReset.append("manager_job_application_filter")
                .append(" SET ");

        if (resetScores) {
            fieldsToReset.append(ManagerJobApplicationFilterTable.attitudeScoreColumn)
                    .append("=NULL,")
                    .append(ManagerJobApplicationFilterTable.jobFitScoreColumn)
                    .append("=NULL");
            // The comma goes in only when the tax credit assignment follows, so the SET list never
            // ends with a comma.
            if (resetTaxCredit) {
                fieldsToReset.append(',');
            }
        }

        if (resetTaxCredit) {
            fieldsToReset.append(ManagerJobApplicationFilterTable.taxCreditStatusMaskColumn).append('=').append(0);
        }

        fieldsToReset.append(" WHERE ")
                        .append(ManagerJobApplicationFilterTable.businessUnitIdColumn)
                        .append("=?");

        db.execSQL(fieldsToReset.toString(), new String[]{businessUnitId});
    }

    /**
     * Row factory used by findById, building each filter from the cursor and its precomputed
     * column indexes.
     */
    @Override
    public ManagerJobApplicationFilter createRow(SQLiteDatabase db, Cursor cursor, FilterCursor cache) {
        return new ManagerJobApplicationFilter(db, cursor, cache);
    }

    /**
     * One FilterCursor per cursor, so column indexes are resolved once for all of its rows.
     */
    @Override
    protected FilterCursor createCache(Cursor cursor) {
        return new FilterCursor(cursor);
    }

    public ManagerJobApplicationFilter findById(SQLiteDatabase db, String id) {
        return findByKey(db, id, this);
    }

    @Override
    public void clearTable(SQLiteDatabase db, boolean isNewDatabase) {
        // On a brand-new database nothing is cleared here.
        if (!isNewDatabase) {
            super.clearTable(db, false);
        }
    }

    @Override
    public void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Databases older than 216 take only the base upgrade; one from 216 to 225 moving to 226
        // or later only gains the color code column, defaulting to 1; others need nothing.
        // Example: 220 to 230 adds the column, 210 to 230 uses the base path, and 226 to 230 does
        // nothing.
        if (oldVersion < 216) {
            super.upgradeTable(db, oldVersion, newVersion);
        } else if (oldVersion < 226 &&
                newVersion >= 226)
        {
            db.execSQL("ALTER TABLE manager_job_application_filter ADD COLUMN " + ManagerJobApplicationFilterTable.colorCodeColumn + " INTEGER DEFAULT 1");
        }
    }


    @Override
    public com.calrirel.android.datamodel.columns.EntityTable<ManagerJobApplicationFilter> getRepository() {
        return tableInfo;
    }
}
