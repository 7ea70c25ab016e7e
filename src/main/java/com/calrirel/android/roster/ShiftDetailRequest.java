/*
 * Fetches the available-employees data for one shift and parses the response object into a
 * ShiftDetail.
 */
package com.calrirel.android.roster;

import org.json.JSONException;
import org.json.JSONObject;

import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.http.request.ObjectRequest;

public class ShiftDetailRequest extends ObjectRequest<ShiftDetail> {
    public ShiftDetailRequest(String shiftId) {
        super(ApiUrls.getAvailableEmployeesUrl(shiftId));
    }

    @Override
    public ShiftDetail parseResult(JSONObject data) throws JSONException {
        return new ShiftDetail(data);
    }
}
