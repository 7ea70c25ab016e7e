/*
 * Loader that changes a requisition's status, carrying the status, change time, opened date, two
 * optional answers and notes through its Bundle. Enums travel as ordinals. The optional answers
 * are stored only when non-null, so their absence decodes back to null. The foreground load
 * submits a RequisitionSubmitTask with every field and this loader; the background load only
 * reports an in-progress state.
 */
package com.calrirel.android.recruiter.requisitions;

import android.content.Context;
import android.os.Bundle;

import com.calrirel.android.api.ApiRequestQueue;
import com.calrirel.android.datamodel2.common.IdLoader;
import com.calrirel.android.datamodel2.common.LoadState;
import com.calrirel.android.datamodel2.common.RefreshTrigger;
import com.calrirel.android.requisition.EmpAnswer;
import com.calrirel.android.requisition.RequisitionStatus;

import java.util.Date;

public class RequisitionStatusAction extends IdLoader<RequisitionStatusResult> {
    private static final String STATUS = "status";
    private static final String CHANGED_DATE_TIME = "changed_date_time";
    private static final String OPENED_DATE = "opened_date";
    private static final String START_ACCEPTING_WHEN_OPEN = "start_accepting_when_open";
    private static final String STOP_ACCEPTING_WHEN_CLOSED = "stop_accepting_when_closed";
    private static final String NOTES = "notes";

    private final RequisitionStatus status;
    private final Date changedDateTime;
    private final String openedDate;
    private final EmpAnswer startAcceptingWhenOpen;
    private final EmpAnswer stopAcceptingWhenClosed;
    private final String notes;

    public RequisitionStatusAction(Context context, Bundle args) {
        super(context, args);
        // The ordinal decodes correctly only while RequisitionStatus keeps its constant order; a
        // missing key reads as 0, the first constant.
        this.status = RequisitionStatus.values()[args.getInt(STATUS)];
        // A missing time key reads as 0, the epoch.
        this.changedDateTime = new Date(args.getLong(CHANGED_DATE_TIME));
        this.openedDate = args.getString(OPENED_DATE);
        // containsKey keeps a missing answer null instead of letting getInt's default 0 select the
        // first EmpAnswer constant.
        this.startAcceptingWhenOpen = args.containsKey(START_ACCEPTING_WHEN_OPEN) ?
                EmpAnswer.values()[args.getInt(START_ACCEPTING_WHEN_OPEN)] : null;
        this.stopAcceptingWhenClosed = args.containsKey(STOP_ACCEPTING_WHEN_CLOSED) ?
                EmpAnswer.values()[args.getInt(STOP_ACCEPTING_WHEN_CLOSED)] : null;
        this.notes = args.getString(NOTES);
    }

    public static Bundle createArgs(String requisitionId, RequisitionStatus status,
                                    Date changedDateTime, String openedDate,
                                    EmpAnswer startAcceptingWhenOpen, EmpAnswer stopAcceptingWhenClosed,
                                    String notes) {
        Bundle args = IdLoader.createArgs(requisitionId);
        // status and changedDateTime must be non-null here; openedDate and notes may be null and
        // are stored as null.
        args.putInt(STATUS, status.ordinal());
        args.putLong(CHANGED_DATE_TIME, changedDateTime.getTime());
        args.putString(OPENED_DATE, openedDate);
        if (startAcceptingWhenOpen != null) args.putInt(START_ACCEPTING_WHEN_OPEN, startAcceptingWhenOpen.ordinal());
        if (stopAcceptingWhenClosed != null) args.putInt(STOP_ACCEPTING_WHEN_CLOSED, stopAcceptingWhenClosed.ordinal());
        args.putString(NOTES, notes);
        return args;
    }

    @Override
    public void onForegroundLoad(RefreshTrigger requestedTrigger) {
        ApiRequestQueue.getInstance().submit(
                new RequisitionSubmitTask(entityId, status, changedDateTime, openedDate,
                        startAcceptingWhenOpen, stopAcceptingWhenClosed, notes, this));
    }
    @Override
    public RequisitionStatusResult doLoadInBackground(RefreshTrigger trigger, boolean serverLoad) {
        // serverLoad picks SERVER_LOAD_IN_PROGRESS over IN_PROGRESS; the result carries no
        // requisition yet.
        LoadState state = serverLoad ? LoadState.SERVER_LOAD_IN_PROGRESS : LoadState.IN_PROGRESS;
        return new RequisitionStatusResult(state, RefreshTrigger.FOREGROUND_ACTION);
    }
}
