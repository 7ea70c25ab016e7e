/*
 * Login flow that sends one expense request. The constructor takes notes before changedDateTime,
 * while the request takes them in the reverse order.
 */
package com.calrirel.android.recruiter.requisitions;

import java.util.Date;

import com.calrirel.android.datamodel2.common.IdLoader;

public class RequisitionExpenseTask extends RequisitionSyncTask<RequisitionExpenseRequest> {
    public RequisitionExpenseTask(String reqId, String details, double cost, String notes,
                                  IdLoader<RequisitionActionResult> actions,
                                  Date changedDateTime) {
        super(new RequisitionExpenseRequest(reqId, details, cost, changedDateTime, notes), actions);
    }

}
