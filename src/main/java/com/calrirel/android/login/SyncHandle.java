/*
 * Handle to a sync result. FeedSyncTask and ItemSyncTask check isDone and then read getResponse
 * instead of running their requests.
 */
package com.calrirel.android.login;

import com.calrirel.android.datamodel2.common.RefreshResult;

import java.util.Observer;

public interface SyncHandle {
    RefreshResult getResponse();
    void addObserver(Observer observer);
    void setNext(SyncHandle target);
    boolean isDone();
}
