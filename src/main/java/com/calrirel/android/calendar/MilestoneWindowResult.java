/*
 * List of milestone items together with the start and the length in days of the window they were
 * loaded for, so consumers know which range the items cover.
 */
package com.calrirel.android.calendar;

import com.calrirel.android.datamodel2.common.ListResult;
import com.calrirel.android.datamodel2.common.SyncStatus;

import java.util.Date;
import java.util.List;

public class MilestoneWindowResult extends ListResult<MilestoneListItem> {

    public final Date windowStart;
    public final int windowDays;

    public MilestoneWindowResult(SyncStatus syncStatus, List<MilestoneListItem> items, Date windowStart, int windowDays) {
        super(syncStatus, items);
        this.windowStart = windowStart;
        this.windowDays = windowDays;
    }

}
