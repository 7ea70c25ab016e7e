/*
 * List result of roster entries with the repository sync state and a flag that tells whether the
 * list belongs to the current roster.
 */
package com.calrirel.android.roster3;

import com.calrirel.android.datamodel2.common.ListResult;
import com.calrirel.android.datamodel2.common.SyncStatus;

import java.util.List;

public class RosterShiftListResult extends ListResult<RosterEntry> {
    public final boolean isCurrentRoster;

    public RosterShiftListResult(SyncStatus repositoryState, List<RosterEntry> shifts, boolean isCurrentRoster) {
        super(repositoryState, shifts);
        this.isCurrentRoster = isCurrentRoster;
    }
}
