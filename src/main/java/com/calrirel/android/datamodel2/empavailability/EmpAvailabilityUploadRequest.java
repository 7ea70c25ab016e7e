/*
 * Network request that posts the JSON form of an EmpAvailabilityRequest to the employee
 * availabilities URL and parses the reply object into a day list.
 */
package com.calrirel.android.datamodel2.empavailability;

import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.model.status.ParsedJsonRequest;
import com.calrirel.android.datamodel2.availabilitycommon.EmpAvailabilityDayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts an EmpAvailabilityRequest to the availabilities endpoint and parses the reply as an
 * EmpAvailabilityDayList.
 */
public class EmpAvailabilityUploadRequest extends ParsedJsonRequest<EmpAvailabilityDayList> {

    public EmpAvailabilityUploadRequest(EmpAvailabilityRequest request) {
        super(ApiUrls.getEmpAvailabilitiesUrl(), request.toJson());
    }

    @Override
    public EmpAvailabilityDayList parse(JSONObject jsonObject) throws JSONException {
        // The whole reply object is handed to the list's JSON constructor.
        return new EmpAvailabilityDayList(jsonObject);
    }

}
