/*
 * Holds one business's three sharing flags, each a Boolean where null means no value is known.
 * Instances are built from a server JSON object, from a Business, or from a Parcel, and toJson
 * writes the same keys back for the update request. The flags are public and mutable; only
 * businessId is fixed after construction.
 */
package com.calrirel.android.datamodel2.privacysettings;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.calrirel.android.logging.JsonFields;
import com.calrirel.android.business.Business;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacySettings implements Parcelable {
    public final String businessId;
    public Boolean shareEmail;
    public Boolean shareHomePhone;
    public Boolean shareCellPhone;

    /**
     * BusinessId is required, because getString throws JSONException when it is missing. The flags
     * are read through JsonFields.optBoolean, so they can stay null.
     */
    public PrivacySettings(JSONObject json) throws JSONException {
        businessId = json.getString("BusinessId");
        shareEmail = JsonFields.optBoolean(json, "ShareEmail");
        shareHomePhone = JsonFields.optBoolean(json, "ShareHomePhone");
        shareCellPhone = JsonFields.optBoolean(json, "ShareCellPhone");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject retval = new JSONObject();
        retval.put("BusinessId", businessId);
        // A null flag is written as JSONObject.NULL, so the key is still sent, with a JSON null.
        // Putting a plain null would remove the key from the object.
        retval.put("ShareEmail", shareEmail == null ? JSONObject.NULL : shareEmail);
        retval.put("ShareHomePhone", shareHomePhone == null ? JSONObject.NULL : shareHomePhone);
        retval.put("ShareCellPhone", shareCellPhone == null ? JSONObject.NULL : shareCellPhone);
        return retval;
    }

    // Private constructor used by the copy constructor below
    private PrivacySettings(String id, Boolean email, Boolean homePhone, Boolean cellPhone) {
        businessId = id;
        shareEmail = email;
        shareHomePhone = homePhone;
        shareCellPhone = cellPhone;
    }

    // Creates a separate copy of the privacy values held by a business.
    public PrivacySettings(Business business) {
        // The Boolean values are shared but immutable, so later assignments to this object's
        // fields leave the Business untouched.
        this(business.entityId, business.shareEmail, business.shareHomePhone, business.shareCellPhone);
    }

    public boolean hasAllValues() {
        // True only when all three flags are non-null. A false flag still counts as a value.
        return shareEmail != null && shareHomePhone != null && shareCellPhone != null;
    }

    public boolean isAllShared() {
        // Boolean.TRUE.equals treats null as not shared, so one unknown flag makes this false.
        return Boolean.TRUE.equals(shareEmail) && Boolean.TRUE.equals(shareHomePhone) && Boolean.TRUE.equals(shareCellPhone);
    }

    /**
     * Passing null clears all three flags, after which hasAllValues returns false.
     */
    public void setAllShared(Boolean value) {
        shareEmail = value;
        shareHomePhone = value;
        shareCellPhone = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match the read order in the Parcel constructor. writeValue records
        // null flags as well.
        out.writeString(businessId);
        out.writeValue(shareEmail);
        out.writeValue(shareHomePhone);
        out.writeValue(shareCellPhone);
    }

    @SuppressLint("ParcelClassLoader")
    public PrivacySettings(Parcel in) {
        businessId = in.readString();
        // A null class loader is enough here because only String and Boolean values are read.
        shareEmail = (Boolean)in.readValue(null);
        shareHomePhone = (Boolean)in.readValue(null);
        shareCellPhone = (Boolean)in.readValue(null);
    }

    public static final Parcelable.Creator<PrivacySettings> CREATOR = new Parcelable.Creator<PrivacySettings>() {
        public PrivacySettings createFromParcel(Parcel in) {
            return new PrivacySettings(in);
        }

        public PrivacySettings[] newArray(int size) {
            return new PrivacySettings[size];
        }
    };
}
