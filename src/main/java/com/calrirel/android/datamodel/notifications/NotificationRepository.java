/*
 * Keeps the local notification table in step with the server and hands its contents to the rest of
 * the app. A server refresh starts through NotificationDispatcher, and its result comes back
 * through applyRefresh, which records the last sequence in the NotificationWatermark state, sorts
 * newest first and replaces the stored rows. Refresh requests, failures and cancellations are
 * passed to five dependent repositories before the base class handles them. Readers either take
 * the joined, unexpired rows for display or claim the rows still in state NEW, and expire prunes
 * rows past their expiry.
 */
package com.calrirel.android.datamodel.notifications;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.calrirel.android.PmApplication;
import com.calrirel.android.actions.TimeOffRepository;
import com.calrirel.android.actions.TimeOffTableHelper;
import com.calrirel.android.business.ManagerPermission;
import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.course.EmpCourseRepository;
import com.calrirel.android.datamodel.empfeed.EmpFeedItemRepository;
import com.calrirel.android.roster3.RosterRepository;
import com.calrirel.android.roster3.RosterTable;
import com.calrirel.android.data.shiftoffer.ShiftOfferDao;
import com.calrirel.android.data.shiftoffer.ShiftOfferRepository;
import com.calrirel.android.datamodel2.common.BackoffTimer;
import com.calrirel.android.datamodel2.common.CachedRecord;
import com.calrirel.android.datamodel2.common.CachedRecordColumns;
import com.calrirel.android.datamodel2.common.DataSource;
import com.calrirel.android.datamodel2.common.EntityRepository;
import com.calrirel.android.datamodel2.common.EntityRepository2;
import com.calrirel.android.datamodel2.common.ExpirableTable;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.RefreshResult;
import com.calrirel.android.datamodel2.common.RefreshTimer;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.SyncListener;
import com.calrirel.android.datamodel2.common.TableProvider;
import com.calrirel.android.datamodel2.common.TimerReceiver.TimerAction;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.notifications.ChangeState;
import com.calrirel.android.notifications.ResourceType;
import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.appstate.DateUtils;
import com.calrirel.android.notifications2.NotificationDispatcher;
import com.calrirel.android.login.LoginFlow;
import com.calrirel.android.ui.controllers.ActivityStackManager.AppEventType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class NotificationRepository extends EntityRepository2<NotificationRecord> implements TableProvider, ExpirableTable, DataSource {

	/**
	 * Sorts by sequence, highest first. With sequences 3 and 7, compare(3, 7) sees rhs greater and
	 * returns 1, so 7 comes before 3; equal sequences compare as 0.
	 */
	public static final Comparator<NotificationRecord> BY_SEQUENCE = new Comparator<NotificationRecord>() {

		public int compare(NotificationRecord lhs, NotificationRecord rhs) {
			return rhs.sequence < lhs.sequence ?
					-1 :
						rhs.sequence > lhs.sequence ?
								1 :
									0;
		}
	};
	
	private static NotificationRepository instance;

	/**
	 * Matches rows by resource type ordinal and resource id, the two arguments purgeResource binds
	 * in that order.
	 */
	private static final String purgeSelection = "(" + NotificationTable.resourceTypeColumn + "=?) AND (" + NotificationTable.resourceIdColumn + "=?)";
	
	private SyncListener [] repositories;
	
	protected NotificationRepository() {
		super(NotificationStore.getInstance());
	}

	/** Tell affected repositories 
	 * @param records */
	private static void refreshAffectedRepositories(List<NotificationRecord> records) {
		// Runs for every record, so a batch holding several matching changes calls the same
		// repository once per record.
		for (NotificationRecord record : records) {
			if (record.changeType.isScheduleBadgeChange()) {
				RosterRepository.getInstance().markItemsSeen(true);
			}
			if (record.changeType.isTimeOffBadgeChange()) {
				TimeOffRepository.getInstance().notifyChanges(true);
			}
			if (record.changeType.isFeedItemBadgeChange()) {
				EmpFeedItemRepository.getInstance().markSeen(true);
			}
			if (record.changeType.employeeCourseBadgeChange) {
				EmpCourseRepository.getInstance().updateAssignmentChanges(true);
			}
		}

	}

	/**
	 * Synchronized so the array is created once. Its order fixes the order in which dependents see
	 * refreshes, failures and cancellations: roster, shift offer, time off, feed item, course.
	 */
	private synchronized SyncListener[] getRepositories() {
		if (this.repositories == null) {
			this.repositories = new SyncListener [] {RosterRepository.getInstance()
					, ShiftOfferRepository.getInstance()
					, TimeOffRepository.getInstance()
					, EmpFeedItemRepository.getInstance()
					, EmpCourseRepository.getInstance() };
		}
		return this.repositories;
	}

	/**
	 * Synchronized lazy singleton; the first caller opens and loads the repository through
	 * EntityRepository.openAndLoad.
	 */
	public synchronized static NotificationRepository getInstance() {
		if (instance == null) {
			instance = EntityRepository.openAndLoad(new NotificationRepository());
		}
		return instance;
	}

	/**
	 * Reads every notification whose expiry is later than now, highest sequence first, with the
	 * matching roster, shift offer and time off rows joined in. LEFT JOIN keeps notifications
	 * whose resource row is absent, with nulls in the joined columns. The notification part of the
	 * select list comes from the base column set, which leaves out the per-type id columns.
	 */
	public static List<JoinedNotification> queryActiveNotifications() {
		final DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		final SQLiteDatabase db = databaseHelper.getReadableDatabase();
		try {
			final Cursor cursor = db.rawQuery(
					"SELECT " + NotificationStore.table.getQualifiedColumns()
					+ "," + RosterTable.rosterSchema.getAliasedColumns()
					+ "," + ShiftOfferDao.table.getAliasedColumns()
					+ "," + TimeOffTableHelper.TABLE.getAliasedColumns()
					+ " FROM notification LEFT JOIN emp_roster ON notification." + NotificationTable.empScheduleResourceIdColumn + "=emp_roster." + IdTable.idColumn
					+ " LEFT JOIN emp_shift_offer ON notification." + NotificationTable.empShiftOfferResourceIdColumn + "=emp_shift_offer." + IdTable.idColumn
					+ " LEFT JOIN emp_time_off ON notification." + NotificationTable.empTimeOffResourceIdColumn + "=emp_time_off." + IdTable.idColumn
					+ " WHERE " + NotificationTable.expiryDateColumn + ">?"
					+ " ORDER BY " + NotificationTable.sequenceColumn + " DESC;",
					new String[] {DateUtils.formatDateTimeValue(new Date())});
			try {
				List<JoinedNotification> records = new ArrayList<JoinedNotification>();
				if (cursor.moveToFirst()) {
					// The column index is built once from the first row and reused for the rest;
					// an empty cursor yields an empty list.
					JoinedColumnIndex baseIndex = new JoinedColumnIndex(cursor);
					do {
						records.add(new JoinedNotification(cursor, baseIndex));
					} while (cursor.moveToNext());
				}
				return records;
			} finally {
				// The cursor closes before the helper, and both close even if building a
				// notification throws.
				cursor.close();
			}
		} finally {
			databaseHelper.close();
		}
	}

	/**
	 * Sorts the given list in place and returns that same list.
	 */
	private static List<NotificationRecord> sortBySequence(List<NotificationRecord> records) {
		if (records.isEmpty()) {
			return records;
		}
		Collections.sort(records, NotificationRepository.BY_SEQUENCE);
		return records;
	}

	@Override
	public void replaceEntities(RefreshResult result, List<NotificationRecord> records,
			LoadReason reason) {
		super.replaceEntities(result, records, reason);
	}

	@Override
	public CachedRecord createQuery(String queryString) {
		return new NotificationWatermark(queryString);
	}

	@Override
	public String getPruneDateQuery() {
		// MIN gives the earliest expiry in the table, or NULL when the table is empty.
		return "SELECT MIN(" + NotificationTable.expiryDateColumn + ") as_date FROM notification;";
	}

	@Override
	public LoginFlow startServerRefresh(LoadReason reason,
			boolean isPausing, boolean isDeferring) {
		return NotificationDispatcher.getInstance().createRequest(reason);
	}

	@Override
	public int expire(SQLiteDatabase db, RefreshTrigger trigger) {
		// Deletes rows whose expiry is at or before now, the complement of the > test in
		// queryActiveNotifications. At any given instant, a row is either listed or prunable.
		final String now = DateUtils.formatDateTimeValue(new Date());
		final String selection = NotificationTable.expiryDateColumn + "<=?";
		return deleteWhere(db, RefreshTrigger.PRUNE, selection, now);
	}

	@Override
	public BackoffTimer getTable(SQLiteDatabase db) {
		return new BackoffTimer(db, TimerAction.NotificationRefresh);
	}

	@Override
	public RefreshTimer getExpireTimer(SQLiteDatabase db) {
		return new RefreshTimer(db, TimerAction.NotificationPrune);
	}

	@Override
	public LoginFlow queueRefresh(LoadReason reason, String procedureName,
			boolean loadNow) {
		// Pass the refresh on to the dependent repositories first
		final SyncListener [] dependencies = getRepositories();
		for (SyncListener dependency : dependencies) {
			dependency.onLoaded(reason, procedureName, loadNow);
		}
		// The base refresh starts only after every dependent has been told, and its LoginFlow is
		// what the caller gets back.
		return super.startRefresh(reason, procedureName, false, loadNow);
	}

	@Override
	public void onFailed(RefreshResult result, LoadReason reason) {
		// Dependents hear of the failure before the base class handles it, in the order fixed by
		// getRepositories.
		final SyncListener [] dependencies = getRepositories();
		for (SyncListener dependency : dependencies) {
			dependency.onFailed(result, reason);
		}
		super.onFailed(result, reason);
	}

	@Override
	public void cancelRefresh() {
		// Cancellation reaches each dependent before this repository's own refresh is cancelled.
		final SyncListener [] dependencies = getRepositories();
		for (SyncListener dependency : dependencies) {
			dependency.cancelRefresh();
		}
		super.cancelRefresh();		
	}
	
	public long getLastSequence() {
		// Expects state to be a NotificationWatermark, which is what createQuery and
		// createFromCursor build.
		return ((NotificationWatermark)state).lastSequence;
	}
	
	public List<NotificationRecord> takeUnprocessed() {
		// NEW's ordinal is written straight into the SQL, matching how processState is stored.
		final String selection = NotificationTable.processStateColumn + "=" + ChangeState.NEW.ordinal();
		final DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		try {
			// Reading the NEW rows and flagging them PROCESSED share one transaction, so a row
			// handed out here is already flagged when the transaction commits. If anything throws,
			// endTransaction rolls back and the rows stay NEW.
			db.beginTransaction();
			try {
				List<NotificationRecord> records = new ArrayList<NotificationRecord>();
				final Cursor cursor = db.query("notification", null, selection, null, null, null, null);
				try {
					if (cursor.moveToFirst()) {
						final NotificationColumnIndex baseIndex = NotificationStore.getInstance().loadCache(cursor);
						do {
							records.add(new NotificationRecord(cursor, baseIndex));
						} while (cursor.moveToNext());
					}
				} finally {
					cursor.close();
				}	
				// Reuses the read's selection, so the rows flagged are the ones just read; nothing
				// is written when none were found.
				if (!records.isEmpty()) {
					final ContentValues values = new ContentValues();
					values.put(NotificationTable.processStateColumn.name, ChangeState.PROCESSED.ordinal());
					store.updateRows(db, values, selection);
				}
				db.setTransactionSuccessful();
				return records;
			} finally {
				db.endTransaction();	
			}
		} finally {
			databaseHelper.close();
		}
	}


	public void markAllSeen() {
		DatabaseHelper.executeOnDatabase(new DatabaseHelper.DatabaseAction() {

			@Override
			public void run(SQLiteDatabase database) {
				// Only unseen rows are updated, and the app-wide event is posted after
				// executeOnDatabase returns.
				final String where = NotificationTable.seenColumn + "=0";
				ContentValues values = new ContentValues();
				values.put(NotificationTable.seenColumn.name, 1);
				updateWhere(database, RefreshTrigger.FOREGROUND_ACTION, values, where);
				
			}			
		});
		PmApplication.getInstance().getController().postEvent(AppEventType.ALL_NOTIFICATIONS_SEEN);
	}

	public void applyRefresh(RefreshResult refreshResult, List<NotificationRecord> records, long lastSequence, LoadReason reason, boolean contentsChanged) {
		((NotificationWatermark)state).lastSequence = lastSequence;
		// Sorting in place means replaceEntities, and refreshAffectedRepositories when it runs,
		// receive the records highest sequence first.
		sortBySequence(records);
		replaceEntities(refreshResult, records, reason);
		if (!contentsChanged) {
			refreshAffectedRepositories(records);
		}	
	}

	public void purgeResource(ResourceType resourceType, String resourceId) {
		final DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		final SQLiteDatabase db = databaseHelper.getWritableDatabase();
		try {
			// The type goes in as its ordinal string, matching how bindValues stores it; for
			// example, a type with ordinal 2 binds "2". The deleted-row count feeds only the debug
			// trace.
			final int cnt = store.deleteRows(db, purgeSelection, Integer.toString(resourceType.ordinal()), resourceId);
			if (Log2.isLevelEnabled(Log.DEBUG)) {
				Log2.logTrace("Purged " + cnt + " " + resourceType.toString() + " notifications for resource ID: " + resourceId);
			}
		} finally {
			databaseHelper.close();
		}
	}

	@Override
	public CachedRecord createFromCursor(Cursor cursor) {
		// Restores the watermark, including lastSequence, from a stored cached-record row.
		return new NotificationWatermark(cursor, new CachedRecordColumns(cursor));
	}

	@Override
	public String getName() {
		return "NotificationRepository";
	}

	@Override
	public ManagerPermission getKey() {
		return null;
	}

}
