/*
 * Keeps the local cache of time off requests in the emp_time_off table and ties it to
 * notifications. When a pending request is stored or replaced, or when rows are deleted one at a
 * time, by condition or all at once, the matching TIME_OFF_REQUEST notifications are purged. It
 * also finds the nearest start or end of an approved request, and it expires rows that have ended
 * or were rescinded. A single instance is created lazily and loaded before use, and its change
 * state is a BooleanColumn that drives the time off badge.
 */
package com.calrirel.android.actions;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.login.LoginFlow;
import com.calrirel.android.notifications.ResourceType;
import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.appstate.DateUtils;
import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel.notifications.NotificationRepository;
import com.calrirel.android.business.ManagerPermission;
import com.calrirel.android.datamodel2.common.BooleanColumn;
import com.calrirel.android.datamodel2.common.CacheStore;
import com.calrirel.android.datamodel2.common.CachedRecord;
import com.calrirel.android.datamodel2.common.CachedRecordColumns;
import com.calrirel.android.datamodel2.common.EntityRepository2;
import com.calrirel.android.datamodel2.common.ExpirableTable;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.RefreshTimer;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.EntityRepository;
import com.calrirel.android.datamodel2.common.RequestStatus;
import com.calrirel.android.datamodel2.common.SyncListener;
import com.calrirel.android.datamodel2.common.TimerReceiver;
import com.calrirel.android.ui.controllers.ActivityStackManager;

import java.util.Collection;
import java.util.Date;
import java.util.List;

public final class TimeOffRepository extends EntityRepository2<TimeOff>
implements ExpirableTable, SyncListener, CacheStore {
		
	private static TimeOffRepository instance;
	
	private TimeOffRepository() {
		super(TimeOffTableHelper.getInstance());
	}
	
	/**
	 * Returns the row with the given ID, or null when none matches; the cursor is closed after at
	 * most one row is read.
	 */
	public static TimeOff queryById(SQLiteDatabase db, String id) {
		Cursor cursor = db.query("emp_time_off",
				null, IdTable.idColumn + "=?", new String[] { id },
				null, null, null);
		TimeOffColumns columns = TimeOffTableHelper.getInstance().loadCache(cursor);
		try {
			if (cursor.moveToFirst()) {
				return new TimeOff(cursor, columns);
			}
		} finally {
			cursor.close();
		}
		return null;
	}
	
	/**
	 * Opens the shared database helper for reading and closes the helper when the lookup returns
	 * or throws.
	 */
	public static TimeOff findById(String id) {
        DatabaseHelper helper = DatabaseHelper.getInstance();
        SQLiteDatabase db = helper.getReadableDatabase();
        try {
            return queryById(db, id);
        } finally {
            helper.close();
        }
    }
	
	/** Returns the singleton instance of TimeOffRepository. */
	public synchronized static TimeOffRepository getInstance() {
		// The instance is stored only after openAndLoad returns, so if loading throws the field
		// stays null and the next call tries again. Synchronization keeps concurrent callers from
		// building two instances.
		if (instance == null) {
			TimeOffRepository repository = new TimeOffRepository();
			EntityRepository.openAndLoad(repository);
			instance = repository;
		}
		return instance;
	}

	/** Returns the earliest value of the column after the given date among approved requests. */
    private static Date findBoundaryDate(SQLiteDatabase db, String column, String comparisonDate) {
        // Dates are compared as stored text against the formatted comparison date, and only
        // ManagerApprove rows count. Ascending order with LIMIT 1 returns the earliest later
        // value, or null when no row qualifies.
        String query = 
                "SELECT " + column + " FROM emp_time_off" +
                " WHERE " + column + ">? AND " +
                TimeOffTable.STATUS + "=" + RequestStatus.ManagerApprove.ordinal() + " ORDER BY " + column +
                " ASC LIMIT 1";
        Cursor cursor = db.rawQuery(query, new String[] { comparisonDate });
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return DateUtils.getDateColumn(cursor, column);
        } finally {
            cursor.close();
        }
    }
    
    private static void notifyTimeOffRequests(Collection<String> timeOffUuids) {
        // An empty collection needs no purge, so the notification repository is not fetched.
        if (timeOffUuids.isEmpty()) {
            return;
        }
        NotificationRepository records = NotificationRepository.getInstance();
        for (String id : timeOffUuids) {
            records.purgeResource(ResourceType.TIME_OFF_REQUEST, id);
        }
    }

	@Override
	protected void dispatchTimestamps(SQLiteDatabase db, List<TimeOff> entities,
			RefreshTrigger trigger) {
		super.dispatchTimestamps(db, entities, trigger);
		// Only pending requests have their notifications purged; when entities is null, only the
		// base dispatch runs.
		if (entities != null) {
			NotificationRepository records = NotificationRepository.getInstance();
			for (TimeOff entity : entities) {
				if (entity.isPending()) {
					records.purgeResource(ResourceType.TIME_OFF_REQUEST, entity.getSelectorId());
				}
			}
		}
	}

	@Override
	public Date getLastRefresh(SQLiteDatabase db) {
		String now = DateUtils.formatDateTimeValue(new Date());
		Date startBoundary = findBoundaryDate(db, TimeOffTable.START_DATE.name, now);
		Date endBoundary = findBoundaryDate(db, TimeOffTable.END_DATE.name, now);
		// Picks the earlier of the two boundaries and ignores a missing one. For example, with an
		// approved request ending tomorrow and another starting in three days, the start boundary
		// is three days out and the end boundary one day out, so tomorrow is returned. If no
		// approved request starts or ends after now, both are null and so is the result.
		if (startBoundary == null) {
			 return endBoundary;
		} else if (endBoundary == null) {
			return startBoundary;
		} else if (endBoundary.before(startBoundary)) {
			return endBoundary;
		} else {
			return startBoundary;
		}
	}
    
    @Override
    public CachedRecord createQuery(String entityId) {
        return new BooleanColumn(entityId);
    }

    @Override
    public ManagerPermission getKey() {
        return ManagerPermission.ViewSchedule;
    }

    @Override
    public String getPruneDateQuery() {
        // Yields the earliest end date over all rows in a column named as_date, or null when the
        // table is empty.
        return "SELECT MIN(" + TimeOffTable.END_DATE + ") AS as_date" +
                " FROM emp_time_off;";
        
    }


    @Override
    public LoginFlow queueRefresh(LoadReason reason, String logTag, boolean sync) {
        // Refreshing is delegated to the notification repository.
        return NotificationRepository.getInstance().queueRefresh(reason, logTag, sync);
    }

    @Override
    public RefreshTimer getRefreshState(SQLiteDatabase db) {
        return new RefreshTimer(db, TimerReceiver.TimerAction.EmployeeNextTimeOffUIUpdater);
    }

    @Override
    public RefreshTimer getExpireTimer(SQLiteDatabase db) {
        return new RefreshTimer(db, TimerReceiver.TimerAction.EmployeeTimeOffPrune);
    }

    @Override
    public void onLoaded(LoadReason reason, String logTag, boolean forceRefresh) {
        startRefresh(reason, logTag, true, forceRefresh);
    }

    @Override
    public int expire(SQLiteDatabase db, RefreshTrigger trigger) {
        // Removes rows whose end is at or before now, plus any row in the two rescinded states
        // whatever its date; the current time is the only bound argument.
        return deleteWhere(db, trigger, TimeOffTable.END_DATE + "<=? OR " +
                TimeOffTable.STATUS + "=" + RequestStatus.Rescind.ordinal() +
                " OR " +
                TimeOffTable.STATUS + "=" + RequestStatus.ApprovedAndRescind.ordinal(),
                DateUtils.formatDateTimeValue(new Date()));
    }
    
    @Override
    protected void beforeDelete(SQLiteDatabase db, String id) {
        super.beforeDelete(db, id);
        NotificationRepository.getInstance().purgeResource(ResourceType.TIME_OFF_REQUEST, id);
    }
    
    @Override
    protected void beforeDeleteWhere(SQLiteDatabase db, String selection,
            String... args) {
        super.beforeDeleteWhere(db, selection, args);
        // The keys must be read with the same selection while the rows still exist, so that their
        // notifications can be purged before the delete.
        Collection<String> notifications = store.listKeys(db, selection, args); 
        TimeOffRepository.notifyTimeOffRequests(notifications);
    }
    
    @Override
    protected void beforeDeleteAll(SQLiteDatabase db, List<String> ids) {
        super.beforeDeleteAll(db, ids);
        TimeOffRepository.notifyTimeOffRequests(ids);
    }

	@Override
	public boolean isUserScoped() {
		return true;
	}

	public boolean hasChanges() {
	    // The cast relies on the state having been built by createQuery or createFromCursor, and
	    // both of them make a BooleanColumn.
	    return ((BooleanColumn)state).value;
	}

    @Override
    protected void onEntityReplaced(SQLiteDatabase db, TimeOff entity,
            RefreshTrigger trigger) {
        super.onEntityReplaced(db, entity, trigger);
        
        if (entity.isPending()) {
            NotificationRepository.getInstance().purgeResource(
                    ResourceType.TIME_OFF_REQUEST, entity.getSelectorId());
        }
    }

    @Override
	public LoginFlow startServerRefresh(LoadReason reason, boolean foreground,
			boolean enable) {
	    return null;
	}

    @Override
    public String getName() {
        return "EmpTimeOffRepository";
    }

    public void notifyChanges(boolean hasChanges) {
        // True sets the badge with the TIME_OFF_CHANGES event; false reports TIME_OFFS_SEEN.
        setBadgeStatus(hasChanges,
                hasChanges ? ActivityStackManager.AppEventType.TIME_OFF_CHANGES
                        : ActivityStackManager.AppEventType.TIME_OFFS_SEEN);        
    }

    @Override
    public CachedRecord createFromCursor(Cursor cursor) {
        return new BooleanColumn(cursor, new CachedRecordColumns(cursor));
    }
}
