/*
 * Result of a week load: seven day lists indexed by day of week 0 to 6, all created empty so
 * loaders can add to any slot at once.
 */
package com.calrirel.android.datamodel2.empavailability;

import com.calrirel.android.datamodel2.common.Result;
import com.calrirel.android.datamodel2.common.SyncStatus;

public class EmpAvailabilityWeekResult extends Result {

    public final EmpAvailabilityDayList[] days = new EmpAvailabilityDayList[7];

    public EmpAvailabilityWeekResult(final SyncStatus syncStatus) {
        super(syncStatus);
        for (int i = 0; i < 7; ++i) {
            days[i] = new EmpAvailabilityDayList();
        }
    }

}
