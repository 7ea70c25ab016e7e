/*
 * Holds twelve editable personal-info strings and moves them between a PersonDetails, an Android
 * Bundle and JSON. A form is usually built from PersonDetails, passed between components with
 * toBundle and the Bundle constructor, which use the same keys, and sent as a request body through
 * toJson. matches compares it field by field either with another form or with a PersonDetails, so
 * a caller can tell whether anything was edited.
 */
package com.calrirel.android.pin;

import android.os.Bundle;

import com.calrirel.android.business.PersonDetails;
import com.calrirel.android.logging.Log2;
import com.calrirel.android.logging.TextUtils2;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Editable personal info, convertible to a Bundle and to JSON.
 */
public class PinFormData {
    /**
     * All fields are public and mutable, and any of them may be null.
     */
    public String firstName;
    public String middleInitial;
    public String lastName;
    public String stateOrProvince;
    public String address1;
    public String address2;
    public String city;
    public String countryCode;
    public String postalCode;
    public String cellPhone;
    public String homePhone;
    public String email;

    /**
     * Leaves every field null. toJson on such a form produces an empty object.
     */
    public PinFormData() {}

    /**
     * Reads the same keys that toBundle writes. A key missing from the Bundle gives null, because
     * Bundle.getString returns null when there is no mapping.
     */
    public PinFormData(Bundle b) {
        this.firstName = b.getString("FirstName");
        this.middleInitial = b.getString("MiddleInitial");
        this.lastName = b.getString("LastName");
        this.countryCode = b.getString("CountryCode");
        this.address1 = b.getString("Address1");
        this.address2 = b.getString("Address2");
        this.city = b.getString("City");
        this.stateOrProvince = b.getString("StateOrProvince");
        this.postalCode = b.getString("PostalCode");
        this.cellPhone = b.getString("CellPhone");
        this.homePhone = b.getString("HomePhone");
        this.email = b.getString("Email");
    }

    /**
     * Copies every compared field, so matches against the source details is true until a field is
     * edited.
     */
    public PinFormData(PersonDetails p) {
        this.firstName = p.firstName;
        this.middleInitial = p.middleInitial;
        this.lastName = p.lastName;
        this.countryCode = p.countryCode;
        this.address1 = p.address1;
        this.address2 = p.address2;
        this.city = p.city;
        this.stateOrProvince = p.stateOrProvince;
        this.postalCode = p.postalCode;
        this.cellPhone = p.cellPhone;
        this.homePhone = p.homePhone;
        this.email = p.email;
    }

    /**
     * Checks the twelve fields in turn and stops at the first mismatch. Each side passes through
     * TextUtils2.nullToEmpty before a case-sensitive String.equals, so "Ann" and "ann" differ.
     */
    private boolean matchesContact(PersonDetails p) {
        if (!TextUtils2.nullToEmpty(this.firstName).equals(TextUtils2.nullToEmpty(p.firstName)))
            return false;
        if (!TextUtils2.nullToEmpty(this.middleInitial).equals(TextUtils2.nullToEmpty(p.middleInitial)))
            return false;
        if (!TextUtils2.nullToEmpty(this.lastName).equals(TextUtils2.nullToEmpty(p.lastName)))
            return false;
        if (!TextUtils2.nullToEmpty(this.countryCode).equals(TextUtils2.nullToEmpty(p.countryCode)))
            return false;
        if (!TextUtils2.nullToEmpty(this.address1).equals(TextUtils2.nullToEmpty(p.address1)))
            return false;
        if (!TextUtils2.nullToEmpty(this.address2).equals(TextUtils2.nullToEmpty(p.address2)))
            return false;
        if (!TextUtils2.nullToEmpty(this.city).equals(TextUtils2.nullToEmpty(p.city)))
            return false;
        if (!TextUtils2.nullToEmpty(this.stateOrProvince).equals(TextUtils2.nullToEmpty(p.stateOrProvince)))
            return false;
        if (!TextUtils2.nullToEmpty(this.postalCode).equals(TextUtils2.nullToEmpty(p.postalCode)))
            return false;
        if (!TextUtils2.nullToEmpty(this.cellPhone).equals(TextUtils2.nullToEmpty(p.cellPhone)))
            return false;
        if (!TextUtils2.nullToEmpty(this.homePhone).equals(TextUtils2.nullToEmpty(p.homePhone)))
            return false;
        return TextUtils2.nullToEmpty(this.email).equals(TextUtils2.nullToEmpty(p.email));
    }

    /**
     * Runs the same twelve checks as matchesContact, but against another form. When a field is
     * added, both methods and matches need the same new check.
     */
    private boolean matchesPin(PinFormData p) {
        if (!TextUtils2.nullToEmpty(this.firstName).equals(TextUtils2.nullToEmpty(p.firstName)))
            return false;
        if (!TextUtils2.nullToEmpty(this.middleInitial).equals(TextUtils2.nullToEmpty(p.middleInitial)))
            return false;
        if (!TextUtils2.nullToEmpty(this.lastName).equals(TextUtils2.nullToEmpty(p.lastName)))
            return false;
        if (!TextUtils2.nullToEmpty(this.countryCode).equals(TextUtils2.nullToEmpty(p.countryCode)))
            return false;
        if (!TextUtils2.nullToEmpty(this.address1).equals(TextUtils2.nullToEmpty(p.address1)))
            return false;
        if (!TextUtils2.nullToEmpty(this.address2).equals(TextUtils2.nullToEmpty(p.address2)))
            return false;
        if (!TextUtils2.nullToEmpty(this.city).equals(TextUtils2.nullToEmpty(p.city)))
            return false;
        if (!TextUtils2.nullToEmpty(this.stateOrProvince).equals(TextUtils2.nullToEmpty(p.stateOrProvince)))
            return false;
        if (!TextUtils2.nullToEmpty(this.postalCode).equals(TextUtils2.nullToEmpty(p.postalCode)))
            return false;
        if (!TextUtils2.nullToEmpty(this.cellPhone).equals(TextUtils2.nullToEmpty(p.cellPhone)))
            return false;
        if (!TextUtils2.nullToEmpty(this.homePhone).equals(TextUtils2.nullToEmpty(p.homePhone)))
            return false;
        return TextUtils2.nullToEmpty(this.email).equals(TextUtils2.nullToEmpty(p.email));
    }

    /**
     * Chooses the comparison by runtime type. null and any other type give false. This is not an
     * override of equals, so hashCode and collections ignore it.
     */
    public boolean matches(Object o) {
        if (o instanceof PinFormData) return matchesPin((PinFormData) o);
        if (o instanceof PersonDetails) return matchesContact((PersonDetails) o);

        return false;
    }

    /**
     * Each key matches the Bundle constructor, so new PinFormData(form.toBundle()) gives back
     * every field, nulls included.
     */
    public Bundle toBundle() {
        Bundle b = new Bundle();
        b.putString("FirstName", firstName);
        b.putString("MiddleInitial", middleInitial);
        b.putString("LastName", lastName);
        b.putString("StateOrProvince", stateOrProvince);
        b.putString("Address1", address1);
        b.putString("Address2", address2);
        b.putString("City", city);
        b.putString("CountryCode", countryCode);
        b.putString("PostalCode", postalCode);
        b.putString("CellPhone", cellPhone);
        b.putString("HomePhone", homePhone);
        b.putString("Email", email);

        return b;
    }

    /**
     * Uses the same key names as the Bundle methods, so the server and the Bundle see identical
     * field names.
     */
    public JSONObject toJson() {
        try {
            JSONObject p = new JSONObject();

            // JSONObject.put with a null value removes the key instead of storing JSON null, so
            // null fields are left out of the request body.
            p.put("FirstName", this.firstName);
            p.put("MiddleInitial", this.middleInitial);
            p.put("LastName", this.lastName);
            p.put("CountryCode", this.countryCode);
            p.put("Address1", this.address1);
            p.put("Address2", this.address2);
            p.put("City", this.city);
            p.put("StateOrProvince", this.stateOrProvince);
            p.put("PostalCode", this.postalCode);
            p.put("CellPhone", this.cellPhone);
            p.put("HomePhone", this.homePhone);
            p.put("Email", this.email);

            return p;
        }
        catch (JSONException e) {
            // Logs the exception and returns an empty object rather than throwing, so callers
            // always get a non-null JSONObject.
            Log2.logErrorWithCause("Unexpected JSONException", e);
            return new JSONObject();
        }
    }

}
