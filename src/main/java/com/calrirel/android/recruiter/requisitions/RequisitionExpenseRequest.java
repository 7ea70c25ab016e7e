/*
 * Builds the expense POST fields for one requisition, sending the note only when non-null.
 */
package com.calrirel.android.recruiter.requisitions;

import java.util.Date;

import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.logging.DateHelper;

public class RequisitionExpenseRequest extends RequisitionSyncAction {

    public RequisitionExpenseRequest(String requisitionId, String details, double cost,
                                     Date changedDateTime, String notes) {
        super(ApiUrls.getRequisitionExpenseUrl(requisitionId));
        putField("Details", details);
        // The cast truncates toward zero, so adding 0.5 rounds non-negative amounts to the nearest
        // cent: 19.999 gives about 2000.4 and sends 2000.
        putField("CostInCents", (int) (cost * 100 + 0.5));
        putField("ChangedDateTime", DateHelper.formatIsoDateTimeAlias(changedDateTime));
        if (notes != null) {
            putField("Note", notes);
        }
    }

}
