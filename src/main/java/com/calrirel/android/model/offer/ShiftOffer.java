/*
 * Immutable record of one person's response to a shift offer, built either from server JSON or
 * from a database row. The JSON constructor reads the response and manager fields only for the
 * manager's list. Otherwise it leaves them null and sets NO_STATUS. The cursor constructor reads
 * every field through the column indexes held in a ShiftOfferColumns. equals and hashCode combine
 * the base Entity's result with every field declared here except rosterId.
 */
package com.calrirel.android.model.offer;

import android.database.Cursor;

import com.calrirel.android.appstate.DateUtils;
import com.calrirel.android.datamodel2.common.Entity;
import com.calrirel.android.logging.DateHelper;
import com.calrirel.android.model.status.ShiftOfferResponseStatus;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents response from an employee who is eligible to accept a shift offer.
 */
public class ShiftOffer extends Entity {
    /** The roster which the request relates to **/
    public final String rosterId;

    /**
     * Holds "PersonId" from the manager's list and "Id" otherwise, so the same field carries a
     * different key depending on the source.
     */
    public final String personId;

    public final String firstName;
    public final String lastName;
    public final boolean hasPhoto;

    /**
     * Stored in the database as the enum ordinal and read back by that ordinal.
     */
    public final ShiftOfferResponseStatus status;
    public final String responseNote;
    public final Date responseDate;

    /** The name of the manager who last modified the response */
    public final String managerName;
    /** The last note added by the manager */
    public final String managerNote;
    /** The time the manager last updated the response */
    public final Date managerResponseDate;


    /**
     * rosterId comes from the caller, not the JSON. getString, getBoolean and getInt throw
     * JSONException when a key is absent, so every key read in the chosen branch must be present.
     */
    public ShiftOffer(JSONObject json, String rosterId, boolean isManagerList) throws JSONException {
        super(json);
        this.rosterId = rosterId;
        firstName = json.getString("FirstName");
        lastName = json.getString("LastName");
        hasPhoto = json.getBoolean("HasPhoto");

        if (isManagerList) {
            // when the manager is viewing the list of offers, the response fields are populated
            // and the key is the PersonId field
            personId = json.getString("PersonId");
            status = ShiftOfferResponseStatus.fromCode(json.getInt("Status"));
            responseNote = json.getString("ResponseNote");
            // The employee's response date goes through parseJsonDateTime, while the manager's
            // date uses parseDateTimeOrDefault with a null default.
            responseDate = DateHelper.parseJsonDateTime(json.getString("ResponseDateTime"));
            managerName = json.getString("ManagerName");
            managerNote = json.getString("ManagerResponseNote");
            managerResponseDate = DateHelper.parseDateTimeOrDefault(json.getString("ManagerResponseDateTime"), null);
        } else {
            // otherwise the response fields are empty and the key is the Id field
            personId = json.getString("Id");
            // Non-manager lists carry no response, so the status is the NO_STATUS placeholder and
            // every response and manager field is null.
            status = ShiftOfferResponseStatus.NO_STATUS;
            responseNote = null;
            responseDate = null;
            managerName = null;
            managerNote = null;
            managerResponseDate = null;
        }
    }


    /**
     * The cursor must already be positioned on a row, and the indexes in columns must come from a
     * cursor with the same columns. rosterId is again supplied by the caller.
     */
    public ShiftOffer(Cursor cursor, ShiftOfferColumns columns, String rosterId) {
        super(cursor, columns);
        this.rosterId = rosterId;
        this.personId = cursor.getString(columns.personIdIndex);
        this.firstName = cursor.getString(columns.firstNameIndex);
        this.lastName = cursor.getString(columns.lastNameIndex);
        // Any non-zero stored value reads as true.
        this.hasPhoto = cursor.getInt(columns.hasPhotoIndex) != 0;
        // Maps the stored ordinal back through values(). Reordering ShiftOfferResponseStatus
        // changes the meaning of rows already stored, and a value outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        this.status = ShiftOfferResponseStatus.values()[cursor.getInt(columns.statusIndex)];
        this.responseNote = cursor.getString(columns.responseNoteIndex);
        // A null stored value gives a null date.
        this.responseDate = DateUtils.parseNullableDate(cursor.getString(columns.responseDateIndex));
        this.managerName = cursor.getString(columns.managerNameIndex);
        this.managerNote = cursor.getString(columns.managerNoteIndex);
        // A missing or unparseable manager date falls back to the null default.
        this.managerResponseDate = DateUtils.parseDateOrDefaultLocal(cursor.getString(columns.managerResponseDateIndex), null);
    }


    @Override
    public boolean equals(Object o) {
        // instanceof also returns false for null.
        if (!(o instanceof ShiftOffer)) {
            return false;
        }

        ShiftOffer other = (ShiftOffer) o;
        // The base Entity comparison runs first; each later line only keeps isEqual true.
        boolean isEqual = super.equals(o);
        // Each string and date comparison treats two nulls as equal and one null as unequal.
        isEqual = isEqual && (personId == null ? other.personId == null : personId.equals(other.personId));
        isEqual = isEqual && (firstName == null ? other.firstName == null : firstName.equals(other.firstName));
        isEqual = isEqual && (lastName == null ? other.lastName == null : lastName.equals(other.lastName));
        isEqual = isEqual && (hasPhoto == other.hasPhoto);
        isEqual = isEqual && (status == other.status);
        isEqual = isEqual && (responseDate == null ? other.responseDate == null : responseDate.equals(other.responseDate));
        isEqual = isEqual && (responseNote == null ? other.responseNote == null : responseNote.equals(other.responseNote));
        isEqual = isEqual && (managerName == null ? other.managerName == null : managerName.equals(other.managerName));
        isEqual = isEqual && (managerNote == null ? other.managerNote == null : managerNote.equals(other.managerNote));
        isEqual = isEqual && (managerResponseDate == null ? other.managerResponseDate == null : managerResponseDate.equals(other.managerResponseDate));

        return isEqual;
    }


    @Override
    public int hashCode() {
        // Each step multiplies by 31 and adds the next field's hash, counting null as 0 and
        // hasPhoto as 1 or 0. It covers the same fields as equals, so values that compare equal
        // here hash the same.
        int hash = super.hashCode() * 31 + (personId != null ? personId.hashCode() : 0);
        hash = hash * 31 + (firstName != null ? firstName.hashCode() : 0);
        hash = hash * 31 + (lastName != null ? lastName.hashCode() : 0);
        hash = hash * 31 + ( hasPhoto ? 1 : 0 );
        hash = hash * 31 + status.hashCode();
        hash = hash * 31 + ( responseDate != null ? responseDate.hashCode() : 0 );
        hash = hash * 31 + ( responseNote != null ? responseNote.hashCode() : 0 );
        hash = hash * 31 + ( managerName != null ? managerName.hashCode() : 0 );
        hash = hash * 31 + ( managerNote != null ? managerNote.hashCode() : 0 );
        hash = hash * 31 + ( managerResponseDate != null ? managerResponseDate.hashCode() : 0 );
        return hash;
    }


    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getManagerName() {
        return managerName;
    }

    public Date getManagerResponseDate() {
        return managerResponseDate;
    }

    public String getManagerNote() {
        return managerNote;
    }

    public String getPersonId() {
        return personId;
    }

    public Date getResponseDate() {
        return responseDate;
    }

    public String getResponseNote() {
        return responseNote;
    }

    public ShiftOfferResponseStatus getStatus() {
        return status;
    }

    public boolean isHasPhoto() {
        return hasPhoto;
    }
}
