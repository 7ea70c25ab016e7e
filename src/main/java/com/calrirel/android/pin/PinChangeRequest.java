/*
 * Posts the edited personal info as JSON to the personal info URL and parses the reply into
 * PersonDetails. It also keeps the returned NewPIN and IVRNumber for the caller.
 */
package com.calrirel.android.pin;

import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.model.status.ParsedJsonRequest;
import com.calrirel.android.business.PersonDetails;
import com.calrirel.android.logging.JsonFields;

import org.json.JSONException;
import org.json.JSONObject;

public class PinChangeRequest extends ParsedJsonRequest<PersonDetails> {

    public String newPin;
    public String ivrNumber;

    public PinChangeRequest(PinFormData request) {
        super(ApiUrls.getPersonalInfoUrl(), request.toJson());
    }

    @Override
    public PersonDetails parse(JSONObject p) throws JSONException {
        // These two fields are set only while parse runs, so they stay null until a response has
        // been parsed.
        newPin = JsonFields.optString(p, "NewPIN");
        ivrNumber = JsonFields.optString(p, "IVRNumber");

        return new PersonDetails(p);
    }
}
