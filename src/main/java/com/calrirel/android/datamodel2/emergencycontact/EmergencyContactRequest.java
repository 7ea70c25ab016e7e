/*
 * Builds the server request for an emergency contact from an EmergencyContactData body and parses
 * the JSON reply into an EmergencyContact.
 */
package com.calrirel.android.datamodel2.emergencycontact;

import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.model.status.ParsedJsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class EmergencyContactRequest extends ParsedJsonRequest<EmergencyContact> {

    private final String employeeId;

    public EmergencyContactRequest(EmergencyContactData requestData, String emergencyContactId) {
        super(ApiUrls.getEmergencyContactUrl(), requestData.toJson());
        // The id passed in is kept and handed to the parsed contact's constructor as its
        // employeeId argument.
        this.employeeId = emergencyContactId;
    }

    @Override
    public EmergencyContact parse(JSONObject json) throws JSONException {
        return new EmergencyContact(json, employeeId);
    }
}
