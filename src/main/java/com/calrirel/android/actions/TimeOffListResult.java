/*
 * Pairs a list of time off records with the sync status under which it was read.
 */
package com.calrirel.android.actions;

import com.calrirel.android.datamodel2.common.ListResult;
import com.calrirel.android.datamodel2.common.SyncStatus;

import java.util.List;

public class TimeOffListResult extends ListResult<TimeOff> {

    public TimeOffListResult(SyncStatus state, List<TimeOff> list) {
        super(state, list);
    }
}
