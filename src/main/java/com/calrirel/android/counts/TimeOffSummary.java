/*
 * Result carrying the snapshot status plus the next approved time-off request, or null when none
 * matched.
 */
package com.calrirel.android.counts;

import com.calrirel.android.actions.TimeOff;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.datamodel2.common.SyncStatus;

public class TimeOffSummary extends Result
{
    public TimeOff timeOff;

    public TimeOffSummary(SyncStatus result)
    {
        super(result);
    }
}
