/*
 * Requisition page whose parseRequisition turns one JSON object into a RequisitionDetails, so the
 * page holds RequisitionDetails entries.
 */
package com.calrirel.android.recruiter.requisitions;

import com.calrirel.android.requisition.RequisitionPage;

import org.json.JSONException;
import org.json.JSONObject;

public class RequisitionJsonList extends RequisitionPage<RequisitionDetails> {
    public RequisitionJsonList(JSONObject json) throws JSONException {
        super(json);
    }

    @Override
    protected RequisitionDetails parseRequisition(JSONObject json) throws JSONException {
        return new RequisitionDetails(json);
    }
}
