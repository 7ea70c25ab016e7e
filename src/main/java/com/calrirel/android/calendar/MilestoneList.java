/*
 * List result whose items are per-month groupings of milestones. MilestoneListLoader builds these
 * from YearMarks.
 */
package com.calrirel.android.calendar;

import com.calrirel.android.datamodel2.common.ListResult;
import com.calrirel.android.datamodel2.common.SyncStatus;

import java.util.List;

public class MilestoneList extends ListResult<MonthMarks> {

    public MilestoneList(final SyncStatus syncStatus, final List<MonthMarks> items) {
        super(syncStatus, items);
    }

}
