/*
 * Singleton repository for a manager's completed courses, stored through MgrCompletedCourseTable2.
 * getInstance builds the repository, opens and loads it, and only then publishes it. createRequest
 * queues a server request for courses completed since a start date. That date is derived from a
 * day-count preference. needsRefresh and updateWindow keep a second preference, the window the
 * local database was last filled for, in step with the desired window. Both run under
 * lockLogged/unlockLogged on this repository, so those preference reads and writes do not
 * interleave.
 */
package com.calrirel.android.coursemanagement;

import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.api.ApiRequestQueue;
import com.calrirel.android.login.LoginFlow;
import com.calrirel.android.business.EmployeePermission;
import com.calrirel.android.datamodel2.common.BackoffTimer;
import com.calrirel.android.datamodel2.common.CacheStore;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.RefreshTimer;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.EntityRepository;
import com.calrirel.android.datamodel2.common.StatusSnapshot;
import com.calrirel.android.datamodel2.common.TableProvider;
import com.calrirel.android.datamodel2.common.TimerReceiver;
import com.calrirel.android.datamodel2.common.TypedRepository;
import com.calrirel.android.logging.DateHelper;
import com.calrirel.android.logging.PmPreferences;

import java.util.Date;

public final class MgrCompletedCourseRepository2 extends TypedRepository<MgrCompletedCourse> implements TableProvider, CacheStore {
    private MgrCompletedCourseRepository2() {
        super(MgrCompletedCourseTable2.INSTANCE);
    }

    private static MgrCompletedCourseRepository2 INSTANCE = null;

    /**
     * INSTANCE is assigned only after openAndLoad returns. If loading throws, no half-loaded
     * repository is kept, and the next call builds a new one.
     */
    static public MgrCompletedCourseRepository2 getInstance() {
        if (INSTANCE == null) {
            MgrCompletedCourseRepository2 repository = new MgrCompletedCourseRepository2();
            EntityRepository.openAndLoad(repository);
            INSTANCE = repository;
        }

        return INSTANCE;
    }

    @Override
    protected void fetchEntities(SQLiteDatabase db, RefreshTrigger trigger) {
        super.fetchEntities(db, trigger);
        // The StatusSnapshot is created after the base fetch, so it captures the state that fetch
        // left behind and replaces any earlier controller.
        this.refreshController = new StatusSnapshot(state);
    }

    @Override
    public Date getLastRefresh(SQLiteDatabase sqLiteDatabase) {
        // The value comes from DateHelper.startOfDayInZone with argument 1, not from the database;
        // the sqLiteDatabase parameter is not read.
        return DateHelper.startOfDayInZone(getTimeZone(), 1);
    }

    @Override
    public RefreshTimer getRefreshState(SQLiteDatabase db) {
        return new RefreshTimer(db, TimerReceiver.TimerAction.ManagerCompletedCourseListUIUpdater);
    }

    @Override
    public BackoffTimer getTable(SQLiteDatabase db) {
        return new BackoffTimer(db, TimerReceiver.TimerAction.ManagerCompletedCourseListRefresh);
    }

    @Override
    public LoginFlow createRequest(String token, LoadReason loadReason, boolean forced) {
        // The start date is computed on every request, so a changed window preference applies to
        // the next request without rebuilding the repository.
        String windowStart = getWindowStart();
        MgrCompletedCourseRepository request = new MgrCompletedCourseRepository(token, windowStart, loadReason);
        ApiRequestQueue.getInstance().submitWithFlag(request, forced);
        return request;
    }

    public String getWindowStart() {
        // The preference is a positive day count and is negated to reach back from today. For
        // example, a preference of 30 gives days = -30, which formatDayOffset turns into the day
        // 30 days earlier in the repository's time zone.
        int days = -PmPreferences.getIntPref(PmPreferences.PrefKey.PREF_MGR_LEARN_COMPLETED_COURSES_WINDOW_DAYS);
        return  DateHelper.formatDayOffset(getTimeZone(), days);
    }

    @Override
    public EmployeePermission getService() {
        return EmployeePermission.ViewLearn;
    }

    /**
     * Returns true only when the desired window has grown past the recorded one, and records the
     * larger value in the same step. For example, current 30 and desired 90 stores 90 and returns
     * true, and a second call then returns false. Current 90 and desired 30 returns false and
     * leaves 90 stored.
     */
    public boolean needsRefresh() {
        lockLogged(this, "needRefresh(windowDays)");
        try {
            boolean outdated = false;
            int desired = PmPreferences.getIntPref(PmPreferences.PrefKey.PREF_MGR_LEARN_COMPLETED_COURSES_WINDOW_DAYS);
            int current = PmPreferences.getIntPref(PmPreferences.PrefKey.PREF_MGR_LEARN_COMPLETED_COURSES_CURRENT_DB_WINDOW_DAYS);
            if (current < desired) {
                PmPreferences.setIntPref(PmPreferences.PrefKey.PREF_MGR_LEARN_COMPLETED_COURSES_CURRENT_DB_WINDOW_DAYS, desired);
                outdated = true;
            }
            return outdated;
        }
        finally {
            unlockLogged(this, "needRefresh(windowDays)");
        }
    }

    /**
     * Unlike needsRefresh, this records the desired window unconditionally, so it can also lower
     * the recorded value.
     */
    public void updateWindow() {
        lockLogged(this, "setWindow");
        try {
            int desired = PmPreferences.getIntPref(PmPreferences.PrefKey.PREF_MGR_LEARN_COMPLETED_COURSES_WINDOW_DAYS);
            PmPreferences.setIntPref(PmPreferences.PrefKey.PREF_MGR_LEARN_COMPLETED_COURSES_CURRENT_DB_WINDOW_DAYS, desired);
        }
        finally {
            unlockLogged(this, "setWindow");
        }
    }

    @Override
    public String getName() {
        return "MgrCompletedCourseRepository";
    }

    @Override
    public boolean isForceRefresh() {
        return true;
    }
}
