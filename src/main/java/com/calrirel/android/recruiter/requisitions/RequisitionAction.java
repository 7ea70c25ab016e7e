/*
 * Base loader for requisition actions that carry notes and a change time in their Bundle alongside
 * the requisition id. createArgs packs the time as epoch milliseconds and the constructor turns it
 * back into a Date, so changedDateTime must be non-null when building arguments. The background
 * load only reports an in-progress state; subclasses such as RequisitionExpenseAction submit the
 * request in onForegroundLoad.
 */
package com.calrirel.android.recruiter.requisitions;

import android.content.Context;
import android.os.Bundle;

import com.calrirel.android.datamodel2.common.IdLoader;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshTrigger;

import java.util.Date;

public abstract class RequisitionAction extends IdLoader<RequisitionActionResult> {
    private static final String NOTES = "notes";
    private static final String CHANGED_DATE_TIME = "changed_date_time";

    protected final String notes;
    protected final Date changedDateTime;

    public RequisitionAction(Context context, Bundle args) {
        super(context, args);
        this.notes = args.getString(NOTES);
        // A missing time key reads as 0, giving a Date at the epoch.
        this.changedDateTime = new Date(args.getLong(CHANGED_DATE_TIME));
    }

    public static Bundle createArgs(String requisitionId, String notes, Date changedDateTime) {
        Bundle args = createArgs(requisitionId);
        args.putString(NOTES, notes);
        args.putLong(CHANGED_DATE_TIME, changedDateTime.getTime());
        return args;
    }

    @Override
    public RequisitionActionResult doLoadInBackground(RefreshTrigger trigger, boolean serverLoad) {
        LoadState state = serverLoad ? LoadState.SERVER_LOAD_IN_PROGRESS : LoadState.IN_PROGRESS;
        return new RequisitionActionResult(state, RefreshTrigger.FOREGROUND_ACTION);
    }
}
