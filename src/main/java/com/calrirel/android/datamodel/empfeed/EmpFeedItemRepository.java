/*
 * Repository behind the employee feed, whose cached state is a single boolean record read by
 * hasUnread and updated through markSeen. It is a lazily created singleton, opened and loaded
 * before first use. Each load completion starts a refresh. Queued refreshes go to
 * NotificationRepository, and startServerRefresh starts nothing.
 */
package com.calrirel.android.datamodel.empfeed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.ui.controllers.ActivityStackManager;
import com.calrirel.android.business.ManagerPermission;
import com.calrirel.android.datamodel.notifications.NotificationRepository;
import com.calrirel.android.datamodel2.common.BooleanColumn;
import com.calrirel.android.datamodel2.common.CacheStore;
import com.calrirel.android.datamodel2.common.CachedRecord;
import com.calrirel.android.datamodel2.common.CachedRecordColumns;
import com.calrirel.android.datamodel2.common.EntityRepository;
import com.calrirel.android.datamodel2.common.EntityRepository2;
import com.calrirel.android.datamodel2.common.LoadReason;
import com.calrirel.android.datamodel2.common.RefreshTimer;
import com.calrirel.android.datamodel2.common.SyncListener;
import com.calrirel.android.datamodel2.common.TimerReceiver;
import com.calrirel.android.login.LoginFlow;
import com.calrirel.android.logging.DateHelper;

import java.util.Date;

public class EmpFeedItemRepository extends EntityRepository2<EmpFeedItem> implements SyncListener,CacheStore {
    private static EmpFeedItemRepository instance;

    protected EmpFeedItemRepository() {
        super(EmpFeedItemTable.getInstance());
    }

    public static synchronized EmpFeedItemRepository getInstance() {
        if (instance == null) {
            // The instance is published only after openAndLoad returns, so if loading throws,
            // instance stays null and the next call tries again.
            EmpFeedItemRepository repo = new EmpFeedItemRepository();
            EntityRepository.openAndLoad(repo);
            instance = repo;
        }
        return instance;
    }

    @Override
    public ManagerPermission getKey() {
        return ManagerPermission.ViewFeedItems;
    }

    @Override
    public CachedRecord createQuery(String id) {
        return new BooleanColumn(id);
    }

    /**
     * No server request is started from this repository; null is returned.
     */
    @Override
    public LoginFlow startServerRefresh(LoadReason reason, boolean userInitiated, boolean serverLoad) {
        return null;
    }
    @Override
    public void onLoaded(LoadReason reason, String id, boolean forced) {
        startRefresh(reason, id, true, forced);
    }
    /**
     * Returns startOfDayPlus(1) on every call; the database is not consulted.
     */
    @Override
    public Date getLastRefresh(SQLiteDatabase db) {
        return DateHelper.startOfDayPlus(1);
    }

    @Override
    public RefreshTimer getRefreshState(SQLiteDatabase db) {
        return new RefreshTimer(db, TimerReceiver.TimerAction.EmployeeMessagesUIUpdater);
    }

    /**
     * The notification repository's login flow is returned unchanged.
     */
    @Override
    public LoginFlow queueRefresh(LoadReason reason, String selectorId, boolean force) {
        return NotificationRepository.getInstance().queueRefresh(reason, selectorId, force);
    }
    /**
     * The cast relies on the state record being a BooleanColumn, the type both createQuery and
     * createFromCursor build.
     */
    public boolean hasUnread() {
        return ((BooleanColumn) state).value;
    }
    public void markSeen(boolean viewed) {
        setBadgeStatus(viewed, viewed ? ActivityStackManager.AppEventType.FEED_ITEMS_CHANGES : ActivityStackManager.AppEventType.ALL_FEED_ITEMS_SEEN);
    }

    @Override
    public CachedRecord createFromCursor(Cursor c) {
        return new BooleanColumn(c, new CachedRecordColumns(c));
    }

    @Override
    public String getName() {
        return "EmpFeedItemRepository";
    }
}
