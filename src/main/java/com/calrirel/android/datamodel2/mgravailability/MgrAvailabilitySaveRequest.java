/*
 * Request that sends the JSON built by MgrAvailabilityRequestParams to the availabilities URL. It
 * parses the response into an MgrAvailabilityDayList, which the save task then writes to the
 * cache.
 */
package com.calrirel.android.datamodel2.mgravailability;

import com.calrirel.android.datamodel2.availabilitycommon.MgrAvailabilityDayList;
import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.model.status.ParsedJsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class MgrAvailabilitySaveRequest extends ParsedJsonRequest<MgrAvailabilityDayList> {

    public MgrAvailabilitySaveRequest(MgrAvailabilityRequestParams params) {
        super(ApiUrls.getAvailabilitiesUrl(), params.toJson());
    }

    @Override
    public MgrAvailabilityDayList parse(JSONObject json) throws JSONException {
        return new MgrAvailabilityDayList(json);
    }
}
