/*
 * Result that carries the number of birthday milestones and the number of anniversary-type
 * milestones in the window, together with the sync status it was built from.
 */
package com.calrirel.android.calendar;

import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.datamodel2.common.SyncStatus;

public class BirthdayAnniversaryCounts extends Result {

    public final int birthdayCount;
    public final int anniversaryCount;

    public BirthdayAnniversaryCounts(SyncStatus syncStatus, int birthdayCount, int anniversaryCount) {
        super(syncStatus);
        this.birthdayCount = birthdayCount;
        this.anniversaryCount = anniversaryCount;
    }

}
