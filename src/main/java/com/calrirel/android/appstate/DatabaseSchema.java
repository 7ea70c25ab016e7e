/*
 * Registry of the table handlers and entity repositories behind the app database; DatabaseHelper
 * uses it when the database is created, upgraded or downgraded, and callers use it to wipe data.
 * The tables array of SchemaListener drives creation and per-table upgrades from first to last and
 * clearing from last to first, and the table names it reports decide which tables count as
 * obsolete. A lazily built array of EntityRepository instances, plus a map of them by name, lets
 * clearTables reset in-memory state after the rows are deleted. upgradeTables first drops tables
 * retired at fixed old versions, then lets each listener upgrade itself, and finally, for
 * databases older than version 216, drops every table that no listener claims.
 */
package com.calrirel.android.appstate;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.actionitems.ActionItemRepository;
import com.calrirel.android.actionitems.ActionItemSchema;
import com.calrirel.android.actions.TimeOffRepository;
import com.calrirel.android.actions.TimeOffTableHelper;
import com.calrirel.android.recruiter.applicant.RequisitionApplicantsStateDao;
import com.calrirel.android.recruiter.applicant.RequisitionApplicantsStateRepository;
import com.calrirel.android.avatar.AvatarStore;
import com.calrirel.android.business.MeRepository;
import com.calrirel.android.business.PersonTable;
import com.calrirel.android.model.employeecontact.EmployeeContactRepository;
import com.calrirel.android.model.employeecontact.EmployeeContactTable;
import com.calrirel.android.course.CompletedCourseRepository;
import com.calrirel.android.course.CompletedCourseTable;
import com.calrirel.android.course.EmpCourseRepository;
import com.calrirel.android.course.EmpCourseTable;
import com.calrirel.android.coursemanagement.MgrCompletedCourseRepository2;
import com.calrirel.android.coursemanagement.MgrCompletedCourseTable2;
import com.calrirel.android.coursemanagement.MgrCourseRepository;
import com.calrirel.android.coursemanagement.MgrCourseTable;
import com.calrirel.android.datamodel.empfeed.EmpFeedItemRepository;
import com.calrirel.android.datamodel.empfeed.EmpFeedItemTable;
import com.calrirel.android.employee.EmployeeRepository;
import com.calrirel.android.employee.EmployeeTable2;
import com.calrirel.android.feed.EditFeedItemRepository;
import com.calrirel.android.feed.FeedItemStore;
import com.calrirel.android.i9.I9StatusManager;
import com.calrirel.android.i9.I9StatusTable;
import com.calrirel.android.datamodel.notifications.NotificationRepository;
import com.calrirel.android.datamodel.notifications.NotificationStore;
import com.calrirel.android.requisition2.RequisitionsTable;
import com.calrirel.android.recruiter.requisitions.RequisitionRepository;
import com.calrirel.android.recruiter.requisitions.RequisitionTable;
import com.calrirel.android.roster.ManagerRosterRepository;
import com.calrirel.android.roster.RosterStore;
import com.calrirel.android.roster3.RosterRepository;
import com.calrirel.android.roster3.RosterTable;
import com.calrirel.android.g.shiftoffer.ShiftOfferRepository;
import com.calrirel.android.g.shiftoffer.ShiftOfferTable;
import com.calrirel.android.data.shiftoffer.ShiftOfferDao;
import com.calrirel.android.shiftoffer.TimeOffRequestRepository;
import com.calrirel.android.shiftoffer.TimeOffRequestTable;
import com.calrirel.android.datamodel2.businessunitdata.BusinessUnitDataTable;
import com.calrirel.android.datamodel2.common.Entity;
import com.calrirel.android.datamodel2.common.EntityRepository;
import com.calrirel.android.datamodel2.common.RefreshTimerTable;
import com.calrirel.android.datamodel2.common.RepositoryStateStore;
import com.calrirel.android.datamodel2.common.SchemaListener;
import com.calrirel.android.datamodel2.managerjobapplicationalerts.ManagerJobApplicationAlertCache;
import com.calrirel.android.datamodel2.managerjobapplicationalerts.ManagerJobApplicationAlertDao;
import com.calrirel.android.datamodel2.managerjobapplicationfilters.FilterRegistry;
import com.calrirel.android.datamodel2.managerjobapplicationfilters.FilterTable;
import com.calrirel.android.datamodel2.managerjobapplications.ManagerJobApplicationRepository;
import com.calrirel.android.datamodel2.managerjobapplications.ManagerJobApplicationTable;
import com.calrirel.android.logging.Log2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public final class DatabaseSchema {

    /**
     * Order matters. clearTables walks this array from last to first, while upgradeTable and the
     * create in onCreateTables walk it from first to last.
     */
    private static final SchemaListener[] tables = {
            RepositoryStateStore.getInstance(),
            PersonTable.INSTANCE,
            AvatarStore.getInstance(),
            AppStateStore.getInstance(),
            EmployeeTable2.getInstance(),
            RefreshTimerTable.getInstance(),
            TimeOffRequestTable.getInstance(),
            ShiftOfferTable.getInstance(),
            RosterStore.getInstance(),
            TimeOffTableHelper.getInstance(),
            EmpFeedItemTable.getInstance(),
            RosterTable.getInstance(),
            ShiftOfferDao.getInstance(),
            NotificationStore.getInstance(),
            EmpCourseTable.INSTANCE,
            CompletedCourseTable.instance,
            MgrCourseTable.instance,
            MgrCompletedCourseTable2.INSTANCE,
            FeedItemStore.instance,
            I9StatusTable.INSTANCE,
            RequisitionsTable.INSTANCE,
            RequisitionTable.instance,
            RequisitionApplicantsStateDao.instance,
            ManagerJobApplicationTable.INSTANCE,
            BusinessUnitDataTable.INSTANCE,
            FilterTable.INSTANCE,
            ManagerJobApplicationAlertDao.INSTANCE,
            EmployeeContactTable.instance,
            ActionItemSchema.INSTANCE
    };

    /**
     * Stays null until getDataTables first runs. The array is created as a raw EntityRepository[],
     * which is why the unchecked warning is suppressed.
     */
    @SuppressWarnings("unchecked")
    private static EntityRepository<? extends Entity>[] dataTables = null;
    /**
     * Stays null until getDataTablesByName first runs, then keeps the same map for the life of the
     * process.
     */
    private static Map<String, EntityRepository<? extends Entity>> dataTablesByName = null;

    /**
     * Set difference between the tables on disk and the known tables. For example, if the existing
     * tables are {app_state, android_metadata, old_x} and both app_state and android_metadata are
     * known, only old_x is dropped.
     */
    private static void dropObsoleteTables(SQLiteDatabase db) {
        HashSet<String> knownTables = getKnownTableNames();
        HashSet<String> existingTables = getExistingTableNames(db);
        // removeAll changes existingTables, which is a fresh local set, so the known-name set is
        // left as it was.
        existingTables.removeAll(knownTables);
        for (String tableName : existingTables) {
            if (Log2.isVerboseEnabled())
                Log2.logVerbose(String.format("Dropping obsolete table '%s'", tableName));
            dropTable(db, tableName);
        }
    }

    private static void dropTable(SQLiteDatabase db, String tableName) {
        // The table name is placed into the SQL as written. IF EXISTS means dropping a table that
        // is already gone causes no error, so version steps can repeat earlier drops.
        db.execSQL("DROP TABLE IF EXISTS " + tableName + ";");
    }

    private static HashSet<String> getExistingTableNames(SQLiteDatabase db) {
        HashSet<String> result = new HashSet<String>();
        // Lists every table in the database file. When there are none, moveToFirst is false and
        // the set stays empty.
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        try {
            if (cursor.moveToFirst()) {
                int nameNdx = cursor.getColumnIndex("name");
                do {
                    result.add(cursor.getString(nameNdx));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    private static HashSet<String> getKnownTableNames() {
        HashSet<String> result = new HashSet<String>();
        for (SchemaListener sl : tables) {
            // Each listener adds the table names it owns, which may be more than one per listener.
            sl.addTableNames(result);
        }
        // Android creates android_metadata itself. Adding it here keeps dropObsoleteTables from
        // deleting it.
        result.add("android_metadata");
        return result;
    }

    /**
     * Synchronized so that concurrent callers see one array. Each repository's getInstance is
     * called only on the first call.
     */
    private static synchronized EntityRepository<? extends Entity>[] getDataTables() {
        if (dataTables == null) {
            dataTables = new EntityRepository[]{
                    EmployeeRepository.getInstance(),
                    TimeOffRequestRepository.getInstance(),
                    ShiftOfferRepository.getInstance(),
                    ManagerRosterRepository.getInstance(),
                    NotificationRepository.getInstance(),
                    MeRepository.getInstance(),
                    TimeOffRepository.getInstance(),
                    RosterRepository.getInstance(),
                    com.calrirel.android.data.shiftoffer.ShiftOfferRepository.getInstance(),
                    EmpCourseRepository.getInstance(),
                    MgrCourseRepository.getInstance(),
                    EmpFeedItemRepository.getInstance(),
                    EditFeedItemRepository.getInstance(),
                    I9StatusManager.getInstance(),
                    MgrCompletedCourseRepository2.getInstance(),
                    CompletedCourseRepository.getInstance(),
                    RequisitionRepository.getInstance(),
                    RequisitionApplicantsStateRepository.getInstance(),
                    ManagerJobApplicationRepository.getInstance(),
                    EmployeeContactRepository.getInstance(),
                    ActionItemRepository.getInstance(),
            };
        }
        return dataTables;
    }

    /**
     * Keyed by the repository's getName(), the id its row in repository_state carries.
     */
    public static synchronized Map<String, EntityRepository<? extends Entity>> getDataTablesByName() {
        // Built once from getDataTables. If two repositories returned the same getName, the one
        // later in the array would replace the earlier entry.
        if (null == dataTablesByName) {
            dataTablesByName = new HashMap<String, EntityRepository<? extends Entity>>();
            for (EntityRepository<? extends Entity> repo : getDataTables()) {
                String name = repo.getName();
                dataTablesByName.put(name, repo);
            }
        }
        return dataTablesByName;
    }

    public static void initDataTables() {
        // Calling this early forces every repository in the array to be created before its first
        // real use.
        getDataTables();
    }

    public static void clearTables(SQLiteDatabase db, boolean createIfNotExists) {
        // ndx starts at tables.length and is decremented inside the test. With 29 entries the body
        // sees 28 down to 0, so ActionItemSchema is cleared first and RepositoryStateStore last.
        for (int ndx = tables.length; ndx-- > 0; ) {
            tables[ndx].clearTable(db, createIfNotExists);
        }

        // Repository state and the filter and alert caches are reset after the tables are cleared,
        // so no in-memory data from the old tables survives.
        for (EntityRepository<? extends Entity> repo : getDataTables()) {
            repo.resetState();
        }

        FilterRegistry.clear();
        ManagerJobApplicationAlertCache.clearCache();
    }

    public static void onCreateTables(SQLiteDatabase db) {
        // Runs in array order, so RepositoryStateStore creates its tables first. DatabaseHelper
        // also calls this after onDowngrade has dropped every table.
        for (SchemaListener schemaListener : tables) {
            schemaListener.createTables(db);
        }
    }

    public static void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The version checks are cumulative. Starting from oldVersion 100, only the steps below
        // 107, 114, 115 and 116 run, so every older step is skipped.
        if (oldVersion < 66) {
            dropTable(db, "job_positions");
        }
        if (oldVersion < 96) {
            dropTable(db, "time_off_request");
        }
        if (oldVersion < 98) {
            dropTable(db, "feed_item");
            dropTable(db, "feed_item_business_ids");
        }
        if (oldVersion < 99) {
            dropTable(db, "roster_shift");
            dropTable(db, "roster");
        }
        if (oldVersion < 107) {
            dropTable(db, "notification_details");
        }
        if (oldVersion < 114) {
            dropTable(db, "shift_offer");
        }
        if (oldVersion < 115) {
            dropTable(db, "foreign_shift");
            dropTable(db, "foreign_shift_detail");
        }
        if (oldVersion < 116) {
            dropTable(db, "schedule");
            dropTable(db, "shift");
            dropTable(db, "shift_detail");
        }
        // Each listener receives both versions and decides on its own which of its upgrade steps
        // apply.
        for (SchemaListener sl : tables) {
            sl.upgradeTable(db, oldVersion, newVersion);
        }
        // This runs after the listener upgrades, so any table that exists afterwards but is not
        // reported by a listener's addTableNames is dropped.
        if (oldVersion < 216) {
            dropObsoleteTables(db);
        }
    }
}
