/*
 * Result type for the single-item loader: the base Result's load state plus the ActionItem found,
 * which stays null until ActionItemLoader sets it. The SyncStatus constructor takes its load phase
 * from the status itself.
 */
package com.calrirel.android.actionitems;

import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.datamodel2.common.SyncStatus;

public class ActionItemLoadState extends Result {
    public ActionItem actionItem;

    public ActionItemLoadState(LoadState loadState, RefreshTrigger trigger) {
        super(loadState, trigger);
    }

    public ActionItemLoadState(SyncStatus syncStatus, RefreshTrigger trigger) {
        super(syncStatus.phase, syncStatus, trigger);
    }
}
