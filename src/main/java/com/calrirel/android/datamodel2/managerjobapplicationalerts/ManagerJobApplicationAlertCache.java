/*
 * Keeps an in-memory, title-sorted list of alert views in step with the alert table. The public
 * save, update, remove and load methods post Runnable tasks to the secondary background queue.
 * Each task reads or writes the database, changes the shared static list under the class lock, and
 * posts the listener callback to a lazily created main-thread Handler. Save, update and remove
 * also call FcmTokenRegistrar.reRegister after the database change. The joined query yields one
 * row per selected job of an alert, so readers collapse consecutive rows with the same alert id
 * into a single view.
 */
package com.calrirel.android.datamodel2.managerjobapplicationalerts;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.calrirel.android.api.BackgroundQueue;
import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.appstate.DateUtils;
import com.calrirel.android.business.Business2;
import com.calrirel.android.business.BusinessTable;
import com.calrirel.android.datamodel.columns.ChildTable;
import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel2.businessunitdata.BusinessUnitJobTable;
import com.calrirel.android.gcm.FcmTokenRegistrar;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.adapters.models.DisplayEntity;
import com.calrirel.android.ui.adapters.models.ManagerJobApplicationAlertView;

import java.util.ArrayList;
import java.util.List;

public class ManagerJobApplicationAlertCache {

    /**
     * Shared by all tasks; each read or write of it in this class goes through a synchronized
     * static method, so background changes and main-thread snapshots don't interleave.
     */
    private static List<ManagerJobApplicationAlertView> cachedAlerts = new ArrayList<>();
    /**
     * Created on first use and dropped by clearCache, so the next post after a clear builds a new
     * one.
     */
    private static Handler mainHandler = null;

    /**
     * Reads one alert by id through the joined query and builds its view. An any-jobs alert is
     * finished on its first row; otherwise each row adds one DisplayEntity and the view is built
     * on the last row. Returns null when no row matches. The last three columns are the
     * business-unit name, linked job id and job title, matching the select list of
     * buildAlertQuery.
     */
    private static synchronized ManagerJobApplicationAlertView queryAlert(String alertId) {
        ManagerJobApplicationAlertView alertView = null;
        String query = buildAlertQuery(alertId);
        DatabaseHelper dbHelper = DatabaseHelper.getInstance();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(query, null);
            try {
                if (cursor.moveToFirst()) {
                    AlertCursorColumns cache = ManagerJobApplicationAlertDao.INSTANCE.loadCache(cursor);
                    ManagerJobApplicationAlert alert = null;
                    ArrayList<DisplayEntity> display = null;
                    do {
                        if (alert == null) {
                            // Only the first row builds the alert; later rows repeat the same
                            // alert columns and differ only in the trailing job columns.
                            alert = new ManagerJobApplicationAlert(db, cursor, cache);
                        }
                        String businessUnitName = cursor.getString(cursor.getColumnCount() - 3);
                        DisplayEntity displayEntity = new DisplayEntity(cursor.getString(cursor.getColumnCount() - 2), cursor.getString(cursor.getColumnCount() - 1));
                        if (alert.getAnyJobs()) {
                            alertView = new ManagerJobApplicationAlertView(businessUnitName, alert);
                            break;
                        } else {
                            if (display == null) {
                                display = new ArrayList<>();
                            }
                            display.add(displayEntity);
                            // The WHERE on this alert's id makes the cursor's last row also this
                            // alert's last job row.
                            if (cursor.isLast()) {
                                alertView = new ManagerJobApplicationAlertView(businessUnitName,
                                        alert, display);
                            }
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        } finally {
            dbHelper.close();
        }
        return alertView;
    }

    /**
     * Inserts before the first element whose title is greater, ignoring case, so an equal title
     * goes after existing ones; returns that position. Example: titles [Alpha, Delta] with new
     * Beta gives index 1. A title past all others, or an empty list, appends and returns size
     * minus one.
     */
    public static int insertSorted(List<ManagerJobApplicationAlertView> list, ManagerJobApplicationAlertView alert) {
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).title.compareToIgnoreCase(alert.title) > 0) {
                index = i;
                list.add(i, alert);
                break;
            }
        }
        if (index == -1) {
            list.add(alert);
            index = list.size() - 1;
        }
        return index;
    }

    private static synchronized int removeFromCache(String alertId) {
        int index = -1;
        // Scans from the end and removes only the first match met there; returns -1 if the id is
        // not cached.
        for (int i = cachedAlerts.size() - 1; i >= 0; i--) {
            if (cachedAlerts.get(i).alert.entityId.equals(alertId)) {
                index = i;
                cachedAlerts.remove(i);
                break;
            }
        }
        return index;
    }

    private static synchronized int addSorted(ManagerJobApplicationAlertView list) {
        return insertSorted(cachedAlerts, list);
    }

    /**
     * Listeners get a copy, so later background changes to the cache don't alter a list they
     * already hold.
     */
    private static synchronized List<ManagerJobApplicationAlertView> snapshotCache() {
        return new ArrayList<>(cachedAlerts);
    }

    /**
     * Adopts the given list object itself rather than copying it.
     */
    private static synchronized void setCache(List<ManagerJobApplicationAlertView> list) {
        cachedAlerts = list;
    }

    /**
     * Empties the current list in place; snapshots already handed to listeners are separate copies
     * and keep their contents.
     */
    public static synchronized void clearCache() {
        cachedAlerts.clear();
        mainHandler = null;
    }

    /**
     * Synchronized so concurrent tasks end up sharing one Handler instance.
     */
    private static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * Joins each alert to its job links and their business-unit jobs with LEFT JOINs, so an
     * any-jobs alert with no links still yields one row with null job columns. The job join also
     * requires the job's parent to be the alert's unit. The inner join to my_business_units leaves
     * out alerts whose unit is absent there. Ordering by unit name, then alert id, then job title
     * keeps each alert's rows consecutive, which the row-collapsing readers rely on. A null id
     * selects every alert.
     */
    private static String buildAlertQuery(String alertId) {
        String jobsJoin = "manager_job_application_alert_jobs AS manager_job_application_alert_jobs on manager_job_application_alert_jobs."
                + ManagerJobApplicationAlertJobsTable.INSTANCE.link.ownerColumn
                + " = manager_job_application_alert."
                + IdTable.idColumn;
        String businessUnitJobJoin = "business_unit_job AS business_unit_job on (business_unit_job."
                + IdTable.idColumn
                + " = manager_job_application_alert_jobs."
                + ManagerJobApplicationAlertJobsTable.INSTANCE.link.targetColumn
                + " AND business_unit_job."
                + ChildTable.parentColumn
                + " = manager_job_application_alert."
                + ManagerJobApplicationAlertTable.businessUnitIdColumn
                + ")";
        String businessUnitJoin = "my_business_units AS my_business_units on my_business_units."
                + IdTable.idColumn
                + "=manager_job_application_alert."
                + ManagerJobApplicationAlertTable.businessUnitIdColumn;

        String query = "SELECT manager_job_application_alert.*, " +
                "my_business_units." + BusinessTable.nameColumn + ", " +
                "manager_job_application_alert_jobs." + ManagerJobApplicationAlertJobsTable.INSTANCE.link.targetColumn + ", " +
                "business_unit_job." + BusinessUnitJobTable.JOB_TITLE +
                " FROM manager_job_application_alert AS manager_job_application_alert" +
                " LEFT JOIN " + jobsJoin +
                " LEFT JOIN " + businessUnitJobJoin +
                " JOIN " + businessUnitJoin +
                (alertId != null
                        ? " WHERE manager_job_application_alert." + IdTable.idColumn + " = " + DateUtils.quoteString(alertId)
                        : "") +
                " ORDER BY " +
                "my_business_units." + BusinessTable.nameColumn + ", " +
                "manager_job_application_alert." + IdTable.idColumn + ", " +
                "business_unit_job." + BusinessUnitJobTable.JOB_TITLE;
        return query;
    }

    public static void loadAllAsync(AlertCacheListener listener) {
        // These methods return at once; the database work runs later on the queue and the listener
        // call later on the main thread.
        BackgroundQueue.secondaryQueue.post(new LoadAllAlertsTask(listener));
    }

    public static void updateAsync(ManagerJobApplicationAlert alert, AlertCacheListener listener) {
        BackgroundQueue.secondaryQueue.post(new ReplaceAlertTask(alert, listener));
    }

    public static void removeAsync(String id, AlertCacheListener listener) {
        BackgroundQueue.secondaryQueue.post(new RemoveAlertTask(id, listener));
    }

    /** Save a new alert to db and add view to in memory cache (sorted). */
    public static void saveAsync(ManagerJobApplicationAlert alert, AlertCacheListener listener) {
        BackgroundQueue.secondaryQueue.post(new SaveAlertTask(alert, listener));
    }

    /**
     * Replaces the first view whose alert has the same business-unit id, not the same alert id,
     * and returns its index; returns -1 and leaves the list untouched when there is none.
     */
    public static int replaceInList(List<ManagerJobApplicationAlertView> list,
            ManagerJobApplicationAlertView alertView) {
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            ManagerJobApplicationAlertView oldView = list.get(i);
            if (oldView.alert.businessUnitId.equals(alertView.alert.businessUnitId)) {
                index = i;
                list.set(i, alertView);
                break;
            }
        }
        return index;
    }

    /**
     * Implementations are called on the main looper through getMainHandler; index is the view's
     * position in the cache.
     */
    interface AlertCacheListener {

        void onAdded(int index, ManagerJobApplicationAlertView alert);

        void onRemoved(int index, String id);

        void onUpdated(int index, ManagerJobApplicationAlertView alert);

        void onLoaded(List<ManagerJobApplicationAlertView> list);
    }

    public final static class RemoveAlertTask implements Runnable {
        private final String alertId;
        private final AlertCacheListener listener;

        private RemoveAlertTask(String alertId, AlertCacheListener listener) {
            this.alertId = alertId;
            this.listener = listener;
        }

        @Override
        public void run() {
            // The cache entry is removed before the database row; this index is what the listener
            // receives, -1 when the alert was not cached.
            final int index = removeFromCache(alertId);
            DatabaseHelper db = DatabaseHelper.getInstance();
            SQLiteDatabase wdb = db.getWritableDatabase();
            try {
                wdb.delete("manager_job_application_alert", IdTable.idColumn.name + "=?",
                        new String[] {alertId});
            } finally {
                db.close();
            }
            // The listener may be null; the delete and the token re-registration happen either
            // way.
            if (listener != null) {
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRemoved(index, alertId);
                    }
                });
            }
            FcmTokenRegistrar.reRegister();
        }
    }

    private static final class SaveAlertTask implements Runnable {
        private final AlertCacheListener listener;
        private ManagerJobApplicationAlertView alertView;

        private SaveAlertTask(ManagerJobApplicationAlert entity, AlertCacheListener listener) {
            // The unit name is resolved on the thread that calls saveAsync; a unit not found in
            // the manager context leaves the name null.
            Business2 businessUnit = UserContextManager.getManagerContext().findBusinessUnit(entity.businessUnitId);
            String businessUnitName = businessUnit != null ? businessUnit.name : null;
            this.alertView = new ManagerJobApplicationAlertView(businessUnitName, entity);
            this.listener = listener;
        }

        @Override
        public void run() {
            // An untitled view is dropped before any write, so no callback or token
            // re-registration follows.
            if (alertView.title == null) {
                return;
            }

            DatabaseHelper db = DatabaseHelper.getInstance();
            SQLiteDatabase wdb = db.getWritableDatabase();
            try {
                ManagerJobApplicationAlertDao.INSTANCE.upsert(wdb, alertView.alert);
            } finally {
                db.close();
            }

            // Insert to cache
            // reload alert from the DB, because this ensures we have the cached businessUnitName
            // of the businessUnit the alert belongs to
            alertView = queryAlert(alertView.alert.entityId);
            final int index = addSorted(alertView);

            if (listener != null) {
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdded(index, alertView);
                    }
                });
            }

            // Runs after the callback has been posted, not after it has run.
            FcmTokenRegistrar.reRegister();
        }
    }

    public final static class ReplaceAlertTask implements Runnable {
        private ManagerJobApplicationAlertView alertView;
        private final AlertCacheListener listener;

        private ReplaceAlertTask(ManagerJobApplicationAlert entity, AlertCacheListener listener) {
            Business2 businessUnit = UserContextManager.getManagerContext().findBusinessUnit(entity.businessUnitId);
            String businessUnitName = businessUnit != null ? businessUnit.name : null;
            this.alertView = new ManagerJobApplicationAlertView(businessUnitName, entity);
            this.listener = listener;
        }

        @Override
        public void run() {
            // The old entry leaves the cache before the title check, so an untitled replacement
            // ends with the alert out of the cache but its previous row still in the database.
            removeFromCache(alertView.alert.entityId);
            if (alertView.title == null) {
                return;
            }

            DatabaseHelper db = DatabaseHelper.getInstance();
            SQLiteDatabase wdb = db.getWritableDatabase();
            try {
                wdb.delete("manager_job_application_alert", IdTable.idColumn.name + "=?",
                        new String[] {alertView.alert.entityId});
                ManagerJobApplicationAlertDao.INSTANCE.upsert(wdb, alertView.alert);
            } finally {
                db.close();
            }
            // Insert to cache
            // reload alert from the DB, because this ensures we have the cached businessUnitName
            // of the businessUnit the alert belongs to
            alertView = queryAlert(alertView.alert.entityId);
            // Reports the new sorted position, which can differ from the old one when the title
            // changed.
            final int index = addSorted(alertView);

            if (listener != null) {
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUpdated(index, alertView);
                    }
                });
            }

            FcmTokenRegistrar.reRegister();
        }
    }

    private static class LoadAllAlertsTask implements Runnable {

        private final AlertCacheListener listener;

        public LoadAllAlertsTask(AlertCacheListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            ArrayList<ManagerJobApplicationAlertView> jobApplicationAlertViews = new ArrayList<>();

            DatabaseHelper dbHelper = DatabaseHelper.getInstance();
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String query = buildAlertQuery(null);

            try {
                Cursor cursor = db.rawQuery(query, null);
                try {
                    if (cursor.moveToFirst()) {
                        AlertCursorColumns cache = ManagerJobApplicationAlertDao.INSTANCE.loadCache(cursor);
                        // Holds the alert whose job rows are still being collected; null after an
                        // any-jobs alert or once the pending alert has been emitted.
                        ManagerJobApplicationAlert previousJobAppicationAlert = null;
                        String previousBusinessUnitName = null;
                        ArrayList<DisplayEntity> display = null;
                        do {
                            // An alert object is built for every row, which also reloads its
                            // linked job ids each time.
                            ManagerJobApplicationAlert alert = new ManagerJobApplicationAlert(db, cursor, cache);
                            String businessUnitName = cursor.getString(cursor.getColumnCount() - 3);
                            DisplayEntity displayEntity = new DisplayEntity(cursor.getString(cursor.getColumnCount() - 2), cursor.getString(cursor.getColumnCount() - 1));
                            // A new alert id ends the pending multi-job alert: rows A/job1,
                            // A/job2, B emit A with two display entries when B's row arrives.
                            if (previousJobAppicationAlert != null && !previousJobAppicationAlert.entityId.equals(alert.entityId)) {
                                // just finished this alert (there may be multiple db rows for this alert)
                                ManagerJobApplicationAlertView alertViews = new ManagerJobApplicationAlertView(previousBusinessUnitName, previousJobAppicationAlert, display);
                                previousJobAppicationAlert = null;
                                previousBusinessUnitName = null;
                                jobApplicationAlertViews.add(alertViews);
                                display = null;
                            }
                            if (alert.getAnyJobs()) {
                                // this alert has no selected jobs
                                ManagerJobApplicationAlertView alertViews = new ManagerJobApplicationAlertView(businessUnitName,
                                        alert);
                                jobApplicationAlertViews.add(alertViews);
                                previousJobAppicationAlert = null;
                                previousBusinessUnitName = null;
                            } else {
                                // this alert has one or more selected jobs
                                if (display == null) {
                                    display = new ArrayList<>();
                                }
                                display.add(displayEntity);

                                previousJobAppicationAlert = alert;
                                previousBusinessUnitName = businessUnitName;

                                // The final row has no following id to trigger the emit above, so
                                // the pending alert is emitted here.
                                if (cursor.isLast()) {
                                    ManagerJobApplicationAlertView alertViews = new ManagerJobApplicationAlertView(businessUnitName,
                                            alert, display);
                                    jobApplicationAlertViews.add(alertViews);
                                }
                            }
                        } while (cursor.moveToNext());
                    }
                } finally {
                    cursor.close();
                }
            } finally {
                dbHelper.close();
            }
            // The cache is replaced wholesale before the callback is posted.
            setCache(jobApplicationAlertViews);

            // use cache to populate list
            if (listener != null) {
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The snapshot is taken when this Runnable runs, so it includes changes
                        // made by any task that finished before then.
                        listener.onLoaded(snapshotCache());
                    }
                });
            }
        }
    }
}
