package com.calrirel.android.counts;

import com.calrirel.android.roster3.LabelledRosterShift;
import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.datamodel2.common.SyncStatus;

/**
 * Manager summary result; nextShift holds the shift from findNextShift, or null.
 */
public class ManagerSummary extends Result
{
    public LabelledRosterShift nextShift;

    public ManagerSummary(SyncStatus status)
    {
        super(status);
    }
}
