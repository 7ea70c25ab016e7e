/*
 * Loader that records an expense against a requisition. Details and cost travel in the Bundle next
 * to the inherited notes and change time. The foreground load submits a RequisitionExpenseTask to
 * the API queue, with this loader as the receiver of the result.
 */
package com.calrirel.android.recruiter.requisitions;

import android.content.Context;
import android.os.Bundle;

import com.calrirel.android.api.ApiRequestQueue;
import com.calrirel.android.datamodel2.common.RefreshTrigger;

import java.util.Date;

public class RequisitionExpenseAction extends RequisitionAction {
    private static final String DETAILS = "details";
    private static final String COST = "cost";

    private final String details;
    private final Double cost;

    public RequisitionExpenseAction(Context context, Bundle args) {
        super(context, args);
        this.details = args.getString(DETAILS);
        // A missing cost key reads as 0.0.
        this.cost = args.getDouble(COST);
    }
    public static Bundle createArgs(String requisitionId, String details, double cost,
                                    Date changedDateTime, String notes) {
        Bundle args = RequisitionAction.createArgs(requisitionId, notes, changedDateTime);
        args.putString(DETAILS, details);
        args.putDouble(COST, cost);
        return args;
    }
    @Override
    public void onForegroundLoad(RefreshTrigger requestedTrigger) {
        ApiRequestQueue.getInstance().submit(
                new RequisitionExpenseTask(entityId, details, cost, notes, this, changedDateTime));
    }
}
