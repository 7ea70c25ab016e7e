/*
 * Request for a requisition list at the given URL that parses the JSON response into a
 * RequisitionJsonList; the second base argument is always null.
 */
package com.calrirel.android.recruiter.requisitions;

import org.json.JSONException;
import org.json.JSONObject;

import com.calrirel.android.requisition.RequisitionLoader;

public class RequisitionListRequest extends RequisitionLoader<RequisitionDetails, RequisitionJsonList> {

    public RequisitionListRequest(String url) {
        super(url, null);
    }

    @Override
    protected RequisitionJsonList parseResult(JSONObject object) throws JSONException {
        return new RequisitionJsonList(object);
    }
}
