/*
 * Keeps a table of entities in step with remote loads and tracks the table's load state. Each
 * write path takes the repository's fair reentrant lock, opens the shared database helper and runs
 * the change in a transaction. Inside that transaction it records load state through persistState.
 * After the transaction ends, and still under the lock, it notifies change observers. openAndLoad
 * must run first, because loadState creates the state record and the optional timers, and most
 * methods use the state record without a null check. Optional behaviour is chosen by instanceof
 * checks on the concrete subclass (TableProvider, ExpirableTable, PrunableTable, CacheStore); each
 * enables a timer that is cancelled on load and restarted later from a date stored in the
 * database.
 */
package com.calrirel.android.datamodel2.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.calrirel.android.PmApplication;
import com.calrirel.android.appstate.DatabaseHelper;
import com.calrirel.android.appstate.DateUtils;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.ui.controllers.ActivityStackManager;

import java.net.HttpURLConnection;
import java.util.Date;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Base for repositories that keep entities in a local table
 * and track the load state of that table.
 *
 * @param <T> The type of Entity stored
 */
public abstract class EntityRepository<T extends Entity> {

	/**
	 * Read once at class load, so changing the log level later does not switch the lock
	 * diagnostics on or off.
	 */
	private final static boolean loggingEnabled = Log2.isLevelEnabled(Log.VERBOSE);

	/**
	 * Widens ReentrantLock.getOwner from protected to public so the deadlock log can dump the
	 * holding thread's stack.
	 */
	private static class OwnerLock extends ReentrantLock{

		public OwnerLock(boolean fair) {
			super(fair);
		}

		@Override
		public Thread getOwner() {
			return super.getOwner();
		}
	}

	/**
	 * Fair, so waiting threads acquire it in arrival order; reentrant, so one thread may lock
	 * repeatedly but must unlock as many times.
	 */
	private final OwnerLock lock = new OwnerLock(true);

	/**
	 * Description of the outermost holder, used only in log and error messages; it is set only
	 * when verbose logging is on.
	 */
	private String lockHolder;

	/**
	 * lock the repository
	 */
	public void lockFor(Object owner){
		// Same as lockLogged with empty details; each call must be paired with an unlock on the
		// same thread.
		lockLogged(owner, "");
	}

	/**
	 * Blocks until the lock is held, retrying in 60-second slices; with verbose logging, each
	 * timed-out slice logs the waiting stack and the holder's stack.
	 */
	public void lockLogged(Object owner, String details){
		try {
			// keep waiting, logging a possible deadlock every 60 seconds
			while(!lock.tryLock(60L, TimeUnit.SECONDS)){
				if(loggingEnabled){
					Log2.logLong("LOCK: Possible DEADLOCK "+owner.getClass().getSimpleName()+"("+details+") waiting on " + getName()+" lock held by " + lockHolder);
					Log2.logDebugWithCause("Lock desired by: ", new Throwable());
					StackTraceElement[] trace = lock.getOwner().getStackTrace();
					Log2.logLong("LOCK: Lock held by:");
					for(StackTraceElement elem : trace){
						Log2.logLong("LOCK:" + elem);
					}
				}
			}
		}
		catch (InterruptedException e) {
			// On interrupt the lock is still taken, and the interrupt flag is set again.
			Log2.logErrorWithCause("LOCK", e);
			lock.lock();
			Thread.currentThread().interrupt();
		}
		// Only the outermost acquisition records the holder, so a re-entrant call, with a hold
		// count of 2, keeps the first description.
		if(loggingEnabled && lock.getHoldCount() == 1) {
			lockHolder = owner.getClass().getSimpleName()+"("+details+")";
			Log2.logLong("LOCK: "+ getName()+" lock acquired by "+ owner.getClass().getSimpleName() + "("+details+")");
		}
	}

	/**
	 * unlock the repository
	 */
	public void unlockFor(Object owner){
		unlockLogged(owner, "");
	}

	/**
	 * The release log runs only for the outermost release with verbose logging on; in every case
	 * unlock itself throws IllegalMonitorStateException if this thread does not hold the lock.
	 */
	public void unlockLogged(Object owner, String details){
		if(loggingEnabled && lock.getHoldCount() == 1) {
			if(!lock.isHeldByCurrentThread()){
				throw new IllegalArgumentException(owner.getClass().getSimpleName()+" cannot unlock repository locked by " + lockHolder);
			}
			Log2.logLong("UNLOCK: " +
					getName() + " lock released by " +
					owner.getClass().getSimpleName() +
					"(" + details + ")");
		}
		lock.unlock();
	}

	/**
	 * Set only for TableProvider subclasses in loadState and replaced in refreshSecondary; null
	 * means there is no secondary table, and each use checks for that.
	 */
	private BackoffTimer auxiliaryStore;

	/**
	 * From ExpirableTable.getExpireTimer; restarted from the stored last prune date.
	 */
	protected RefreshTimer pruneTimestamp;
	/**
	 * From PrunableTable.getRefreshTimer; restarted from the stored last update date.
	 */
	protected RefreshTimer expiryTimestamp;

	/**
	 * From CacheStore.getRefreshState; it is started only through applyExpiry, and only while
	 * expiry observers exist.
	 */
	protected RefreshTimer syncTimestamp;

	protected final EntityTable<T, ? extends CursorColumns> store;

	/**
	 * Receives the current RepositoryStatus. markChanged sets the flag and notifyIfChanged
	 * delivers only when it is set, so several writes in one call produce a single notification.
	 */
	protected final NamedObservable changes;
	/**
	 * Notified with no argument by notifyRefreshed; its observer count also decides whether the
	 * sync timer runs.
	 */
	protected final NamedObservable expiryObservers;

	/**
	 * Null until loadState runs; it is written back through persistState or saveState.
	 */
	protected CachedRecord state;

	/**
	 * getName is called here before subclass fields are initialised, so overrides must not depend
	 * on them.
	 */
	protected EntityRepository(EntityTable<T, ? extends CursorColumns> store) {
		this.store = store;
		changes = new NamedObservable(getName());
		expiryObservers = new NamedObservable(getName());
	}

	public CachedRecord createFromCursor(Cursor cursor) {
		return new CachedRecord(cursor, new CachedRecordColumns(cursor));
	}

	/**
	 * Loads state and timers first, then lets the subclass read its rows with FROM_DB. Both steps
	 * share one readable database, which is released in finally even if either step throws.
	 */
	public static <R extends EntityRepository<? extends Entity>> R openAndLoad(R repo) {
		DatabaseHelper provider = DatabaseHelper.getInstance();
		SQLiteDatabase database = provider.getReadableDatabase();
		try {
			repo.loadState(database);
			repo.fetchEntities(database, RefreshTrigger.FROM_DB);
		} finally {
			provider.close();
		}
		return repo;
	}

	/**
	 * Restarts the sync timer from the stored refresh date; this does nothing when there are no
	 * expiry observers.
	 */
	private void refreshFromDb() {
		DatabaseHelper provider = DatabaseHelper.getInstance();
		SQLiteDatabase database = provider.getReadableDatabase();
		try {
			applyExpiry(database);
		} finally {
			provider.close();
		}
	}

	public abstract String getName();

	/**
	 * Builds a new state record for the suffix, carrying this repository's force-refresh and
	 * user-scope flags.
	 */
	public CachedRecord createQuery(String suffix) {
		return new CachedRecord(suffix, isForceRefresh(), isUserScoped());
	}

	/**
	 * Whether this models rows are specific to a
	 * particular user
	 */
	public boolean isUserScoped() {
		return false;
	}

	public boolean isForceRefresh() {
		return false;
	}

	/**
	 * Expiry observers are told first; setChanged is skipped when there are none. The sync timer
	 * is then restarted from the database.
	 */
	public void notifyRefreshed() {
		if(expiryObservers.countObservers() > 0) {
			expiryObservers.setChanged();
			expiryObservers.notifyObservers();
		}
		refreshFromDb();
	}

	/**
	 * Reads the column aliased as_date from the first row, so each query passed in must use that
	 * alias; returns null when no row comes back.
	 */
	protected Date queryDate(SQLiteDatabase database, String query, String...args) {
		Cursor cursor = database.rawQuery(query, args);
		try {
			return cursor.moveToFirst()? DateUtils.getDateColumn(cursor, "as_date"):null;
		} finally {
			cursor.close();
		}
	}

	public void removeObserver(Observer observer) {
		changes.deleteObserver(observer);
	}

	/**
	 * Cancels syncTimestamp without a null check, so this is only valid on CacheStore subclasses
	 * after loadState.
	 */
	public void removeExpiryObserver(Observer observer) {
		expiryObservers.deleteObserver(observer);
		// stop the sync timer once nobody is watching
		if(expiryObservers.countObservers() == 0) {
			syncTimestamp.cancel();
		}
	}

	public void addObserver(Observer observer) {
		changes.addObserver(observer);
	}

	protected void markChanged() {
		changes.setChanged();
	}

	public void addExpiryObserver(Observer observer) {
		expiryObservers.addObserver(observer);
		// the first observer starts the sync timer from the stored time
		if(expiryObservers.countObservers() == 1) {
			// applyExpiry casts this to CacheStore, so expiry observers are only valid on such
			// subclasses.
			refreshFromDb();
		}
	}

	protected void notifyIfChanged() {
		if(changes.hasChanged())
			notifyObservers();
	}

	/**
	 * java.util.Observable ignores this call unless markChanged ran since the last delivery; state
	 * must already be loaded.
	 */
	public void notifyObservers() {
		changes.notifyObservers(state.state);
	}

	protected void clearSecondary() {
		// Schedules the secondary table's next run; with no secondary table this does nothing.
		if(auxiliaryStore != null) {
			auxiliaryStore.scheduleNext();
		}
	}

	/**
	 * Called to reset the state for initial reloading.
	 */
	public void resetState() {
		// Resets the record in memory only, without persisting it, then cancels every timer.
		state.reset(isForceRefresh(), isUserScoped());

		closeChildren();
	}

	public void cancelRefresh() {
		// Clears the in-progress flag, persists it through saveState and always notifies, because
		// markChanged is unconditional.
		lockLogged(this, "refreshCancelled");
		try {
			state.loadInProgress = false;
			saveState();
			markChanged();
			notifyIfChanged();
		} finally {
			unlockLogged(this, "refreshCancelled");
		}
	}


	protected void flushChildren(SQLiteDatabase db) {
		// Resets each timer against the given database; closeChildren is the counterpart that only
		// cancels them.
		if(auxiliaryStore != null) {
			auxiliaryStore.reset(db);
		}

		if(pruneTimestamp != null){
			pruneTimestamp.reset(db);
		}

		if(expiryTimestamp != null){
			expiryTimestamp.reset(db);
		}

		if(syncTimestamp != null){
			syncTimestamp.reset(db);
		}
	}

	protected void closeChildren() {
		if(auxiliaryStore != null) {
			auxiliaryStore.cancel();
		}
		if(pruneTimestamp != null){
			pruneTimestamp.cancel();
		}
		if(expiryTimestamp != null){
			expiryTimestamp.cancel();
		}
		if(syncTimestamp != null){
			syncTimestamp.cancel();
		}
	}

	protected void applyLastUpdate(SQLiteDatabase db) {
		// When no date is stored, the timer is left untouched, which after loadState means
		// cancelled.
		Date result = readLastUpdate(db);
		if(result != null) {
			expiryTimestamp.startAt(result);
		}
	}

	protected void applyExpiry(SQLiteDatabase db) {
		// The count check keeps the sync timer idle while nobody watches; the cast requires a
		// CacheStore subclass.
		if(expiryObservers.countObservers() > 0) {
			Date refresh = ((CacheStore) this).getLastRefresh(db);
			if(refresh != null) {
				syncTimestamp.startAt(refresh);
			}
		}
	}

	protected void applyLastPruned(SQLiteDatabase db) {
		Date result = readLastPruned(db);
		if(result != null) {
			pruneTimestamp.startAt(result);
		}
	}

	public void refreshSecondary() {
		// Resets the old secondary table, fetches a fresh one from the subclass and restarts its
		// timer, all on one writable database.
		if(auxiliaryStore != null) {
			DatabaseHelper provider = DatabaseHelper.getInstance();
			SQLiteDatabase database = provider.getWritableDatabase();
			try {
				auxiliaryStore.reset(database);
				auxiliaryStore = ((TableProvider)this).getTable(database);
				auxiliaryStore.resetTimer(database);
			} finally {
				provider.close();
			}
		}
	}

	/**
	 * synchronized only orders these readers among themselves; writers use the repository lock,
	 * not this monitor.
	 */
	public synchronized SyncStatus getStatus() {
		return state.toLoadResult();
	}

	public boolean isFilled() {
		return getLoadStatus() == RepositoryStatus.FILLED;
	}

	public synchronized ResultSnapshot getSnapshot() {
		return new ResultSnapshot(state.state, state);
	}

	public synchronized RepositoryStatus getLoadStatus() {
		return state.state;
	}

	public Date getLastUpdate() {
		return state.filledAt;
	}

	/**
	 * executeOnDatabase supplies its own database. Code that already holds one calls persistState
	 * instead, so the write stays in its transaction.
	 */
	protected void saveState() {
		DatabaseHelper.executeOnDatabase(new DatabaseHelper.DatabaseAction() {
			@Override
			public void run(SQLiteDatabase database) {
				persistState(database);
			}
		});
	}

	protected void loadState(SQLiteDatabase db) {
		// A record still marked in progress when read back becomes a no-connectivity error from
		// FROM_DB, so it no longer reports a running load.
		state = RepositoryStateStore.loadById(db, getName(), this);
		if(state.loadInProgress) {
			state.setNoConnectivity(RefreshTrigger.FROM_DB);
		}
		if(this instanceof TableProvider) {
			auxiliaryStore = ((TableProvider)this).getTable(db);
		}
		if(this instanceof ExpirableTable) {
			// Each timer is cancelled right after creation; the apply methods restart it later
			// from stored dates.
			pruneTimestamp = ((ExpirableTable)this).getExpireTimer(db);
			pruneTimestamp.cancel();
		}
		if(this instanceof PrunableTable) {
			expiryTimestamp = ((PrunableTable)this).getRefreshTimer(db);
			expiryTimestamp.cancel();
		}
		if(this instanceof CacheStore) {
			syncTimestamp = ((CacheStore)this).getRefreshState(db);
			syncTimestamp.cancel();
		}
	}

	protected void persistState(SQLiteDatabase db) {
		// Uses the caller's database, so inside a transaction the write commits or rolls back with
		// it.
		RepositoryStateStore.getInstance().saveAndNotify(db, state);
	}

	protected void applyBadgeStatus(SQLiteDatabase db, boolean showBadge, ActivityStackManager.AppEventType section) {
		// Writes and posts the event only when the flag actually changes; setBadgeStatus is the
		// locked variant that opens its own database.
		if(state.showBadge != showBadge) {
			state.showBadge = showBadge;
			persistState(db);
			ActivityStackManager.getInstance().postEvent(section);
		}
	}

	public void setBadgeStatus(boolean showBadge, ActivityStackManager.AppEventType section) {
		lockLogged(this, "SetBadgeStatus");
		try {
			if(state.showBadge != showBadge) {
				state.showBadge = showBadge;
				saveState();
				ActivityStackManager.getInstance().postEvent(section);
			}
		} finally {
			unlockLogged(this, "SetBadgeStatus");
		}
	}

	protected int expireWith(SQLiteDatabase database, RefreshTrigger reason) {
		// The PrunableTable prune count is returned after the expiry timer is restarted from the
		// new last update date.
		PrunableTable p = (PrunableTable) this;
		int result = p.prune(database, reason);
		applyLastUpdate(database);
		return result;
	}

	public void expire() {
		// Runs expireWith with EXPIRE outside any transaction and notifies only when rows were
		// removed.
		lockLogged(this, "expire");
		try {
			DatabaseHelper provider = DatabaseHelper.getInstance();
			SQLiteDatabase database = provider.getWritableDatabase();
			int result = 0;
			try {
				result = expireWith(database, RefreshTrigger.EXPIRE);
			} finally {
				provider.close();
			}
			if(result != 0) {
				markChanged();
				notifyIfChanged();
			}
			if(Log2.isLevelEnabled(Log.DEBUG)) {
				Log2.logTrace("Expired " + result + " entities from " + getName());
			}
		} finally {
			unlockLogged(this, "expire");
		}
	}

	/**
	 * Prune records which have expired
	 * override if this requires extra work such
	 * as cleaning up dependant repositories
	 */
	protected int pruneWith(SQLiteDatabase database, RefreshTrigger reason) {
		// The ExpirableTable expire count is returned after the prune timer is restarted from the
		// stored last prune date.
		ExpirableTable p = (ExpirableTable) this;
		int result = p.expire(database, reason);
		applyLastPruned(database);
		return result;
	}


	public void prune() {
		// Same flow as expire, using pruneWith with PRUNE.
		lockLogged(this, "prune");
		try {
			DatabaseHelper provider = DatabaseHelper.getInstance();
			SQLiteDatabase database = provider.getWritableDatabase();
			int result = 0;
			try {
				result = pruneWith(database, RefreshTrigger.PRUNE);
			} finally {
				provider.close();
			}
			if(result != 0) {
				markChanged();
				notifyIfChanged();
			}
			if(Log2.isLevelEnabled(Log.DEBUG)) {
				Log2.logTrace("Pruned " + result + " entities from " + getName());
			}
		} finally {
			unlockLogged(this, "prune");
		}
	}

	public void deleteEntities(RefreshTrigger reason, List<String> ids) {
		// All ids are deleted in one transaction; observers hear of it after it ends, and only if
		// some row went.
		lockLogged(this, "deleteEntities");
		try {
			DatabaseHelper provider = DatabaseHelper.getInstance();
			SQLiteDatabase database = provider.getWritableDatabase();
			try {
				database.beginTransaction();
				try {
					int result = deleteByIds(database, reason, ids);
					if(result > 0) {
						markChanged();
					}
					database.setTransactionSuccessful();
				} finally {
					database.endTransaction();
				}
			} finally {
				provider.close();
			}
			notifyIfChanged();
		} finally {
			unlockLogged(this, "deleteEntities");
		}
	}

	protected int deleteWhere(SQLiteDatabase db, RefreshTrigger reason, String where, String...args) {
		// The hook runs first so subclasses can clean up dependants while the rows still exist.
		// The reason is recorded as the state source only when rows were deleted, and it is not
		// persisted here.
		beforeDeleteWhere(db, where, args);
		int deleteCount = store.deleteRows(db, where, args);
		if(deleteCount != 0) {
			markChanged();
			state.source = reason;
		}
		return deleteCount;
	}

	protected int deleteByIds(SQLiteDatabase db, RefreshTrigger reason, List<String> ids) {
		int total = 0;
		// Deletes one id at a time and sums the counts; an empty list runs only the hook and
		// returns 0.
		beforeDeleteAll(db, ids);
		for(String id: ids) {
			total += store.deleteWhereId(db, id);
		}
		if(total != 0) {
			markChanged();
			state.source = reason;
		}
		return total;
	}

	public void deleteEntity(String id) {
		// Unlike deleteByIds, this path does not record a source in state.
		lockLogged(this, "deleteEntity");
		try {
			DatabaseHelper provider = DatabaseHelper.getInstance();
			SQLiteDatabase database = provider.getWritableDatabase();
			try {
				database.beginTransaction();
				try {
					beforeDelete(database, id);
					int result = store.deleteWhereId(database, id);
					if(result > 0) {
						markChanged();
					}
					database.setTransactionSuccessful();
				} finally {
					database.endTransaction();
				}
			} finally {
				provider.close();
			}
			notifyIfChanged();
		} finally {
			unlockLogged(this, "deleteEntity");
		}
	}

	/**
	 * Hook run in the caller's transaction before rows matching where are deleted.
	 */
	protected void beforeDeleteWhere(SQLiteDatabase db, String where, String...args) {
		// N/A base class has no children
	}
	// for overrides allowing child objects logic
	// to be written in terms of ids
	protected void beforeDeleteAll(SQLiteDatabase db, List<String> ids) {
		// N/A base class has no children
	}
	/**
	 * Hook run inside the transaction before one row is deleted by id.
	 */
	protected void beforeDelete(SQLiteDatabase db, String id) {
		// N/A base class has no children
	}


	protected int updateWhere(SQLiteDatabase db, RefreshTrigger reason, ContentValues values, String where, String...args) {
		// Same change tracking as deleteWhere, without a hook.
		int updateCount = store.updateRows(db, values, where, args);
		if(updateCount != 0) {
			markChanged();
			state.source = reason;
		}
		return updateCount;
	}

	public void replaceAllEntities(RefreshResult result, List<T> entities, LoadReason reason) {
		// On OK, clears and rewrites the table with the filtered list, marks it filled and prunes
		// and expires rows. On a failure status it records the error and restarts timers from
		// stored dates. An SqlException rolls everything back and is then recorded as an EXCEPTION
		// failure that keeps the original HTTP code and retry count.
		lockLogged(this, "replaceAllEntities");
		try {
			List<T> cleanEntities;
			RefreshResult failure = null;
			RefreshTrigger source = reason.getSourceType();
			DatabaseHelper provider = DatabaseHelper.getInstance();
			SQLiteDatabase database = provider.getWritableDatabase();
			try {
				database.beginTransaction();
				try {
					switch (result.status) {
						case OK:
							// One timestamp serves both as the filter time and as the fill time,
							// so the two agree.
							Date clock = new Date();
							cleanEntities = filterEntities(entities, clock);
							storeEntities(database, cleanEntities, reason);
							applyResult(database, source, clock);
							markChanged();
							dispatchTimestamps(database, cleanEntities, source);
							break;
						case EXCEPTION:
						case HTTP_ERROR:
						case NO_CONNECTIVITY:
							if(applyFailure(database, result, source)) {
								markChanged();
							}
							applyTimestamps(database);
							break;
						// Other statuses change nothing here but still reach onReplaced.
						default:
							break;
					}
					onReplaced(result, source);
					database.setTransactionSuccessful();
				} catch (SqlException e) {
					Log2.logErrorWithCause("SQL Exception replacing all entities", e);
					failure = new RefreshResult(ResponseStatus.EXCEPTION, result.httpCode, result.retryCount);
				} finally {
					database.endTransaction();
				}
				// Runs after endTransaction, so the error record is written even though the
				// transaction rolled back.
				if(failure != null && applyFailure(database, failure, source)) {
					markChanged();
				}
			} finally {
				provider.close();
			}
			notifyIfChanged();
		} finally {
			unlockLogged(this, "replaceAllEntities");
		}

	}

	public void replaceEntities(RefreshResult result, List<T> entities, LoadReason reason) {
		// Same flow as replaceAllEntities, except that the OK branch writes through
		// store.writeList, so neither storeEntities overrides nor its clearTable call apply.
		lockLogged(this, "replaceEntities");
		try {
			List<T> cleanEntities;
			RefreshResult failure = null;
			RefreshTrigger source = reason.getSourceType();
			DatabaseHelper provider = DatabaseHelper.getInstance();
			SQLiteDatabase database = provider.getWritableDatabase();
			try {
				database.beginTransaction();
				try {
					switch (result.status) {
						case OK:
							Date clock = new Date();
							cleanEntities = filterEntities(entities, clock);
							// Unlike replaceAllEntities, rows go through store.writeList instead
							// of storeEntities.
							store.writeList(database, cleanEntities);
							applyResult(database, source, clock);
							markChanged();
							dispatchTimestamps(database, cleanEntities, source);
							break;
						case EXCEPTION:
						case HTTP_ERROR:
						case NO_CONNECTIVITY:
							if(applyFailure(database, result, source)) {
								markChanged();
							}
							applyTimestamps(database);
							break;
						default:
							break;
					}
					onReplaced(result, source);
					database.setTransactionSuccessful();
				} catch (SqlException e) {
					Log2.logErrorWithCause("SQL Exception replacing entities", e);
					failure = new RefreshResult(ResponseStatus.EXCEPTION, result.httpCode, result.retryCount);
				} finally {
					database.endTransaction();
				}
				if(failure != null && applyFailure(database, failure, source)) {
					markChanged();
				}
			} finally {
				provider.close();
			}
			notifyIfChanged();
		} finally {
			unlockLogged(this, "replaceEntities");
		}
	}

	protected void applyTimestamps(SQLiteDatabase db) {
		// Used on failure: it only restarts timers from stored dates and removes no rows.
		applyAllTimestamps(db);
	}

	protected void applyAllTimestamps(SQLiteDatabase db) {
		if(this instanceof ExpirableTable)
			applyLastPruned(db);
		if(this instanceof PrunableTable)
			applyLastUpdate(db);
		if(this instanceof CacheStore) {
			applyExpiry(db);
		}
	}

	protected void dispatchTimestamps(SQLiteDatabase db, List<T> cleanEntities, RefreshTrigger source){
		// Used after a successful write: it actually prunes and expires rows, each of which
		// restarts its own timer, and then restarts the sync timer.
		if(this instanceof ExpirableTable)
			pruneWith(db, source);
		if(this instanceof PrunableTable)
			expireWith(db, source);
		if(this instanceof CacheStore) {
			applyExpiry(db);
		}
	}

	/**
	 * Apply load result of transaction for this table
	 */
	protected void applyResult(SQLiteDatabase db, RefreshTrigger source, Date clock) {
		// Marks the state filled at clock for source, persists it in the caller's transaction and
		// restarts the secondary timer.
		state.setFilled(source, clock);
		persistState(db);
		if(auxiliaryStore != null) {
			auxiliaryStore.resetTimer(db);
		}
	}

	/**
	 * Apply load result of transaction for this table
	 */
	protected boolean applyFailure(SQLiteDatabase db, RefreshResult result, RefreshTrigger source) {
		// Always returns true, so callers always mark the repository changed after a failure.
		state.setError(result, source);
		persistState(db);
		if(auxiliaryStore != null) {
			// retry later unless the request was forbidden
			if( result.httpCode != HttpURLConnection.HTTP_FORBIDDEN) {
				auxiliaryStore.retryAfterFailure(db, source);
			} else {
				auxiliaryStore.resetTimer(db);
			}
		}
		return true;
	}

	protected void markLoaded(SQLiteDatabase db, RefreshTrigger source) {
		// Records a load in progress for source and persists it with the caller's database.
		state.setLoadInProgress(source);
		persistState(db);
	}

	/**
	 * Populate the database table
	 */
	protected void storeEntities(SQLiteDatabase database, List<T> entities, LoadReason reason) throws SqlException {
		// Runs inside replaceAllEntities' transaction, so a failure in writeAll leaves the old
		// rows in place.
		store.clearTable(database, false);
		store.writeAll(database, entities);
	}

	/**
	 * Date of the last prune, read with the query of the subclass
	 */
	protected Date readLastPruned(SQLiteDatabase db) {
		// Casts to ExpirableTable, so it is only valid for such subclasses; returns null when the
		// query finds no row.
		return queryDate(db, ((ExpirableTable)this).getPruneDateQuery());
	}

	/**
	 * Date of the last update, read with the query of the subclass
	 */
	protected Date readLastUpdate(SQLiteDatabase db) {
		// The PrunableTable request key is run as the query text and must select a column aliased
		// as_date.
		return queryDate(db, ((PrunableTable)this).getRequestKey());
	}

	/**
	 * Called by openAndLoad after loadState, with a readable database, for the subclass to read
	 * its rows.
	 */
	protected abstract void fetchEntities(SQLiteDatabase db, RefreshTrigger source);

	/**
	 * The default keeps every entity; overrides receive the same clock that is later stored as the
	 * fill time.
	 */
	protected List<T> filterEntities(List<T> entities, Date creationTime){
		return entities;
	}

	/**
	 *  Called at the end of a replace, whatever its result
	 */
	protected void onReplaced(RefreshResult status, RefreshTrigger reason) {
		// noop override where required
	}

}
