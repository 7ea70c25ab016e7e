/*
 * Requests the personal info URL and turns the JSON response into a PersonDetails. PinLoadTask
 * runs it and reads the parsed result.
 */
package com.calrirel.android.pin;

import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.http.request.ObjectRequest;
import com.calrirel.android.business.PersonDetails;

import org.json.JSONException;
import org.json.JSONObject;

public class PinProfileLoader extends ObjectRequest<PersonDetails> {

    public PinProfileLoader() {
        super(ApiUrls.getPersonalInfoUrl());
    }

    @Override
    protected PersonDetails parseResult(JSONObject responseObject) throws JSONException {
        return new PersonDetails(responseObject);
    }

}
