/*
 * Query result of shift rows together with their sync status. includeAllShifts receives the
 * preserveOrder flag that RosterShiftQuery.wrap is given.
 */
package com.calrirel.android.roster;

import com.calrirel.android.datamodel2.common.ListResult;
import com.calrirel.android.datamodel2.common.SyncStatus;

import java.util.List;

/**
 * List of roster shift rows
 */
public class RosterShiftList extends ListResult<RosterShiftRow> {
    public final boolean includeAllShifts;

    public RosterShiftList(SyncStatus rpt, List<RosterShiftRow> shifts, boolean includeAllShifts) {
        super(rpt, shifts);
        this.includeAllShifts = includeAllShifts;
    }
}
