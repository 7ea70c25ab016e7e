/*
 * Keeps the employee's own roster as a lazily created singleton. It runs the SQL that joins shifts
 * to rosters and to open shift offers, and turns the resulting cursors into entries, and into date
 * groups merged with earlier groups. It also keeps timers: one fires at the next shift boundary to
 * refresh screens showing the current shift, and others handle daily refresh and pruning of ended
 * rosters. The multiple-business-unit flag is recomputed after each fetch, timestamp dispatch or
 * entity replacement. The updater timer is created only in loadState, so the methods that use it
 * depend on loading having run first.
 */
package com.calrirel.android.roster3;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.appstate.DateUtils;
import com.calrirel.android.business.ManagerPermission;
import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel2.common.BackoffTimer;
import com.calrirel.android.datamodel2.common.BooleanColumn;
import com.calrirel.android.datamodel2.common.CachedRecord;
import com.calrirel.android.datamodel2.common.CachedRecordColumns;
import com.calrirel.android.datamodel2.common.DailyTimer;
import com.calrirel.android.datamodel2.common.EntityRepository;
import com.calrirel.android.datamodel2.common.Keyed;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.NamedObservable;
import com.calrirel.android.datamodel2.common.RefreshTimer;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.TableProvider;
import com.calrirel.android.datamodel2.common.TimerReceiver;
import com.calrirel.android.login.LoginFlow;
import com.calrirel.android.model.offer.ShiftTable;
import com.calrirel.android.data.shiftoffer.ShiftOfferDao;
import com.calrirel.android.data.shiftoffer.ShiftOfferTable;
import com.calrirel.android.model.status.ShiftOfferResponseStatus;
import com.calrirel.android.datamodel.notifications.NotificationRepository;
import com.calrirel.android.notifications.ShiftOfferStatus;
import com.calrirel.android.roster2.BusinessUnitColumns;
import com.calrirel.android.roster2.BusinessUnitSummary;
import com.calrirel.android.roster2.BusinessUnitTable;
import com.calrirel.android.session.EmployeeContext;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.controllers.ActivityStackManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RosterRepository
		        extends com.calrirel.android.datamodel2.common.WeekCalendarRepository<Roster>
		        implements TableProvider,
		                           com.calrirel.android.datamodel2.common.ExpirableTable,
		                           com.calrirel.android.datamodel2.common.SyncListener,
		                           Keyed,
		                           com.calrirel.android.datamodel2.common.CacheStore {
	/**
	 * Singleton instance.
	 */
	private static RosterRepository instance;

	/**
	 * True when the local roster table holds more than one distinct business unit id. It is set
	 * only by checkMultipleEmployees.
	 */
	public boolean hasMultipleEmployees;

	/**
	 * This is the same observable object as the parent's changes field, assigned in the
	 * constructor, so notifying it reaches the parent's subscribers.
	 */
	protected final NamedObservable observers;
	protected RefreshTimer updater;

	protected RosterRepository() {
		super(RosterTable.getInstance());

		observers = changes;
	}

	/**
	 * Counts distinct business unit ids in emp_roster. An empty table gives a count of 0 and so
	 * false, and exactly one unit also gives false. The cursor is closed in finally on every path.
	 */
	private static boolean checkMultipleEmployees(final SQLiteDatabase db) {
		final String sql = "SELECT COUNT(DISTINCT " + BusinessUnitTable.businessUnitIdColumn +
		                           ") AS COUNT FROM emp_roster;";

		final Cursor cursor = db.rawQuery(sql, null);
		try {
			if (cursor.moveToFirst()) {
				final int count = cursor.getInt(cursor.getColumnIndex("COUNT"));
				return count > 1;
			}
			return false;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Opens the shared helper's readable database only long enough to reschedule the shift timer,
	 * and closes the helper in finally even when scheduling throws.
	 */
	private void refreshNextShiftUpdater() {
		final DatabaseHelper openHelper = DatabaseHelper.getInstance();
		final SQLiteDatabase db = openHelper.getReadableDatabase();
		try {
			scheduleNextShiftUpdate(db);
		} finally {
			openHelper.close();
		}
	}

	/**
	 * Query roster as well as pending shift offers into single query from which separate the actual item.
	 */
	public static Cursor queryRosterShifts(final SQLiteDatabase db, final String extraCols, final String sortOrder,
	                                       final String whereClause, final String... whereArgs) {
		// Own shifts that overlap the offered shift
		final String offerConflict = '(' + "SELECT " + IdTable.idColumn +
		                                     " FROM emp_roster_shift" +
		                                     " WHERE (" + RosterShiftColumns.isMineColumn + "!=0)" +
		                                     " AND (" + com.calrirel.android.roster2.RosterTable.startDate + "<" +
		                                     "emp_shift_offer." + ShiftTable.SHIFT_END_DATE + ')' +
		                                     " AND (" + com.calrirel.android.roster2.RosterTable.endDate + ">" +
		                                     "emp_shift_offer." + ShiftTable.SHIFT_START_DATE + ')' +
		                           ')';

		// Keeps only open offers. It includes every offer made on one of this shift's records, and
		// also offers not made by the user that the user has not accepted with the manager
		// declining, provided that no own shift overlaps them.
		final String shiftOfferSQL = "(SELECT * FROM emp_shift_offer" +
		                                     " WHERE (" + ShiftTable.STATUS + '=' + ShiftOfferStatus.OPEN.ordinal() +
		                                     ") AND ((" + ShiftOfferTable.isOfferedColumn + "!=0)" +
		                                     " OR ((" + ShiftOfferTable.isOfferedColumn + "=0)" +
		                                     " AND (" + ShiftOfferTable.myResponseStatusColumn +
		                                     "!='" + ShiftOfferResponseStatus.RECIPIENT_ACCEPTED_MANAGER_DECLINED.ordinal() +
		                                     "') AND NOT EXISTS " + offerConflict + ")))" +
		                                     " AS emp_shift_offer";

		// The left join keeps every shift whether or not it has a matching offer, so a shift
		// without one carries null offer columns. whereClause and sortOrder are pasted in as raw
		// SQL, and only whereArgs are bound to the ? placeholders.
		final String sql = "SELECT " + RosterShiftTable.shiftSchema.getQualifiedColumns() + ", " +
		                           RosterTable.rosterSchema.getAliasedColumns() + ", " +
		                           ShiftOfferDao.table.getAliasedColumns() +
		                           (extraCols != null ? (", " + extraCols) : "") +
		                           " FROM emp_roster_shift" +
		                           " JOIN emp_roster" +
		                           " ON emp_roster_shift." + com.calrirel.android.roster2.RosterTable.rosterId + " = "
		                           + "emp_roster." + IdTable.idColumn +
		                           " LEFT JOIN " + shiftOfferSQL + " ON (" + ShiftTable.SHIFT_ID + " = " +
		                           "emp_roster_shift." + IdTable.idColumn + ')' +
		                           " WHERE " + whereClause +
		                           " ORDER BY " + sortOrder + ';';

		return db.rawQuery(sql, whereArgs);
	}

	/**
	 * Wraps queryRosterShifts with a fixed filter and ordering. The caller's sort comes first, and
	 * start then end ascending break ties. The filter keeps own shifts and, when includeOffers is
	 * set, also any shift with a joined open offer. A non-null where clause is ANDed on. Example:
	 * sort "x", where null and includeOffers false give ORDER BY x, start ASC, end ASC, filtered
	 * only on the is-mine flag.
	 */
	public static Cursor queryRosterShiftsSorted(final SQLiteDatabase db, final String selectColumns,
	                                             final boolean includeOffers,
	                                             final String sort, final String where, final String... selectionArgs) {
		final String sortOrder = (sort == null ? "" : (sort + ", ")) +
		                         "emp_roster_shift." + com.calrirel.android.roster2.RosterTable.startDate + " ASC, " +
		                         "emp_roster_shift." + com.calrirel.android.roster2.RosterTable.endDate + " ASC";
		String filter = "(emp_roster_shift." + RosterShiftColumns.isMineColumn + "!=0)";
		if (includeOffers) {
			filter = '(' + filter + " OR (emp_shift_offer."
			         + ShiftTable.SHIFT_ID + " IS NOT NULL))";
		}
		final String conditions = where == null ? filter : (filter + " AND (" + where + ')');
		return queryRosterShifts(db, selectColumns, sortOrder, conditions, selectionArgs);
	}

	/**
	 * Accesses singleton repository instance and loads from local database if necessary.
	 *
	 * @return Singleton instance
	 */
	public static RosterRepository getInstance() {
		// The repository is assigned to instance only after openAndLoad returns, so a call that
		// throws leaves instance null and the next call tries again.
		if (instance == null) {
			final RosterRepository tmp = new RosterRepository();
			EntityRepository.openAndLoad(tmp);
			instance = tmp;
		}
		return instance;
	}

	/**
	 * Earliest own shift starting strictly after now, or null when there is none. The roster's
	 * time zone column is selected as well, to fill the time zone id.
	 */
	public static LabelledRosterShift findNextShift(final SQLiteDatabase db) {
		final Date now = new Date();
		// The formatted now string is bound as the ? argument, so a shift that starts exactly now
		// is excluded.
		final String nowCrit = DateUtils.formatDateTimeValue(now);
		final String sql = "SELECT emp_roster_shift.*," +
		                           BusinessUnitTable.timeZoneColumn +
		                           " FROM emp_roster_shift JOIN emp_roster ON emp_roster." +
		                           IdTable.idColumn + "=emp_roster_shift." +
		                           com.calrirel.android.roster2.RosterTable.rosterId +
		                           " WHERE emp_roster_shift." + BusinessUnitTable.startDateColumn +
		                           ">? AND " +
		                           RosterShiftColumns.isMineColumn + "!=0" +
		                           " ORDER BY emp_roster_shift." + BusinessUnitTable.startDateColumn +
		                           " ASC LIMIT 1";
		final Cursor shiftCrs = db.rawQuery(sql, new String[] { nowCrit });
		try {
			if (shiftCrs.moveToFirst()) {
				final LabelCursorIndex indexes = new LabelCursorIndex(shiftCrs);
				return new LabelledRosterShift(shiftCrs, indexes);
			}
		} finally {
			shiftCrs.close();
		}
		return null;
	}

	/**
	 * Reads only the first row and returns null for an empty cursor. The cursor is left open and
	 * positioned for the caller, who still owns it.
	 */
	public static RosterEntry readRosterEntry(final Cursor cursor) {
		if (cursor.moveToFirst()) {
			final RosterCursorColumns rosterCursorIndices = new RosterCursorColumns(cursor);
			final RosterEntryCursorIndex shiftCursorIndices = new RosterEntryCursorIndex(cursor);

			final BusinessUnitSummary summary = new BusinessUnitSummary(cursor, rosterCursorIndices);
			return new RosterEntry(cursor, shiftCursorIndices, summary);
		}
		return null;
	}

	/**
	 * Walks every row and builds one entry per row. Summaries are cached by roster id, so all
	 * entries from one roster share a single BusinessUnitSummary instance. An empty cursor yields
	 * an empty list. The cursor is not closed here.
	 */
	public static List<RosterEntry> readRosterEntries(final Cursor cursor) {
		final Map<String, BusinessUnitSummary> summaries = new HashMap<String, BusinessUnitSummary>();

		final List<RosterEntry> result = new ArrayList<RosterEntry>();

		// Column indices are resolved once from the first row and reused for every later row,
		// because all rows of one cursor share the same layout.
		if (cursor.moveToFirst()) {
			// Look up column indices once, before iterating
			final BusinessUnitColumns rosterCursorIndices = new RosterCursorColumns(cursor);
			final RosterEntryCursorIndex shiftCursorIndices = new RosterEntryCursorIndex(cursor);

			do {
				final String rosterId = cursor.getString(rosterCursorIndices.rosterIdIndex);
				BusinessUnitSummary summary = summaries.get(rosterId);
				if (summary == null) {
					summary = new BusinessUnitSummary(cursor, rosterCursorIndices);
					summaries.put(rosterId, summary);
				}
				final RosterEntry entry = new RosterEntry(cursor, shiftCursorIndices, summary);
				result.add(entry);
			} while (cursor.moveToNext());

		}
		return result;
	}

	/**
	 * Splits cursor rows into groups by roster start key and merges them into prior groups. The
	 * cursor must be sorted so that rows sharing a key are adjacent, because each key change
	 * starts a new group. Example: prior [A,B,C] and cursor keys B,B. The first row adds A and
	 * then B and reuses B, and both rows append to B's existing entry list. After the loop C is
	 * appended, giving [A,B,C].
	 */
	public static List<RosterGroup> groupRosterByDate(final Cursor cursor, final List<RosterGroup> prior) {
		final List<RosterGroup> groups = new ArrayList<RosterGroup>();
		final Map<String, BusinessUnitSummary> summaries = new HashMap<String, BusinessUnitSummary>();
		// start is the index in prior of the next group not yet copied into the result, and it
		// only moves forward.
		int start = 0;
		if (cursor.moveToFirst()) {
			final RosterGroupCursorIndex groupIndices = new RosterGroupCursorIndex(cursor);
			// Look up column indices once, before iterating
			final BusinessUnitColumns rosterCursorIndices = new RosterCursorColumns(cursor);
			final RosterEntryCursorIndex shiftCursorIndices = new RosterEntryCursorIndex(cursor);
			String previous = null;
			RosterGroup group = null;
			do {
				final String key = cursor.getString(groupIndices.keyIndex);
				if (!key.equals(previous)) {
					previous = key;
					// A matching prior group is reused as is, so new entries are appended to that
					// group's existing list, which is shared with prior.
					if (prior != null && start < prior.size()) {
						// Add prior groups up to and including the one matching the cursor
						do {
							group = prior.get(start++);
							groups.add(group);
						} while (!group.rosterKey.equals(key));
					} else {
						// Once prior is exhausted or absent, every new key gets a freshly built
						// group from the current row.
						group = null; // No more groups
					}

					if (group == null) {
						group = new RosterGroup(cursor, groupIndices);
						groups.add(group);
					}
				}
				// Summaries are cached by roster id, as in readRosterEntries, independent of which
				// date group the row falls into.
				final String sumKey = cursor.getString(rosterCursorIndices.rosterIdIndex);
				BusinessUnitSummary summary = summaries.get(sumKey);
				if (summary == null) {
					summary = new BusinessUnitSummary(cursor, rosterCursorIndices);
					summaries.put(sumKey, summary);
				}
				final RosterEntry entry = new RosterEntry(cursor, shiftCursorIndices, summary);
				group.entries.add(entry);
			} while (cursor.moveToNext());
		}

		// Add any unaccounted for groups
		if (prior != null) {
			// Prior groups after the last key reached in the cursor are kept in their original
			// order.
			for (int cnt = start; cnt < prior.size(); cnt++) {
				groups.add(prior.get(cnt));
			}
		}

		return groups;
	}

	@Override
	public CachedRecord createQuery(final String entityId) {
		return new BooleanColumn(entityId);
	}

	@Override
	protected void flushChildren(final SQLiteDatabase db) {
		// After the parent flush, the shift timer is reset against the same database.
		super.flushChildren(db);
		updater.reset(db);
	}

	/**
	 * Observers are notified only when some are registered. The shift timer is recomputed on every
	 * call, whether or not there are observers.
	 */
	public void notifyChanged() {
		if (observers.countObservers() > 0) {
			observers.setChanged();
			observers.notifyObservers();
		}
		refreshNextShiftUpdater();
	}

	/**
	 * Does nothing when nobody observes, leaving the timer as it was. It takes the
	 * earliest-starting own shift that ends after now. If that shift has not started, the timer
	 * fires at its start, and otherwise at its end. Example: at 10:00 a 09:00 to 17:00 shift fires
	 * at 17:00, and a 12:00 to 17:00 shift fires at 12:00. When no shift is found, the timer is
	 * left untouched.
	 */
	protected void scheduleNextShiftUpdate(final SQLiteDatabase db) {
		if (observers.countObservers() > 0) {
			// Schedule an update at the start of the next shift, or at the end of the current one
			com.calrirel.android.roster2.RosterEntry next = null;

			final Date now = new Date();
			final String nowCrit = DateUtils.formatDateTimeValue(now);
			final String sql = "SELECT * FROM emp_roster_shift" +
			                           " WHERE " + BusinessUnitTable.endDateColumn + ">? AND " +
			                           RosterShiftColumns.isMineColumn + "!=0" +
			                           " ORDER BY " + BusinessUnitTable.startDateColumn + " ASC LIMIT 1";
			final Cursor cursor = db.rawQuery(sql, new String[] { nowCrit });
			try {
				if (cursor.moveToFirst()) {
					// The indices come from the shift table's cache and not from a new lookup.
					final RosterShiftCursorIndex indices = RosterShiftTable.getInstance().loadCache(cursor);
					next = new RosterShift(cursor, indices);
				}
			} finally {
				cursor.close();
			}
			if (next != null) {
				updater.startAt(next.getStartDate().after(now) ? next.getStartDate() : next.getEndDate());
			}
		}
	}

	/**
	 * true selects the new-items event and false selects the all-items-seen event. Both pass to
	 * setBadgeStatus with the same flag.
	 */
	public void markItemsSeen(final boolean allNew) {
		final ActivityStackManager.AppEventType event =
		        allNew ? ActivityStackManager.AppEventType.SCHEDULE_NEW_ITEMS :
				        ActivityStackManager.AppEventType.SCHEDULE_ALL_ITEMS_SEEN;
		setBadgeStatus(allNew, event);
	}

	/**
	 * Returns the earlier of two dates. The first is the earliest end among rosters whose shifts
	 * all end by the roster's end. The second covers rosters with shifts running past their end:
	 * it takes each such roster's latest shift end and keeps the earliest of those. A null from
	 * one query yields the other, and both null yields null. Example: a roster ending Wednesday
	 * with no overrun, and one ending Monday whose last shift ends Tuesday, give Tuesday.
	 */
	@Override
	public Date readLastPruned(final SQLiteDatabase db) {
		// Earliest end of a roster that has no shift running past it
		final String rosterSQL = "SELECT MIN(" + BusinessUnitTable.endDateColumn + ") AS as_date FROM " +
		                                 "emp_roster WHERE NOT EXISTS " +
		                                 "(SELECT " + IdTable.idColumn + " FROM emp_roster_shift" +
		                                 " WHERE (emp_roster_shift." + com.calrirel.android.roster2.RosterTable.rosterId + "=emp_roster." + IdTable.idColumn + ')' +
		                                 " AND (emp_roster_shift." + com.calrirel.android.roster2.RosterTable.endDate + ">emp_roster." + BusinessUnitTable.endDateColumn + "))";
		final Date nowDate = queryDate(db, rosterSQL);

		// Earliest of the latest shift ends that run past their roster's end
		final String shiftSQL = "SELECT MIN(as_date) AS as_date FROM (SELECT MAX(emp_roster_shift." + com.calrirel.android.roster2.RosterTable.endDate + ") AS as_date" +
		                                " FROM emp_roster_shift JOIN emp_roster" +
		                                " ON emp_roster." + IdTable.idColumn + "=emp_roster_shift." +
		                                com.calrirel.android.roster2.RosterTable.rosterId +
		                                " WHERE (emp_roster_shift." + com.calrirel.android.roster2.RosterTable.endDate + ">emp_roster." + BusinessUnitTable.endDateColumn + ")" +
		                                " GROUP BY emp_roster_shift." + com.calrirel.android.roster2.RosterTable.rosterId + ");";
		final Date shiftDate = queryDate(db, shiftSQL);
		if (shiftDate == null) {
			return nowDate;
		} else {
			return (nowDate == null || shiftDate.before(nowDate)) ? shiftDate : nowDate;
		}
	}

	@Override
	protected void loadState(final SQLiteDatabase db) {
		super.loadState(db);

		// The updater is created and cancelled here, so a timer left from an earlier run does not
		// fire before the first schedule. Every other use of updater depends on this having run.
		updater = new RefreshTimer(db, TimerReceiver.TimerAction.EmployeeCurrentShiftUIUpdater);
		updater.cancel();
		final EmployeeContext ctxManager = UserContextManager.getEmployeeContext();
		// Registers the inherited selector listener so that employee-context changes reach this
		// repository.
		ctxManager.addListener(selectorListener);
	}

	@Override
	protected void reloadSelector(final SQLiteDatabase db, final String newSelector) {
		switchSelector(db, newSelector, false);
	}

	@Override
	protected void fetchEntities(final SQLiteDatabase db, final RefreshTrigger trigger) {
		super.fetchEntities(db, trigger);
		// The multiple-unit flag is recomputed once the parent fetch has returned.
		hasMultipleEmployees = checkMultipleEmployees(db);
	}

	@Override
	public ManagerPermission getKey() {
		return ManagerPermission.ViewSchedule;
	}

	@Override
	protected void dispatchTimestamps(final SQLiteDatabase db, final List<Roster> rosters, final RefreshTrigger trigger) {
		super.dispatchTimestamps(db, rosters, trigger);
		hasMultipleEmployees = checkMultipleEmployees(db);
	}

	@Override
	public Date getLastRefresh(final SQLiteDatabase db) {
		// The next own shift's start is reported as the refresh time. With no upcoming shift the
		// result is null.
		final com.calrirel.android.roster2.RosterEntry next = findNextShift(db);
		return next != null ? next.getStartDate() : null;
	}

	@Override
	public String getPruneDateQuery() {
		// Always throws, because pruning here goes through readLastPruned and expire and not
		// through a query string.
		throw new UnsupportedOperationException("Should not be called");
	}

	@Override
	public RefreshTimer getRefreshState(final SQLiteDatabase db) {
		// This timer is keyed to the next-shift action, which differs from the current-shift
		// action of the updater built in loadState.
		return new RefreshTimer(db, TimerReceiver.TimerAction.EmployeeNextShiftUIUpdater);
	}

	@Override
	public void onLoaded(final LoadReason reason, final String logTag, final boolean queue) {
		startRefresh(reason, logTag, true, queue);
	}

	/**
	 * Removes rosters that ended at or before now and have no shift still running after now, and
	 * first removes their shifts' open offers. Offers go first because their filter reaches the
	 * rosters through emp_roster_shift, so those rosters must still exist. Each filter holds two
	 * placeholders, so now is bound twice. The result is whatever the roster deleteWhere reports.
	 */
	@Override
	public int expire(final SQLiteDatabase db, final RefreshTrigger trigger) {
		// Rosters that have ended and have no shift running past now
		final String rosterFilter = "(" + BusinessUnitTable.endDateColumn + "<=?) AND NOT EXISTS (SELECT " +
		                                    IdTable.idColumn + " FROM emp_roster_shift WHERE (" +
		                                    "emp_roster_shift." + com.calrirel.android.roster2.RosterTable.rosterId +
		                                    "=emp_roster." + IdTable.idColumn + ") AND (" +
		                                    "emp_roster_shift." + com.calrirel.android.roster2.RosterTable.endDate + ">?))";
		final String now = DateUtils.formatDateTimeValue(new Date());
		final String shiftOfferFilter = "(" + ShiftTable.STATUS + "='" + ShiftOfferStatus.OPEN.ordinal() + "') AND (" +
		                                        ShiftTable.SHIFT_ID + " IN (SELECT " + IdTable.idColumn +
		                                        " FROM emp_roster_shift" +
		                                        " WHERE " + com.calrirel.android.roster2.RosterTable.rosterId + " IN (SELECT " + IdTable.idColumn +
		                                        " FROM emp_roster" +
		                                        " WHERE " + rosterFilter + ")))";
		ShiftOfferDao.getInstance().deleteWhere(shiftOfferFilter, now, now);
		return deleteWhere(db, trigger, rosterFilter, now, now);
	}

	@Override
	public BackoffTimer getTable(final SQLiteDatabase db) {
		// A daily timer drives the midnight roster refresh and is handed this repository.
		return new DailyTimer(db, TimerReceiver.TimerAction.EmployeeRosterMidnightRefresh, this);
	}

	@Override
	public LoginFlow queueRefresh(final LoadReason reason, final String logTag, final boolean forceRefresh) {
		// Refresh requests are routed through the notification repository.
		return NotificationRepository.getInstance().queueRefresh(reason, logTag, forceRefresh);
	}

	@Override
	public RefreshTimer getExpireTimer(final SQLiteDatabase db) {
		return new RefreshTimer(db, TimerReceiver.TimerAction.EmployeeRosterPrune);
	}

	@Override
	public String getName() {
		return "EmpRosterRepository";
	}

	@Override
	protected void applyExpiry(final SQLiteDatabase db) {
		super.applyExpiry(db);
		// After pruning, the next-shift timer is recomputed, because the shift it pointed at may
		// have been deleted.
		scheduleNextShiftUpdate(db);
	}

	public boolean isCurrentMine() {
		// Relies on state being a BooleanColumn, which createQuery and createFromCursor produce.
		return ((BooleanColumn) state).value;
	}

	@Override
	protected void closeChildren() {
		super.closeChildren();
		// Cancelling the updater after the children close stops the timer from firing on a closed
		// repository.
		updater.cancel();
	}

	@Override
	public CachedRecord createFromCursor(final Cursor cursor) {
		return new BooleanColumn(cursor, new CachedRecordColumns(cursor));
	}

	@Override
	public boolean isUserScoped() {
		return true;
	}

	@Override
	protected void onEntityReplaced(final SQLiteDatabase db, final Roster entity, final RefreshTrigger trigger) {
		super.onEntityReplaced(db, entity, trigger);
		hasMultipleEmployees = checkMultipleEmployees(db);
	}

	@Override
	public LoginFlow createRequest(final String key, final LoadReason reason, final boolean expireAll) {
		return null;
	}
}
