/*
 * Holds one contact parsed from a JSON object, adding name, email, phone and photo-flag fields to
 * the base entity fields that the superclass constructor reads from the same object.
 */
package com.calrirel.android.contact;

import com.calrirel.android.datamodel2.common.Entity;
import com.calrirel.android.logging.JsonFields;

import org.json.JSONException;
import org.json.JSONObject;

public class Contact extends Entity {
    public final String firstName;
    public final String lastName;
    public final String email;
    public final String homePhone;
    public final String cellPhone;
    public final boolean hasPhoto;

    protected Contact( JSONObject p ) throws JSONException {
        super( p );
        // FirstName, LastName and HasPhoto are required, since getString and getBoolean throw
        // JSONException when the key is absent. The three optional fields go through
        // JsonFields.optString instead.
        firstName = p.getString("FirstName");
        lastName = p.getString("LastName");
        email = JsonFields.optString(p, "Email");
        homePhone = JsonFields.optString(p, "HomePhone");
        cellPhone = JsonFields.optString(p, "CellPhone");
        hasPhoto = p.getBoolean("HasPhoto");
    }
}
