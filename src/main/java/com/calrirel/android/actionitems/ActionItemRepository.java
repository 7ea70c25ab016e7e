/*
 * Process-wide repository for action items that keeps the action_items table in step with the
 * server and holds an ActionItemCounts summary as its state. Server refreshes are queued as
 * ActionItemRepository2 jobs. After a bulk dispatch or a single replaced item, refreshCounts
 * recounts the unacknowledged rows and persists the summary only when it changed, and the getters
 * read that summary. The schema and column caches come from ActionItemSchema, and getTable links
 * refresh timing to the action item timer action.
 */
package com.calrirel.android.actionitems;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.api.ApiRequestQueue;
import com.calrirel.android.login.LoginFlow;
import com.calrirel.android.business.Business2;
import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel2.common.BackoffTimer;
import com.calrirel.android.datamodel2.common.CachedRecord;
import com.calrirel.android.datamodel2.common.CachedRecordColumns;
import com.calrirel.android.datamodel2.common.DataSource;
import com.calrirel.android.datamodel2.common.EntityRepository;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.NonSelectorRepository;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.SelectorRepositoryBase;
import com.calrirel.android.datamodel2.common.TableProvider;
import com.calrirel.android.datamodel2.common.TimerReceiver;
import com.calrirel.android.ui.controllers.ActivityStackManager;

import java.util.List;

public final class ActionItemRepository extends SelectorRepositoryBase<ActionItem, Business2> implements TableProvider, NonSelectorRepository<ActionItem>, DataSource {

    private static ActionItemRepository instance;

    private ActionItemRepository() {
        super(ActionItemSchema.INSTANCE);
    }

    /**
     * Null-aware string equality: two nulls are equal, and null compared with a non-null value is
     * not.
     */
    private static boolean equalsNullable(String lhs, String rhs) {
        if (lhs != null) {
            return lhs.equals(rhs);
        } else {
            return rhs == null;
        }
    }

    /**
     * Synchronized lazy singleton. The first call builds the repository and passes it through
     * EntityRepository.openAndLoad before storing it.
     */
    public synchronized static ActionItemRepository getInstance() {
        if (instance == null) {
            instance = EntityRepository.openAndLoad(new ActionItemRepository());
        }
        return instance;
    }

    /**
     * Recounts from the table. For each row with no acknowledged time, a type from 0 to 3 adds to
     * blockingCount, every row adds to openCount, and a blocking_status other than "0" adds to
     * unacknowledgedCount and sets lastItemId. Rows arrive newest first, so lastItemId ends as the
     * oldest such row. For example, rows A (type 1, status 1), B (type 5, status 0) and C (type 4,
     * status 2), newest to oldest, give blocking 1, open 3, unacknowledged 2 and lastItemId C.
     */
    private void refreshCounts(SQLiteDatabase db) {
        String query = "SELECT " + IdTable.idColumn + "," + ActionItemTable.type + "," + ActionItemTable.acknowledgedDateTime +
                "," + ActionItemTable.blockingStatus + " FROM action_items WHERE " +
                ActionItemTable.acknowledgedDateTime + " IS NULL ORDER BY " +
                ActionItemTable.creationDateTime + " DESC;";

        int blockingCount = 0;
        int openCount = 0;
        int unacknowledgedCount = 0;
        String lastItemId = null;

        Cursor cursor = db.rawQuery(query, null);
        try {
            if (cursor.moveToFirst()) {
                int idIndex = cursor.getColumnIndex(IdTable.idColumn.name);
                int typeIndex = cursor.getColumnIndex(ActionItemTable.type.name);
                int acknowledgedTimeIndex = cursor.getColumnIndex(ActionItemTable.acknowledgedDateTime.name);
                int blockingStatusIndex = cursor.getColumnIndex(ActionItemTable.blockingStatus.name);
                do {
                    String dateValue = cursor.getString(acknowledgedTimeIndex);
                    if (dateValue == null) {
                        if (ActionItem.isBlockingType(cursor.getInt(typeIndex))) {
                            blockingCount += 1;
                        }
                        openCount += 1;

                        // blocking_status is compared as text with "0", so any other stored value,
                        // including null, is counted.
                        if (!zeroString.equals(cursor.getString(blockingStatusIndex))) {
                            unacknowledgedCount += 1;
                            lastItemId = cursor.getString(idIndex);
                        }
                    }
                } while (cursor.moveToNext());
            }

            // The state is written, and persistState called, only when at least one of the four
            // values differs, so an unchanged recount causes no write.
            if (blockingCount != ((ActionItemCounts) state).blockingCount || openCount != ((ActionItemCounts) this.state).openCount
                    || unacknowledgedCount != ((ActionItemCounts) this.state).unacknowledgedCount ||
                    !equalsNullable(lastItemId, ((ActionItemCounts) this.state).lastItemId)) {
                ((ActionItemCounts) state).blockingCount = blockingCount;
                ((ActionItemCounts) state).openCount = openCount;
                ((ActionItemCounts) state).unacknowledgedCount = unacknowledgedCount;
                ((ActionItemCounts) state).lastItemId = lastItemId;
                persistState(db);
            }
        } finally {
            cursor.close();
        }
    }

    @Override
    public CachedRecord createQuery(String entityId) {
        // The repository's state record is an ActionItemCounts, which every cast in this class
        // relies on.
        return new ActionItemCounts(entityId);
    }

    @Override
    protected void fetchEntities(SQLiteDatabase db, RefreshTrigger trigger) {
        resetState();
        super.fetchEntities(db, trigger);
    }

    @Override
    protected void dispatchTimestamps(SQLiteDatabase db, List<ActionItem> effectiveEntities, RefreshTrigger trigger) {
        // The counts are refreshed before the base dispatch and before ACTION_ITEMS_REFRESHED is
        // posted, so listeners that call the getters see the new values.
        refreshCounts(db);
        super.dispatchTimestamps(db, effectiveEntities, trigger);
        ActivityStackManager.getInstance().postEvent(ActivityStackManager.AppEventType.ACTION_ITEMS_REFRESHED);
    }

    @Override
    public LoginFlow startServerRefresh(LoadReason loadReason, boolean fromTimerAction, boolean clearCache) {
        ApiRequestQueue requestQueue = ApiRequestQueue.getInstance();
        // The job receives the load reason and the value 30. clearCache is passed to the queue as
        // its flag, and the job itself is returned as the LoginFlow.
        ActionItemRepository2 job = new ActionItemRepository2(loadReason, 30);
        requestQueue.submitWithFlag(job, clearCache);
        return job;
    }

    @Override
    public BackoffTimer getTable(SQLiteDatabase db) {
        return new BackoffTimer(db, TimerReceiver.TimerAction.ActionItemsRefresh);
    }

    /**
     * These getters read the in-memory summary kept by refreshCounts or loaded through
     * createFromCursor, and never query the table.
     */
    public int getUnacknowledgedCount() {
        return ((ActionItemCounts) this.state).unacknowledgedCount;
    }

    public int getOpenCount() {
        return ((ActionItemCounts) this.state).openCount;
    }

    public String getLastItemId() {
        return ((ActionItemCounts) this.state).lastItemId;
    }

    /**
     * True when at least one unacknowledged item has a type from 0 to 3.
     */
    public boolean hasBlockingItems() {
        return ((ActionItemCounts) this.state).blockingCount > 0;
    }

    @Override
    protected void onEntityReplaced(SQLiteDatabase db, ActionItem actionItem, RefreshTrigger trigger) {
        // A single replaced item can change any of the counts, so they are recomputed before the
        // base class handles the replacement.
        refreshCounts(db);
        super.onEntityReplaced(db, actionItem, trigger);
    }

    /**
     * Text form of 0, used to compare blocking_status read as a string.
     */
    private static final String zeroString = Integer.toString(0);

    @Override
    public CachedRecord createFromCursor(Cursor cursor) {
        // Rebuilds the summary from a cached record row, using the slot layout described in
        // ActionItemCounts.
        return new ActionItemCounts(cursor, new CachedRecordColumns(cursor));
    }

    @Override
    public String getName() {
        return "ActionItemRepository";
    }
}
