/*
 * Requests one business unit from the server and parses the JSON reply into BusinessUnitData.
 */
package com.calrirel.android.datamodel2.businessunitdata;

import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.http.request.ObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessUnitDataRequest extends ObjectRequest<BusinessUnitData>
{
    private final boolean needAvailabilities;

    public BusinessUnitDataRequest(
            final String businessUnitId,
            final boolean skipAvailabilities,
            final boolean skipJobs)
    {
        super(ApiUrls.getBusinessUnitUrl(businessUnitId, skipAvailabilities, skipJobs));
        // The skip flag is inverted and kept so parseResult can tell BusinessUnitData whether to
        // read Availabilities; skipAvailabilities true gives a row with retrievedAvailabilities
        // false.
        needAvailabilities = !skipAvailabilities;
    }

    @Override
    public BusinessUnitData parseResult(JSONObject json)
            throws JSONException
    {
        return new BusinessUnitData(json, needAvailabilities);
    }
}
