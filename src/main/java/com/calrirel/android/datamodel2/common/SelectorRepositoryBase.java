/*
 * Keeps a repository's stored entities in step with the current selector and drives server
 * refreshes for it. A ValueObserver stores the selector and its time zone. startRefresh, reached
 * through load, queueRefresh, pushRefresh and refreshIfNeeded, first resets the stored data when
 * the selector changed and then starts a request, or hands back the pending one while a load for
 * the same selector runs. Server results return through replaceAllForSelector, replaceEntity and
 * onFailed, which write in a transaction, update refreshController and finally notify refresh
 * observers through notifyIfChanged. These refresh and write paths hold the repository lock via
 * lockLogged and release it in finally.
 */
package com.calrirel.android.datamodel2.common;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.calrirel.android.logging.Log2;
import com.calrirel.android.api.BackgroundQueue;
import com.calrirel.android.api.ApiRequestQueue;
import com.calrirel.android.login.LoginFlow;
import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.appstate.DatabaseHelper;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Observer;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Repository whose data depends on a selector; manages refreshes from the server and the stored repository state.
 * @param <T> entity persisted by repository
 * @param <S> Selector Type
 */
public abstract class SelectorRepositoryBase<T extends Entity, S extends Selector> extends EntityRepository<T> {

    /**
     * The current selector, written by the selectorListener callbacks and cleared by resetState.
     * getSelector and getSyncKey read it without the repository lock.
     */
    private final AtomicReference<S> selector = new AtomicReference<>();

    /**
     * The time zone of the current selector, or the device default when the selector is null. It
     * stays null until a selector callback has run, and resetState leaves it unchanged.
     */
    private final AtomicReference<TimeZone> timeZone = new AtomicReference<>();

    /**
     * Assigned from the loaded state in loadState. The status senders, deleteWhere and updateWhere
     * dereference it, so loadState must run before any of them.
     */
    protected StatusSnapshot refreshController;

    /**
     * The flow of the last started refresh. startRefresh returns it again while a load for the
     * current selector is still in progress.
     */
    private LoginFlow pendingRefresh;

    /**
     * The change flag is raised by notifyRefreshPending and markChanged, but observers are called
     * only from notifyIfChanged, after the database work has finished.
     */
    private final NamedObservable refreshObservers;

    /**
     * Notified unconditionally by notifyDataObservers, which load calls for FOREGROUND_LOAD
     * requests.
     */
    private final NamedObservable dataObservers;

    protected SelectorRepositoryBase(EntityTable<T,? extends CursorColumns> entityStore) {

        super(entityStore);
        dataObservers = new NamedObservable();
        refreshObservers = new NamedObservable(getName());
    }

    /**
     * Keeps the current selector and its time zone up to date
     */
    protected final ValueObserver<S> selectorListener = new ValueObserver<S>() {
        // onInitial and onChanged both store the selector and its time zone in the same way.
        @Override
        public void onInitial(S value) {

            onSelectorReset(value);
        }

        @Override
        public void onChanged(S value) {

            onSelectorSet(value);
        }
    };

    /**
     * A load counts as in progress only when the state says so and, for a SyncSource, only when it
     * was started for the current key. For example, with loadInProgress true, selectionId "A" and
     * current key "B", this returns false, so a stale load neither blocks a new refresh nor lets
     * onFailed handle its failure.
     */
    private boolean isLoadInProgress() {

        boolean loadInProgress = state.loadInProgress;
        if (loadInProgress &&  this instanceof SyncSource) {
            String selectorId = getSyncKey();
            loadInProgress = selectorId != null && selectorId.equals(state.selectionId);
        }

        return loadInProgress;
    }

    protected void notifyRefreshObservers() {

        // Observable.notifyObservers also clears the changed flag, so a second call does nothing
        // until notifyRefreshPending raises the flag again.
        if (refreshObservers.hasChanged()) {
            refreshObservers.notifyObservers();
        }
    }

    protected void notifyDataObservers() {
        dataObservers.setChanged();
        dataObservers.notifyObservers();
    }

    /**
     * Runs pruneWith, expireWith and applyExpiry in that order, each only when this instance
     * implements ExpirableTable, PrunableTable or CacheStore respectively. A repository that
     * implements none of them does nothing here.
     */
    private void dispatchLoad(SQLiteDatabase cachedDb, RefreshTrigger trigger) {

        if (this instanceof ExpirableTable) {
            pruneWith(cachedDb, trigger);
        }
        if (this instanceof PrunableTable) {
            expireWith(cachedDb, trigger);
        }

        if (this instanceof CacheStore) {
            applyExpiry(cachedDb);
        }
    }

    private void onSelectorSet(S value) {

        selector.set(value);
        timeZone.set(value != null ? value.getTimeZone() : TimeZone.getDefault());
    }

    private void onSelectorReset(S value) {

        selector.set(value);
        timeZone.set(value != null ? value.getTimeZone() : TimeZone.getDefault());
    }

    /**
     * Only a SyncSource whose key is non-null and differs from the stored selectionId is switched.
     * reloadSelector then clears the stored entities and resets the state to CLEARED.
     */
    private void reloadSelectorIfNeeded(SQLiteDatabase db) {
        if (this instanceof SyncSource) {
            SyncSource<T,S> that = (SyncSource<T,S>)this;
            String selectorId = that.getSyncKey();
            if (selectorId != null && !selectorId.equals(state.selectionId)) {
                reloadSelector(db, selectorId);
            }
        }
    }

    /**
     * Writes a single entity result in a transaction and updates the refresh status.
     * @param result status of request
     * @param newEntity download
     * @param updateCause  source of load
     * @param silentSave if true, observers are not notified
     */
    private void replaceEntityInTransaction(RefreshResult result, T newEntity, LoadReason updateCause,
                                                   boolean silentSave) {

        SQLiteDatabase cachedDb;
        // The lock covers the write, the status update and the observer notification below.
        lockLogged(this, "replaceEntity");
        try {

            RefreshTrigger refreshTrigger = updateCause.getSourceType();
            DatabaseHelper dbHelper = DatabaseHelper.getInstance();
            cachedDb = dbHelper.getWritableDatabase();
            try {
                cachedDb.beginTransaction();

                try {

                    // Any status without a case here writes nothing but still commits the
                    // transaction.
                    switch (result.status) {
                        case OK:
                            // On OK the entity is stored and the controller is marked filled. A
                            // silent save skips onEntityReplaced and the change flag, so observers
                            // learn nothing of it.
                            store.writeOne(cachedDb, newEntity);
                            sendOkStatus(refreshTrigger);

                            if (!silentSave) {
                                onEntityReplaced(cachedDb, newEntity, refreshTrigger);
                                markChanged();
                            }
                            break;
                        case EXCEPTION:
                        case NO_CONNECTIVITY:
                            sendErrorStatus(result, refreshTrigger);
                            if (!silentSave) {
                                notifyRefreshPending();
                            }
                            break;
                        case HTTP_ERROR:
                            // A 409 Conflict that carries an entity still stores that entity and
                            // then records a conflict status. Any other HTTP error, or a conflict
                            // without an entity, stores nothing.
                            if (result.httpCode == HttpURLConnection.HTTP_CONFLICT && newEntity != null) {
                                store.writeOne(cachedDb, newEntity);

                                if (!silentSave) {
                                    markChanged();
                                }

                                sendConflictStatus(result, refreshTrigger);
                            } else {
                                if (!silentSave) {
                                    notifyRefreshPending();
                                }
                                sendErrorStatus(result, refreshTrigger);
                            }
                            break;

                    }

                    // endTransaction commits only when this line was reached; after a SqlException
                    // the writes made in this transaction are rolled back.
                    cachedDb.setTransactionSuccessful();
                } catch (SqlException e) {

                    Log2.logErrorWithCause("SQL Exception replacing entity", e);
                    // The failure keeps the original HTTP code and retry count but reports
                    // EXCEPTION as its status.
                    applyFailure(cachedDb, new RefreshResult(ResponseStatus.EXCEPTION, result.httpCode, result.retryCount), refreshTrigger);
                } finally {

                    cachedDb.endTransaction();
                }
            } finally {

                dbHelper.close();
            }

            if (!silentSave) {
                // Runs after the transaction has ended and the helper has closed, but still under
                // the lock.
                notifyIfChanged();
            }
        } finally {

            unlockLogged(this, "replaceEntity");
        }

    }

    /**
     * Only raises the change flag; the observers run later, in notifyRefreshObservers.
     */
    private void notifyRefreshPending() {
        refreshObservers.setChanged();
    }

    /**
     * A FOREGROUND_ACTION trigger is reported as filled even on a conflict; every other trigger
     * records the conflict with its result.
     */
    private void sendConflictStatus(RefreshResult result, RefreshTrigger trigger) {

        if (trigger == RefreshTrigger.FOREGROUND_ACTION) {
            refreshController.markFilled(RefreshTrigger.FOREGROUND_ACTION);
        } else {
            refreshController.markConflict(result, trigger);
        }
    }

    /**
     * Follows the same rule as sendConflictStatus: FOREGROUND_ACTION is reported as filled, and
     * any other trigger records the error.
     */
    private void sendErrorStatus(RefreshResult result, RefreshTrigger trigger) {
        if(trigger == RefreshTrigger.FOREGROUND_ACTION){
            refreshController.markFilled(RefreshTrigger.FOREGROUND_ACTION);
        }else {
            refreshController.markError(result, trigger);
        }
    }

    private void sendOkStatus(RefreshTrigger trigger) {
        refreshController.markFilled(trigger);
    }

    @Override
    protected int deleteWhere(SQLiteDatabase db, RefreshTrigger trigger, String whereClause, String... whereArgs) {

        // When at least one row was deleted, the trigger is recorded as the controller's source. A
        // delete that removes nothing leaves the previous source.
        int rowsDeleted = super.deleteWhere(db, trigger, whereClause, whereArgs);
        if (rowsDeleted != 0) {
            this.refreshController.source = trigger;
        }

        return rowsDeleted;
    }

    @Override
    protected int updateWhere(SQLiteDatabase db, RefreshTrigger trigger, ContentValues cv, String whereClause, String... whereArgs) {
        // Applies the same source rule as deleteWhere to updated rows.
        int rowsUpdated = super.updateWhere(db, trigger, cv, whereClause, whereArgs);
        if (rowsUpdated != 0) {
            this.refreshController.source = trigger;
        }

        return rowsUpdated;
    }

    @Override
    protected void onReplaced(RefreshResult refreshResult, RefreshTrigger refreshTrigger) {
        // Maps OK to filled and the three failure statuses to an error status. Any other status
        // leaves the controller unchanged.
        switch (refreshResult.status) {
            case OK:
                sendOkStatus(refreshTrigger);
                break;
            case EXCEPTION:
            case HTTP_ERROR:
            case NO_CONNECTIVITY:
                sendErrorStatus(refreshResult, refreshTrigger);
                break;
        }
    }

    public void addRefreshObserver(Observer observer) {
        refreshObservers.addObserver(observer);
    }

    public void addDataObserver(Observer observer) {
        dataObservers.addObserver(observer);
    }

    public synchronized SyncStatus getLoadState() {
       // Both getters are synchronized and build new objects from the controller instead of
       // handing out the field itself.
       return new SyncStatus(refreshController);
    }

    public synchronized StatusSnapshot getRefreshController() {
        return new StatusSnapshot(refreshController);
    }

    public FillStatus getFillStatus() {

        // Reads the live controller without synchronization.
        return this.refreshController.status;
    }

    public S getSelector() {
        return this.selector.get();
    }

    public boolean isDataLoaded() {
        return state.filled;
    }

    protected boolean isInError() {
        return state.state == RepositoryStatus.ERROR;
    }

    protected boolean isDirty() {
        return state.dirty;
    }

    @Override
    protected void loadState(SQLiteDatabase cachedDb) {
        super.loadState(cachedDb);
        // This is where refreshController gets its value, rebuilt from the freshly loaded state on
        // each call.
        refreshController = new StatusSnapshot(state);
    }

    /**
     * Decides whether the repository should fetch new data
     * @return does the repository need an additional refresh?
     */
    protected boolean needsRefresh(boolean checkStale, String logTag) {

        // With checkStale set, a CLEARED or ERROR repository always needs a refresh.
        if (checkStale) {

            RepositoryStatus status = getLoadStatus();
            if (status == RepositoryStatus.CLEARED || status == RepositoryStatus.ERROR) {
                return true;
            }
        }

        // A missing key also counts as a change, so a SyncSource without a selector reports true
        // here, although startRefresh then starts nothing.
        if (this instanceof SyncSource) {

            SyncSource<T,S> that = (SyncSource<T,S>)this;
            String sid = that.getSyncKey();
            if (sid == null || !sid.equals(state.selectionId)) {

                if (Log2.isLevelEnabled(Log.VERBOSE)) {
                    Log2.logLong(logTag + " " + getName() + " needRefresh because current selector: "
                            + sid
                            + " != " + state.selectionId);
                }

                return true;
            }
        }
        // Dirty data triggers a refresh only outside the error state. For example, dirty with
        // status ERROR and checkStale false returns false.
        if (state.dirty && !isInError()) {

            if (Log2.isLevelEnabled(Log.VERBOSE)) {
                Log2.logLong(logTag + " " + getName() + " needRefresh because dirty and not in error");
            }

            return true;
        }

        if (Log2.isLevelEnabled(Log.VERBOSE)) {
            Log2.logLong(logTag + " " + getName() + " doesn't needRefresh");
        }

        return false;
    }

    public void pushRefresh() {
        // The refresh runs later on the background queue. With forceRefresh false, a load already
        // in progress is promoted and reused.
        BackgroundQueue.backgroundQueue.post(new Runnable() {
            @Override
            public void run() {
                lockLogged(this, "onPush");
                try {

                    if (Log2.isLevelEnabled(Log.VERBOSE)) {
                        Log2.logLong("BKGND: Push " + getName());
                    }
                    queueRefresh(LoadReason.PUSH, "Push", false);
                } finally {
                    unlockLogged(this, "onPush");
                }
            }
        });
    }

    public void pushRefreshForSelector(final String selectorId) {
        BackgroundQueue.backgroundQueue.post(new Runnable() {
            @Override
            public void run() {
                lockLogged(this, "onPush");
                try {

                    if (Log2.isLevelEnabled(Log.VERBOSE)) {
                        Log2.logLong("BKGND: Push " + getName());
                    }

                    // The key is compared when the task runs, not when it is posted, so a push for
                    // a selector that was replaced in the meantime is ignored. A null id never
                    // matches.
                    if(selectorId != null && selectorId.equals(getSyncKey())) {
                        queueRefresh(LoadReason.PUSH, "Push", false);
                    }
                } finally {
                    unlockLogged(this, "onPush");
                }
            }
        });
    }

    @Override
    protected void notifyIfChanged() {
        // Refresh observers run before the ones notified by the superclass.
        notifyRefreshObservers();
        super.notifyIfChanged();
    }

    /**
     * Called inside the open transaction of replaceEntityInTransaction. The default runs the
     * maintenance steps of dispatchLoad.
     */
    protected void onEntityReplaced(SQLiteDatabase cachedDb, T refreshedEntity, RefreshTrigger refreshTrigger) {

        dispatchLoad(cachedDb, refreshTrigger);
    }

    protected void reloadSelector(SQLiteDatabase db, String newSelector) {
        // A selector change always discards the stored entities.
        boolean refresh = true;
        switchSelector(db, newSelector, refresh);
    }

    @Override
    public void resetState() {
        // The time zone is kept; only the selector, the controller and, for a SyncSource, the
        // stored selectionId are cleared.
        super.resetState();
        this.selector.set(null);
        refreshController.clear();

        if (this instanceof SyncSource) {
            state.selectionId = null;
        }

    }

    /**
     * @param newSelectorId key
     */
    protected void switchSelector(SQLiteDatabase db, String newSelectorId, boolean clearSelector) {

        // Clearing empties the table and marks the state CLEARED and unfilled before the new id is
        // persisted, so the row saved below reflects both changes.
        if (clearSelector) {
            store.clearTable(db, false);
            state.state = RepositoryStatus.CLEARED;
            state.filled = false;
            state.filledAt = null;
        }
        state.selectionId = newSelectorId;
        persistState(db);
        flushChildren(db);
    }

    /**
     * @param db open database
     */
    @Override
    protected void fetchEntities(SQLiteDatabase db, RefreshTrigger trigger) {
        // The selection id is taken from the current key, so the fetched data is tagged with the
        // selector in force now. A null key skips clearSecondary.
        if (this instanceof SyncSource) {
            state.selectionId = ((SyncSource<T,S>) this).getSyncKey();
        }

        if (state.selectionId != null) {
            clearSecondary();
        }

        dispatchTimestamps(db, null, trigger);
    }

    public TimeZone getTimeZone() {

        return timeZone.get();
    }

    public String getSyncKey() {
        S value = getSelector();
        // Returns null whenever no selector is set.
        return value != null ? value.getSelectorId() : null;
    }

    public LoginFlow load(LoadReason refreshReason, String logTag, boolean forceRefresh) {
        lockLogged(this, "requestRefresh");
        LoginFlow flow;
        try {
            flow = queueRefresh(refreshReason, logTag, forceRefresh);
            // Data observers are told right after queueing, whether or not a new request was
            // started.
            if (refreshReason == LoadReason.FOREGROUND_LOAD) {
                notifyDataObservers();
            }
        } finally {
            unlockLogged(this, "requestRefresh");
        }
        return flow;
    }

    /**
     *
     * @return null for no refresh
     */
    protected LoginFlow startRefresh(LoadReason refreshReason, String logTag, boolean async, boolean joinOverride) {

        lockLogged(this, "rawStartRefresh");
        try {

            // While a load for the current selector runs, the pending flow is returned again;
            // without joinOverride it is also passed to promoteTask.
            if (isLoadInProgress()) {

                if (Log2.isLevelEnabled(Log.VERBOSE)) {
                    Log2.logLong(logTag + " " + getName() + " startRefresh, load already in progress");
                }

                if (!joinOverride) {
                    ApiRequestQueue.getInstance().promoteTask(pendingRefresh);
                }

                return pendingRefresh;
            } else {
                if (Log2.isLevelEnabled(Log.VERBOSE)) {
                    Log2.logLong(logTag + " " + getName() + " startRefresh, load not already in progress");
                }
            }

            // Before a new request starts, the children are closed. Then, with the database open,
            // a changed selector is reset and the load is marked with the reason's trigger.
            closeChildren();

            DatabaseHelper dbHelper = DatabaseHelper.getInstance();
            SQLiteDatabase cachedDb = dbHelper.getWritableDatabase();
            try {
                reloadSelectorIfNeeded(cachedDb);
                markLoaded(cachedDb, refreshReason.getSourceType());
            } finally {
                dbHelper.close();
            }

            if (this instanceof SyncSource) {
                @SuppressWarnings("unchecked") final SyncSource<T,S> that = (SyncSource<T,S>)this;
                final String selectorId = that.getSyncKey();
                if (selectorId != null) {

                    if (Log2.isLevelEnabled(Log.VERBOSE)) {
                        Log2.logLong(logTag + " " + getName() + " startRefresh, queueServerRefresh-1");
                    }

                    // The new flow is stored so later calls can join it. With a null key nothing
                    // is requested and pendingRefresh keeps its old value.
                    return pendingRefresh = that.createRequest(selectorId, refreshReason, joinOverride);
                } else {
                    if (Log2.isLevelEnabled(Log.VERBOSE)) {
                        Log2.logLong(logTag + " " + getName() + " startRefresh, didn't queueServerRefresh - no selectorId");
                    }

                    return null;
                }
            } else if (this instanceof NonSelectorRepository) {

                if (Log2.isLevelEnabled(Log.VERBOSE)) {
                    Log2.logLong(logTag + " " + getName() + " startRefresh, queueServerRefresh-2");
                }

                NonSelectorRepository<T> that = (NonSelectorRepository<T>) this;
                // async and joinOverride are passed on as the requireSuccess and sibling arguments
                // of startServerRefresh.
                return pendingRefresh = that.startServerRefresh(refreshReason, async, joinOverride);
            } else {
                // This exception is thrown after the database work above has already run.
                throw new IllegalStateException("Must implement ISelectorRepository or INonSelectorRepository");
            }
        } finally {
            unlockLogged(this, "rawStartRefresh");
        }
    }

    /**
     * @param refreshReason type of refresh trigger
     * @param tag - to log more detail
     * @param forceRefresh passed on as the join override of startRefresh
     * @return flow representing startRefresh
     */
    protected LoginFlow queueRefresh(LoadReason refreshReason, String tag, boolean forceRefresh) {

        // async is always false here, and forceRefresh becomes joinOverride, so a forced call
        // returns the in-progress flow without promoting it.
        return startRefresh(refreshReason, tag, false, forceRefresh);
    }

    public void removeRefreshObserver(Observer observer) {
        refreshObservers.deleteObserver(observer);
    }

    public void removeDataObserver(Observer observer) {
        dataObservers.deleteObserver(observer);
    }

    /**
     * Writes entity results unless the selector changed in the meantime
     * @param selectorId potentially stale selectorId so that we can ignore mismatches
     * @param newEntities entities to store
     * @param updateCause  source of load
     */
    public void replaceAllForSelector(String selectorId, RefreshResult result, List<T> newEntities, LoadReason updateCause) {

        lockLogged(this, "replaceAllEntities");
        try {

            // Results for any selector other than the current one are dropped, as is a null
            // selectorId, so a slow response cannot overwrite data for a newer selection.
            if (selectorId != null && selectorId.equals(getSyncKey())) {

                replaceAllEntities(result, newEntities, updateCause);
            } else if (Log2.isLevelEnabled(Log.VERBOSE)) {
                Log2.logLong("IGNORE: " + getName() + " replaceAllEntities - selector changed, refreshReason: " + updateCause);
            }

        } finally {
            unlockLogged(this, "replaceAllEntities");
        }
    }

    public void replaceEntity(RefreshResult refreshResult, T newEntity, LoadReason refreshTrigger) {

        replaceEntityInTransaction(refreshResult, newEntity, refreshTrigger, false);
    }

    /**
     * Replaces the entity without notifying observers
     */
    public void replaceEntitySilently(RefreshResult result, T entity, LoadReason updateCause) {

        replaceEntityInTransaction(result, entity, updateCause, true);
    }

    public void onFailed(RefreshResult result, LoadReason updateCause) {

        lockLogged(this, "refreshFailed");
        try {

            // A failure that arrives when no load for the current selector is running is ignored,
            // without touching the database or the status.
            if (!isLoadInProgress()) {
                return;
            }

            RefreshTrigger refreshTrigger = updateCause.getSourceType();

            DatabaseHelper dbHelper = DatabaseHelper.getInstance();
            SQLiteDatabase cachedDb = dbHelper.getWritableDatabase();
            try {

                cachedDb.beginTransaction();
                try {

                    switch (result.status) {
                        // OK writes nothing here, but onReplaced below still marks the controller
                        // filled.
                        case OK: {
                            break;
                        }
                        case EXCEPTION:
                        case HTTP_ERROR:
                        case NO_CONNECTIVITY: {
                            // applyFailure reports whether the stored state changed, and only then
                            // are observers flagged. Timestamps are applied for every failure
                            // status.
                            if (applyFailure(cachedDb, result, refreshTrigger)) {
                                markChanged();
                            }

                            applyTimestamps(cachedDb);
                            break;
                        }
                    }

                    onReplaced(result, refreshTrigger);
                    cachedDb.setTransactionSuccessful();
                } finally {
                    cachedDb.endTransaction();
                }
            } finally {
                dbHelper.close();
            }

            // Observers run after the transaction has ended and the helper has closed, still under
            // the lock.
            notifyIfChanged();
        } finally {

            unlockLogged(this, "refreshFailed");
        }
    }

    /**
     * Queues a refresh when forced or needed and returns the stored state without waiting for it
     * @param forceRefresh bypass actual staleness checks
     * @param async also refresh when the repository is cleared or in error
     * @return load result of the stored state
     */
    public SyncStatus refreshIfNeeded(boolean forceRefresh, boolean async, LoadReason refreshReason, String logTag) {

        // Every call registers an EntityStore2 repository as a cache listener on the manager
        // context.
        if (this instanceof EntityStore2) {
            com.calrirel.android.session.UserContextManager.getManagerContext().addCacheListener((EntityStore2) this);
        }

        // async is passed as checkStale, so only async calls refresh a CLEARED or ERROR
        // repository.
        if (forceRefresh || needsRefresh(async, logTag)) {
            queueRefresh(refreshReason, logTag, false);
        }

        // Returns the stored state at once; the queued refresh finishes later.
        return state.toLoadResult();
    }

    @Override
    protected void markChanged() {
        // Every change also raises the refresh observers' flag.
        notifyRefreshPending();
        super.markChanged();
    }

    protected void markDirty() {
        // Only the first call persists the state; later calls while the state is dirty do no
        // database work.
        if (!state.dirty) {
            state.dirty = true;

            DatabaseHelper dbHelper = DatabaseHelper.getInstance();
            SQLiteDatabase cachedDb = dbHelper.getWritableDatabase();
            try {
                persistState(cachedDb);
            } finally {
                dbHelper.close();
            }
        }
    }
}
