package com.calrirel.android.datamodel2.managerjobapplications;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.datamodel2.common.EntityStore;
import com.calrirel.android.datamodel.columns.EntityTable;
import com.calrirel.android.applicantnotes.ApplicantNote;
import com.calrirel.android.applicantnotes.ApplicantNoteDao;
import com.calrirel.android.workhistory.WorkHistoryDao;
import com.calrirel.android.workhistory.WorkHistoryStateDao;

import java.util.List;

/**
 * Store for rows in mgr_job_application. Jobs, availabilities, applicant notes and work history
 * are passed as its child stores.
 */
public final class ManagerJobApplicationTable extends
        EntityStore<JobApplication, ManagerJobApplicationAvailabilityColumns> {
    public static final ManagerJobApplicationTable INSTANCE =
            new ManagerJobApplicationTable();
    /**
     * Binder for the same table name as the store. getRepository returns it, and writeEntity
     * writes the parent row through it.
     */
    public static final ManagerJobApplicationAvailabilityBinder table =
            new ManagerJobApplicationAvailabilityBinder(
                    "mgr_job_application");

    private ManagerJobApplicationTable() {
        super("mgr_job_application",
                ManagerJobApplicationJobTable.INSTANCE,
                ManagerJobApplicationAvailabilityTable.INSTANCE,
                ApplicantNoteDao.INSTANCE,
                WorkHistoryDao.INSTANCE,
                WorkHistoryStateDao.INSTANCE);
    }

    @Override
    public JobApplication createRow(final SQLiteDatabase database, final Cursor cursor,
            final ManagerJobApplicationAvailabilityColumns cache) {
        return new JobApplication(database, cursor, cache);
    }

    @Override
    protected ManagerJobApplicationAvailabilityColumns createCache(final Cursor cursor) {
        return new ManagerJobApplicationAvailabilityColumns(cursor);
    }

    /**
     * Writes the application row first, then its notes. A null or empty notes list skips the
     * note save. Jobs and availabilities are not written here; JobApplication.writeChildRows inserts
     * them.
     */
    @Override
    protected void writeEntity(final SQLiteDatabase database,
            final JobApplication application) {
        table.insertOrReplace(database, application);
        final List<ApplicantNote> notes = application.notes;
        if (notes != null && !notes.isEmpty()) {
            ApplicantNoteDao.INSTANCE.upsertAll(database, notes);
        }
    }

    @Override
    public EntityTable<JobApplication> getRepository() {
        return table;
    }
}
