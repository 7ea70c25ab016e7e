/*
 * Holds one offer, built either from server JSON or from a database cursor, with getters that
 * ShiftOfferTable uses when binding. The two local date strings are never read from JSON. Only the
 * cursor constructor or the package-private setters fill them. An offer built from JSON therefore
 * needs both set before ShiftOfferTable binds it, because SQLiteStatement.bindString rejects null.
 * Status arrives from the server as an integer code but is stored in the database as an enum
 * ordinal.
 */
package com.calrirel.android.shiftoffer;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.Entity;
import com.calrirel.android.datamodel2.common.RequestStatus;
import com.calrirel.android.logging.DateHelper;
import com.calrirel.android.logging.JsonFields;
import com.calrirel.android.logging.TextUtils2;
import com.calrirel.android.business.MeRepository;
import com.calrirel.android.appstate.DateUtils;

import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single request with its submission status and the manager's response.
 */
public class ShiftOffer extends Entity {
	public final String personId;
	public final String firstName;
	public final String lastName;
	public final boolean hasPhoto;
	public final Date startDateTime;
	/**
	 * Not final, unlike most fields, so setStartDateLocal can fill it after JSON parsing.
	 */
	public String startDateLocal;
	public final Date endDateTime;
	public final Date submittedDateTime;
	/**
	 * Also set after construction, through setSubmittedDayLocal, when the offer comes from JSON.
	 */
	public String submittedDayLocal;
	public final String businessUnitName;
	public final String businessUnitId;
	public final RequestStatus status;
	public final String note;
	public final Date managerResponseDateTime;
	public final String managerResponseNote;
	public final String managerName;

	/**
	 * getString, getBoolean and getInt throw JSONException when a key is missing. Note, manager
	 * name and manager response note are read through JsonFields.optNonEmptyString instead.
	 */
	public ShiftOffer(JSONObject json) throws JSONException {
		super(json);
		personId = json.getString("PersonId");
		firstName = json.getString("PersonFirstName");
		lastName = json.getString("PersonLastName");
		hasPhoto = json.getBoolean("HasPhoto");
		// JSON dates go through DateHelper.parseJsonDateTime, while the cursor constructor parses
		// stored text with DateUtils.parseNullableDate.
		startDateTime = DateHelper.parseJsonDateTime(json.getString("StartDateTime"));
		endDateTime = DateHelper.parseJsonDateTime(json.getString("EndDateTime"));
		submittedDateTime = DateHelper.parseJsonDateTime(json.getString("SubmittedDateTime"));
		businessUnitName = json.getString("BusinessUnitName");
		businessUnitId = json.getString("BusinessUnitId");
		// The server's integer is mapped with RequestStatus.fromValue, not by ordinal.
		status = RequestStatus.fromValue(json.getInt("Status"));
		note = JsonFields.optNonEmptyString(json, "Note");
		managerName = JsonFields.optNonEmptyString(json, "ManagerName");
		// response date may be set null from server
		if (json.get("ManagerResponseDateTime") != JSONObject.NULL && !TextUtils2.isNullOrEmpty(json.getString("ManagerResponseDateTime"))) {
			// Reached only when the value is neither JSON null nor empty text; json.get in the
			// condition still throws if the key is missing altogether.
			managerResponseDateTime = DateHelper.parseJsonDateTime(json.getString("ManagerResponseDateTime"));
		} else {
			// Null marks an offer with no manager response, so callers of
			// getManagerResponseDateTime must allow for it.
			managerResponseDateTime = null;
		}
		managerResponseNote = JsonFields.optNonEmptyString(json, "ManagerResponseNote");
	}

	public TimeZone getTimeZone() {
		// Looks the zone up through MeRepository by business unit id on each call, so the result
		// follows that repository's current data.
		return MeRepository.getInstance().getTimeZone(getBusinessUnitId());
	}

	public String getBusinessUnitId() {
		return businessUnitId;
	}

	public String getNote() {
		return note;
	}

	public Date getEndDateTime() {
		return endDateTime;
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

	public Date getManagerResponseDateTime() {
		return managerResponseDateTime;
	}

	public String getManagerResponseNote() {
		return managerResponseNote;
	}

	public String getPersonId() {
		return personId;
	}

	public Date getStartDateTime() {
		return startDateTime;
	}

	public String getStartDateLocal() {
		return startDateLocal;
	}

	public RequestStatus getStatus() {
		return status;
	}

	public Date getSubmittedDateTime() {
		return submittedDateTime;
	}

	public String getSubmittedDayLocal() {
		return submittedDayLocal;
	}

	public boolean isHasPhoto() {
		return hasPhoto;
	}

	/**
	 * Package-private, so only shiftoffer code sets it; ShiftOfferTable binds it with bindString,
	 * so it must not be null when the offer is written.
	 */
	void setStartDateLocal(String dateLocal) {
		startDateLocal = dateLocal;
	}

	void setSubmittedDayLocal(String submittedDayLocal) {
		this.submittedDayLocal = submittedDayLocal;
	}


	/**
	 * Reads by the indexes that ShiftOfferCursorColumns resolved, covering the same fields
	 * ShiftOfferTable.bindValues writes; a new column needs a read here as well.
	 */
	public ShiftOffer(Cursor c, ShiftOfferCursorColumns cc) {
		super(c, cc);
		personId = c.getString(cc.personIdIndex);
		firstName = c.getString(cc.firstNameIndex);
		lastName = c.getString(cc.lastNameIndex);
		// hasPhoto was written with bindBoolean, and any nonzero value reads back as true.
		hasPhoto = (c.getInt(cc.hasPhotoIndex) != 0);
		startDateTime = DateUtils.parseNullableDate(c.getString(cc.startDateTimeIndex));
		startDateLocal = c.getString(cc.startDateLocalIndex);
		endDateTime = DateUtils.parseNullableDate(c.getString(cc.endDateTimeIndex));
		submittedDateTime = DateUtils.parseNullableDate(c.getString(cc.submittedDateTimeIndex));
		submittedDayLocal = c.getString(cc.submittedDayLocalIndex);
		businessUnitName = c.getString(cc.businessUnitNameIndex);
		businessUnitId = c.getString(cc.businessUnitIdIndex);
		// Decodes the stored ordinal, so reordering the RequestStatus constants would change what
		// saved rows mean; a value outside the enum's range throws.
		status = RequestStatus.values()[c.getInt(cc.statusIndex)];
		note = c.getString(cc.noteIndex);
		managerName = c.getString(cc.managerNameIndex);
		// response date may be null
		managerResponseDateTime = DateUtils.parseNullableDate(c.getString(cc.managerResponseDateIndex));
		managerResponseNote = c.getString(cc.managerNoteIndex);
	}
	
}
