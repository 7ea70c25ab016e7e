/*
 * Result holding a sync status plus start and end dates; RosterDateRangeLoader fills it with the
 * span of stored rosters.
 */
package com.calrirel.android.roster3;

import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.datamodel2.common.SyncStatus;

import java.util.Date;

public class DateRange extends Result {

    public final Date startDate;
    public final Date endDate;

    public DateRange(SyncStatus status, Date startDate, Date endDate) {
        super(status);
        this.startDate = startDate;
        this.endDate = endDate;
    }
}
