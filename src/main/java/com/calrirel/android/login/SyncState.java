/*
 * Lists what FeedSyncTask calls on its primary sync. ForegroundSyncTask and BackgroundSyncTask
 * implement these on top of their BaseSyncTask request.
 */
package com.calrirel.android.login;

import com.calrirel.android.network.ResponseStatus;
import com.calrirel.android.datamodel2.common.RefreshResult;

/**
 * State of a synchronization task.
 */
public interface SyncState extends LoginFlow {
    RefreshResult getResponse();

    boolean isCacheValid();

    int getStatusCode();

    boolean isCompleted();

    ResponseStatus getStatus();
}
