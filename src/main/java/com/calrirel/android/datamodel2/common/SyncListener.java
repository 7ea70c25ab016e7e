/*
 * Callbacks for a load finishing, failing, or having its refresh canceled.
 */
package com.calrirel.android.datamodel2.common;

public interface SyncListener {
    void onLoaded(LoadReason reason, String stackTrace, boolean forced);

    void onFailed(RefreshResult refreshResult, LoadReason reason);

    void cancelRefresh();
}
