/*
 * Result that holds how many FirstDay milestones fall in the window, together with the sync status
 * of the data behind it.
 */
package com.calrirel.android.calendar;

import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.datamodel2.common.SyncStatus;

public class FirstDayCount extends Result {

    public final int firstDayCount;

    public FirstDayCount(SyncStatus syncStatus, int firstDayCount) {
        super(syncStatus);
        this.firstDayCount = firstDayCount;
    }

}
