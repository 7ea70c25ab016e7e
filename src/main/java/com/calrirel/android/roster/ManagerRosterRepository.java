/*
 * Keeps the single cache of manager rosters. Its cache state is a RosterDateRange holding the
 * dates the last successful fetch covered. createRequest queues a fetch for a two-week window
 * starting at the week start. update applies a reply only while its sync key still matches the
 * current one, storing the new range on success before replacing all entities. needsReload and
 * setDirty compare a date with that stored range. getLastRefresh scans the saved shifts for the
 * next start or end time after now.
 */
package com.calrirel.android.roster;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.calrirel.android.appstate.DateUtils;
import com.calrirel.android.business.EmployeePermission;
import com.calrirel.android.datamodel2.common.BackoffTimer;
import com.calrirel.android.datamodel2.common.CacheStore;
import com.calrirel.android.datamodel2.common.CachedRecord;
import com.calrirel.android.datamodel2.common.CachedRecordColumns;
import com.calrirel.android.datamodel2.common.DailyTimer;
import com.calrirel.android.datamodel2.common.EntityRepository;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.RefreshResult;
import com.calrirel.android.datamodel2.common.RefreshTimer;
import com.calrirel.android.datamodel2.common.TableProvider;
import com.calrirel.android.datamodel2.common.TimerReceiver;
import com.calrirel.android.datamodel2.common.TypedRepository;
import com.calrirel.android.api.ApiRequestQueue;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.login.LoginFlow;
import com.calrirel.android.logging.Log2;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Observer;

/**
 * Provides access to manager rosters
 */
public final class ManagerRosterRepository extends TypedRepository<Roster> implements TableProvider, CacheStore {

    // Singleton
    private static ManagerRosterRepository instance;

    /**
     * Creates, opens and loads the instance on the first call; every later call returns that same
     * object.
     */
    public static ManagerRosterRepository getInstance() {
        if (instance == null) {
            instance = EntityRepository.openAndLoad(new ManagerRosterRepository());
        }
        return instance;
    }

    private ManagerRosterRepository() {
        super(RosterStore.getInstance());
    }

    @Override
    public String getName() {
        return "MgrRosterRepository";
    }

    @Override
    public CachedRecord createQuery(String entityId) {
        return new RosterDateRange(entityId);
    }

    @Override
    public CachedRecord createFromCursor(Cursor cursor) {
        return new RosterDateRange(cursor, new CachedRecordColumns(cursor));
    }

    /**
     * Returns the earliest value of the given column among saved shifts that is later than the given date.
     * Returns null if no such value exists.
     */
    private Date findMinDate(SQLiteDatabase db, String column, String... args) {
        // The single bound argument is the strict lower bound, so a value equal to it is not
        // counted.
        String sql = "SELECT MIN(" + column + ") AS as_date FROM mgr_roster_shift " +
                "WHERE " + column + " >?";
        return queryDate(db, sql, args);
    }
    /**
     * Determines the earliest start or end date of the saved shifts that lies after now
     *
     * @param db to use
     * @return the earliest date or null
     */
    @Override
    public Date getLastRefresh(SQLiteDatabase db) {
        // Both lookups share the current time, formatted as a date-time value, as their lower
        // bound.
        String[] args = new String[]{DateUtils.formatDateTimeValue(new Date())};
        Date result = findMinDate(db, com.calrirel.android.roster2.RosterTable.startDate.name, args);
        Date minEnd = findMinDate(db, com.calrirel.android.roster2.RosterTable.endDate.name, args);
        // Keeps the earlier of the next start and the next end, and falls back to minEnd when no
        // start lies ahead. For example, a next start at 09:00 and a next end at 08:00 give 08:00.
        // A start with no end after now is kept as it is.
        if (result == null || minEnd != null && !result.before(minEnd)) {
            result = minEnd;
        }
        return result;
    }

    @Override
    public RefreshTimer getRefreshState(SQLiteDatabase db) {
        return new RefreshTimer(db, TimerReceiver.TimerAction.ManagerRosterLiveUpdate);
    }

    @Override
    public BackoffTimer getTable(SQLiteDatabase db) {
        return new DailyTimer(db, TimerReceiver.TimerAction.ManagerRosterRefresh, this);
    }

    /**
     * Returns the fetch task after it has been handed to the shared request queue, with
     * userTriggered passed as the submit flag.
     */
    @Override
    public LoginFlow createRequest(String syncKey, LoadReason reason, boolean userTriggered) {
        // request from the beginning of the week
        Calendar cal = getWeekStart(1);
        // let's try and get the current week and the next week
        Date startDate = cal.getTime();
        // Fourteen days past the week start covers the current and the following week; a week
        // start on day 1 gives an end on day 15.
        cal.add(Calendar.DATE, 14);
        Date endDate = cal.getTime();

        RosterFetchTask request = new RosterFetchTask(syncKey, startDate, endDate, 2, false, reason);

        ApiRequestQueue.getInstance().submitWithFlag(request, userTriggered);
        return request;
    }

    public void addRosterExpiryObserver(Observer observer) {
        super.addExpiryObserver(observer);
    }

    @Override
    public EmployeePermission getService() {
        return EmployeePermission.ViewRoster;
    }

    @Override
    public boolean isForceRefresh() {
        return true;
    }

    /**
     * Never asks for a reload while the repository is in error. Otherwise it returns true when no
     * range is stored or when the range ends strictly before the requested date. With a range
     * ending on day 15, a request for day 16 gives true and a request for day 15 gives false.
     */
    public boolean needsReload(Date requestDate) {
        if (isInError()) return false;
        // The cast holds because createQuery and createFromCursor only ever produce
        // RosterDateRange records.
        RosterDateRange range = (RosterDateRange) state;
        Date startDate = range.startDate;
        Date endDate = range.endDate;
        return startDate == null || endDate == null || endDate.before(requestDate);
    }

    public void removeRosterExpiryObserver(Observer observer) {
        super.removeExpiryObserver(observer);
    }

    /**
     * Holds the repository lock so the dirty check and the mark happen as one step. The date must
     * not be null once a range is stored.
     */
    public void setDirty(Date date) {
        lockLogged(this, "setDirty(Date)");
        try {
            boolean dirty = isDirty();
            // Already waiting to refresh
            if (dirty) { return; }

            // We have a range assigned and the change falls in it, so
            // set dirty to initiate refresh
            RosterDateRange range = (RosterDateRange)state;
            Date startDate = range.startDate;
            Date endDate = range.endDate;
            // The range is half-open, [startDate, endDate): a change on endDate itself, or any
            // change while no range is stored, leaves the cache clean.
            if (startDate != null && endDate != null
                    && !date.before(startDate) && date.before(endDate)) {
                super.markDirty();
            }
        } finally {
            unlockLogged(this, "setDirty(Date)");
        }
    }

    public void update(String syncKey, RefreshResult response, List<Roster> rosters,
                        LoadReason refreshReason, Date startDate, Date endDate) {
        lockLogged(this, "update");
        try {
            // A null key, or one that no longer matches the current sync key, drops the whole
            // reply, range included, with only a verbose log line.
            if (syncKey == null || !syncKey.equals(getSyncKey())) {
                if (Log2.isLevelEnabled(Log.VERBOSE)) {
                    Log2.logLong("IGNORE: MgrRosterRepository update - business unit changed, refreshReason: " + refreshReason);
                }
                return;
            }
            // If refresh failed, then keep existing state
            if (response.status == ResponseStatus.OK) {
                ((RosterDateRange)state).startDate = startDate;
                ((RosterDateRange)state).endDate = endDate;
            }
            // Also runs for replies that are not OK, in which case the stored range is left
            // unchanged; the status travels with the response.
            super.replaceAllEntities(response, rosters, refreshReason);
        } finally {
            unlockLogged(this, "update");
        }
    }
}
