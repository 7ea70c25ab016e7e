/*
 * Carries an immutable copy of an emergency contact's six fields between a Bundle, a JSON request
 * body and an existing EmergencyContact. The loader passes it through its argument Bundle, and the
 * request sends its JSON form to the server. The Bundle and the JSON use the same key names.
 */
package com.calrirel.android.datamodel2.emergencycontact;

import android.os.Bundle;

import com.calrirel.android.logging.Log2;

import org.json.JSONException;
import org.json.JSONObject;

public class EmergencyContactData {

    private final String firstName;
    private final String lastName;
    private final String relationship;
    private final String homePhone;
    private final String cellPhone;
    private final String workPhone;

    public EmergencyContactData(Bundle bundle) {
        // Keys absent from the Bundle read as null, so a Bundle missing "HomePhone" gives a null
        // homePhone.
        this.firstName  = bundle.getString("FirstName");
        this.lastName = bundle.getString("LastName");
        this.relationship = bundle.getString("Relationship");
        this.homePhone = bundle.getString("HomePhone");
        this.cellPhone = bundle.getString("CellPhone");
        this.workPhone = bundle.getString("WorkPhone");
    }

    public Bundle toBundle() {
        Bundle data = new Bundle();
        data.putString("FirstName", firstName);
        data.putString("LastName", lastName);
        data.putString("Relationship", relationship);
        data.putString("HomePhone", homePhone);
        data.putString("CellPhone", cellPhone);
        data.putString("WorkPhone", workPhone);
        return data;
    }

    /**
     * A field left null is not written to the JSON, because JSONObject.put with a null value
     * removes the key.
     */
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("FirstName", firstName);
            json.put("LastName", lastName);
            json.put("Relationship", relationship);
            json.put("HomePhone", homePhone);
            json.put("CellPhone", cellPhone);
            json.put("WorkPhone", workPhone);
            return json;
        } catch (JSONException e) {
            // A failure is logged and an empty JSON object is returned instead of an exception.
            Log2.logErrorWithCause("Unexpected JSONException", e);
        }
        return new JSONObject();
    }

    public EmergencyContactData(EmergencyContact emergencyContact) {
        this.firstName = emergencyContact.firstName;
        this.lastName = emergencyContact.lastName;
        this.relationship = emergencyContact.relationship;
        this.homePhone = emergencyContact.homePhone;
        this.cellPhone = emergencyContact.cellPhone;
        this.workPhone = emergencyContact.workPhone;
    }
}
