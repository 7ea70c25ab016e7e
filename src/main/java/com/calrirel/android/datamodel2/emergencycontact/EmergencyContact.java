/*
 * Holds one emergency contact (names, relationship, three phone numbers) on top of the keyed base
 * model. It can be built empty from two ids, from a server JSON object, from a database cursor
 * row, or from a Parcel. The Parcel constructor and writeToParcel must read and write the same
 * fields in the same order. matches compares the contact with another contact or with the one
 * stored on an employee profile.
 */
package com.calrirel.android.datamodel2.emergencycontact;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.calrirel.android.business.EmployeeProfile;
import com.calrirel.android.datamodel2.common.KeyedModel;
import com.calrirel.android.logging.JsonFields;
import com.calrirel.android.logging.TextUtils2;

import org.json.JSONException;
import org.json.JSONObject;

public class EmergencyContact extends KeyedModel implements Parcelable {

    public String firstName;
    public String lastName;
    public String relationship;
    public String cellPhone;
    public String homePhone;
    public String workPhone;

    public EmergencyContact(String employeeId, String emergencyContactId) {
        super(employeeId, emergencyContactId);
        this.firstName = "";
        this.lastName = "";
        this.relationship = "";
        this.cellPhone = "";
        this.homePhone = "";
        this.workPhone = "";
    }

    /**
     * Compares all six fields in turn and returns false at the first mismatch, so a null firstName
     * here equals "" on the other side, while "Ann" and "ann" differ because the comparison is
     * case-sensitive.
     */
    private boolean sameAs(EmergencyContact other) {
        if (!TextUtils2.nullToEmpty(firstName).equals(TextUtils2.nullToEmpty(other.firstName)))
            return false;
        if (!TextUtils2.nullToEmpty(lastName).equals(TextUtils2.nullToEmpty(other.lastName)))
            return false;
        if (!TextUtils2.nullToEmpty(relationship).equals(TextUtils2.nullToEmpty(other.relationship)))
            return false;
        if (!TextUtils2.nullToEmpty(cellPhone).equals(TextUtils2.nullToEmpty(other.cellPhone)))
            return false;
        if (!TextUtils2.nullToEmpty(homePhone).equals(TextUtils2.nullToEmpty(other.homePhone)))
            return false;
        if (!TextUtils2.nullToEmpty(workPhone).equals(TextUtils2.nullToEmpty(other.workPhone)))
            return false;

        return true;
    }
    private boolean matchesRecord(EmployeeProfile employeeProfile) {
        if (employeeProfile.emergencyContact == null) {
            // Without a stored contact, only an all-empty contact matches
            if(!TextUtils2.isNullOrEmpty(firstName) ||
                    !TextUtils2.isNullOrEmpty(lastName) ||
                    !TextUtils2.isNullOrEmpty(relationship) ||
                    !TextUtils2.isNullOrEmpty(cellPhone) ||
                    !TextUtils2.isNullOrEmpty(homePhone) ||
                    !TextUtils2.isNullOrEmpty(workPhone)) {
                return false;
            }

        } else {
            // With a stored contact, the rule is the same as in sameAs, but applied against the
            // profile's contact fields.
            if(!TextUtils2.nullToEmpty(firstName).equals(TextUtils2.nullToEmpty(employeeProfile.emergencyContact.firstName)))
                return false;
            if(!TextUtils2.nullToEmpty(lastName).equals(TextUtils2.nullToEmpty(employeeProfile.emergencyContact.lastName)))
                return false;
            if(!TextUtils2.nullToEmpty(relationship).equals(TextUtils2.nullToEmpty(employeeProfile.emergencyContact.relationship)))
                return false;
            if(!TextUtils2.nullToEmpty(cellPhone).equals(TextUtils2.nullToEmpty(employeeProfile.emergencyContact.cellPhone)))
                return false;
            if(!TextUtils2.nullToEmpty(homePhone).equals(TextUtils2.nullToEmpty(employeeProfile.emergencyContact.homePhone)))
                return false;
            if(!TextUtils2.nullToEmpty(workPhone).equals(TextUtils2.nullToEmpty(employeeProfile.emergencyContact.workPhone)))
                return false;
        }

        return true;
    }

    // Field-by-field comparison where null and empty strings count as equal
    public boolean matches(Object obj) {
        // Any other type, and null, fails both instanceof checks and gives false.
        if(obj instanceof EmergencyContact)
            return sameAs((EmergencyContact) obj);
        if(obj instanceof EmployeeProfile)
            return matchesRecord((EmployeeProfile) obj);
        return false;
    }

    /**
     * Rebuilds contacts from a Parcel through the protected Parcel constructor.
     */
    public static final Creator<EmergencyContact> CREATOR = new Creator<EmergencyContact>() {
        @Override
        public EmergencyContact createFromParcel(Parcel in) {
            return new EmergencyContact(in);
        }

        @Override
        public EmergencyContact[] newArray(int size) {
            return new EmergencyContact[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields go first because the Parcel constructor calls super(in) before reading
        // the six strings.
        super.writeToParcel(dest, flags);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(relationship);
        dest.writeString(cellPhone);
        dest.writeString(homePhone);
        dest.writeString(workPhone);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public EmergencyContact(JSONObject json, String employeeId) throws JSONException {
        super(json, employeeId);
        // The three name fields use getString, so a response without any of them throws
        // JSONException; the phone numbers go through JsonFields.optString instead.
        firstName = json.getString("FirstName");
        lastName = json.getString("LastName");
        relationship = json.getString("Relationship");
        cellPhone = JsonFields.optString(json, "CellPhone");
        homePhone = JsonFields.optString(json, "HomePhone");
        workPhone = JsonFields.optString(json, "WorkPhone");

    }

    /**
     * Reads each field at the positions resolved once in the indexes object; the phone columns can
     * hold null, since the table binds them as nullable.
     */
    public EmergencyContact(Cursor cursor, EmergencyContactColumnIndexes indexes) {
        super(cursor, indexes);
        this.firstName = cursor.getString(indexes.firstNameIndex);
        this.lastName = cursor.getString(indexes.lastNameIndex);
        this.relationship = cursor.getString(indexes.relationshipIndex);
        this.cellPhone = cursor.getString(indexes.cellPhoneIndex);
        this.homePhone = cursor.getString(indexes.homePhoneIndex);
        this.workPhone = cursor.getString(indexes.workPhoneIndex);
    }

    protected EmergencyContact(Parcel in) {
        super(in);
        // The read order must match writeToParcel exactly: first, last, relationship, cell, home,
        // work.
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.relationship = in.readString();
        this.cellPhone = in.readString();
        this.homePhone = in.readString();
        this.workPhone = in.readString();
    }
}
