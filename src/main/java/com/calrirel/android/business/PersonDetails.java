/*
 * Holds a person's name, address and phone fields plus an optional emergency contact. It is built
 * from a JSON object, or from a database cursor row whose emergency contact is fetched by id.
 * writeChildRows writes the emergency contact through its DAO after the base child rows. copyFrom
 * overwrites these fields in place, which MeRepository.setPersonDetails relies on to update the
 * held profile.
 */
package com.calrirel.android.business;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrirel.android.datamodel2.common.Entity;
import com.calrirel.android.datamodel2.emergencycontact.EmergencyContact;
import com.calrirel.android.datamodel2.emergencycontact.EmployeeEmergencyContactDao;
import com.calrirel.android.logging.JsonFields;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonDetails extends Entity {

    public String firstName;
    public String middleInitial;
    public String lastName;
    public String address1;
    public String address2;
    public String city;
    public String stateOrProvince;
    public String countryCode;
    public String postalCode;
    public String email;
    public String homePhone;
    public String cellPhone;
    public EmergencyContact emergencyContact;

    /**
     * FirstName and LastName are required and throw JSONException when absent; the other text
     * fields go through JsonFields.optString. EmergencyContact becomes null when the key is
     * missing or JSON null. Otherwise it is built with entityId, which the base constructor sets
     * first.
     */
    public PersonDetails(JSONObject json) throws JSONException {
        super(json);
        this.firstName = json.getString("FirstName");
        this.middleInitial = JsonFields.optString(json, "MiddleInitial");
        this.lastName = json.getString("LastName");
        this.address1 = JsonFields.optString(json, "Address1");
        this.address2 = JsonFields.optString(json, "Address2");
        this.city = JsonFields.optString(json, "City");
        this.stateOrProvince = JsonFields.optString(json, "StateOrProvince");
        this.countryCode = JsonFields.optString(json, "CountryCode");
        this.postalCode = JsonFields.optString(json, "PostalCode");
        this.email = JsonFields.optString(json, "Email");
        this.homePhone = JsonFields.optString(json, "HomePhone");
        this.cellPhone = JsonFields.optString(json, "CellPhone");
        this.emergencyContact = json.isNull("EmergencyContact")
                ? null
                : new EmergencyContact(json.getJSONObject("EmergencyContact"), entityId);
    }

    /**
     * Upserts the emergency contact only when one is present. With a null contact, this method
     * writes no contact row.
     */
    @Override
    public void writeChildRows(SQLiteDatabase transaction) {
        super.writeChildRows(transaction);
        if (emergencyContact != null) {
            EmployeeEmergencyContactDao.INSTANCE.upsert(transaction, emergencyContact);
        }
    }

    public void setEmergencyContact(EmergencyContact emergencyContact) {
        this.emergencyContact = emergencyContact;
    }

    /**
     * Copies references rather than cloning, so afterwards the emergency contact object is shared
     * with src. entityId and the other base fields are not copied.
     */
    public void copyFrom(PersonDetails src) {
        this.firstName = src.firstName;
        this.middleInitial = src.middleInitial;
        this.lastName = src.lastName;
        this.address1 = src.address1;
        this.address2 = src.address2;
        this.city = src.city;
        this.stateOrProvince = src.stateOrProvince;
        this.countryCode = src.countryCode;
        this.postalCode = src.postalCode;
        this.email = src.email;
        this.homePhone = src.homePhone;
        this.cellPhone = src.cellPhone;
        setEmergencyContact(src.emergencyContact);
    }

    /**
     * Columns are looked up by name, so their position in the table does not matter. The emergency
     * contact is fetched through its DAO using db only when the stored id is not null; otherwise
     * it stays null.
     */
    protected PersonDetails(SQLiteDatabase db, Cursor cursor) {
        super(cursor);
        firstName = cursor.getString(cursor.getColumnIndex(PersonColumns.firstName.name));
        middleInitial = cursor.getString(cursor.getColumnIndex(PersonColumns.middleInitial.name));
        lastName = cursor.getString(cursor.getColumnIndex(PersonColumns.lastName.name));
        address1 = cursor.getString(cursor.getColumnIndex(PersonColumns.address1.name));
        address2 = cursor.getString(cursor.getColumnIndex(PersonColumns.address2.name));
        city = cursor.getString(cursor.getColumnIndex(PersonColumns.city.name));
        stateOrProvince = cursor.getString(cursor.getColumnIndex(PersonColumns.stateOrProvince.name));
        countryCode = cursor.getString(cursor.getColumnIndex(PersonColumns.countryCode.name));
        postalCode = cursor.getString(cursor.getColumnIndex(PersonColumns.postalCode.name));
        email = cursor.getString(cursor.getColumnIndex(PersonColumns.email.name));
        homePhone = cursor.getString(cursor.getColumnIndex(PersonColumns.homePhone.name));
        cellPhone = cursor.getString(cursor.getColumnIndex(PersonColumns.cellPhone.name));
        String emergencyContactId = cursor.getString(cursor.getColumnIndex(PersonColumns.emergencyContactId.name));
        emergencyContact = (emergencyContactId == null)
                ? null
                : EmployeeEmergencyContactDao.INSTANCE.getById(db, emergencyContactId);
    }
}
