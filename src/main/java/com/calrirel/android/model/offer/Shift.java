/*
 * Base model for an open or submitted shift. It is filled either from server JSON or from a local
 * cursor row, and ShiftTable writes its fields back in a fixed column order. Tasks are stored as
 * one string joined by NUL characters and shown as a comma-separated list. The expired flag is
 * computed from the start time at JSON parse time, but read as stored on the cursor path. equals
 * and hashCode compare every field except openShiftKey, shiftKey, expired and the two local-day
 * strings.
 */
package com.calrirel.android.model.offer;

import android.database.Cursor;

import com.calrirel.android.notifications.ShiftOfferStatus;
import com.calrirel.android.appstate.DateUtils;
import com.calrirel.android.business.MeRepository;
import com.calrirel.android.datamodel2.common.Entity;
import com.calrirel.android.logging.DateHelper;
import com.calrirel.android.logging.JsonFields;

import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an open or submitted shift
 */
public abstract class Shift extends Entity {
	// ==========================================================
	// Members
	// ==========================================================

	public ShiftOfferStatus status;
	/**
	 * From JSON it equals shiftKey only when the status is OPEN, otherwise null. From a cursor it
	 * is read from the shift_id column.
	 */
	public final String openShiftKey;
	public final String shiftKey;
	public final String personId;
	public final String firstName;
	public final String lastName;
	public final boolean hasPhoto;
	public final String jobTitle;
	public final String jobCode;
	public final String businessUnitId;
	public final Date shiftStart;
	public final Date shiftEnd;
	public final boolean earlyOutClose;
	public final Date createdDate;
	/**
	 * The JSON constructor leaves this null. ShiftTable binds it with bindString, which rejects
	 * null, so it must be set before storing.
	 */
	public String shiftStartDayLocal;
	/**
	 * Also left null by the JSON constructor, and bound with bindString like shiftStartDayLocal.
	 */
	public String submittedDayLocal;
	public final String notes;
	/**
	 * True when the shift started at or before the moment the object was parsed from JSON.
	 */
	public boolean expired;
	/**
	 * Either task texts joined by NUL characters, or null when there are no tasks.
	 */
	public String tasks;

	// ==========================================================
	// Constructors
	// ==========================================================
	
	public Shift(JSONObject json) throws JSONException {
		super(json);
		// JSON carries a status code mapped by fromCode, while the cursor path maps a stored
		// ordinal. The two constructors decode status differently.
		this.status = ShiftOfferStatus.fromCode(json.getInt("Status"));
		this.shiftKey = json.getString("ShiftKey");
		this.openShiftKey = this.status == ShiftOfferStatus.OPEN ? this.shiftKey : null;
		this.personId = json.getString("PersonId");
		this.firstName = json.getString("FirstName");
		this.lastName = json.getString("LastName");
		this.hasPhoto = json.getBoolean("HasPhoto");
		this.jobTitle = json.getString("JobTitle");
		this.jobCode = json.getString("JobCode");
		this.businessUnitId = json.getString("BusinessUnitId");
		this.shiftStart = DateHelper.parseJsonDateTime(json.getString("ShiftStartDateTime"));
		this.shiftEnd = DateHelper.parseJsonDateTime(json.getString("ShiftEndDateTime"));
		this.earlyOutClose = json.getBoolean("EarlyOutClose");
		this.createdDate =  DateHelper.parseJsonDateTime(json.getString("CreatedDateTime"));
		// Notes is optional. The other required keys throw JSONException through getString, getInt
		// or getBoolean when they are absent.
		this.notes = JsonFields.optString(json, "Notes");
		// A start equal to the current time already counts as expired.
		this.expired = this.shiftStart.compareTo(new Date()) <= 0;
		// "Tasks" must be present, even if it is an empty array.
		JSONArray tasksJson = json.getJSONArray("Tasks");
		final int count = tasksJson.length();
		// ["Mop", "Stock"] becomes "Mop\0Stock", and an empty array gives null rather than an
		// empty string.
		if (count > 0) {
			// Tasks are stored joined by NUL characters
			StringBuilder text = new StringBuilder();
			for (int i = 0; i < count; i++) {
				if (i != 0) {
					text.append('\0');
				}
				String task = tasksJson.getString(i);
				text.append(task);
			}
			this.tasks = text.toString();
		} else {
			this.tasks = null;
		}
	}
	
	// ==========================================================
	// Constructors
	// ==========================================================
	
	public Shift(Cursor cursor, ShiftColumnIndexes columnIndexes) {
		super(cursor, columnIndexes);
		// Matches ShiftTable, which stores status.ordinal(). A stored value outside the enum's
		// range throws ArrayIndexOutOfBoundsException.
		this.status = ShiftOfferStatus.values()[cursor.getInt(columnIndexes.statusIndex)];
		this.openShiftKey = cursor.getString(columnIndexes.shiftIdIndex);
		this.shiftKey = cursor.getString(columnIndexes.shiftKeyIndex);
		this.personId = cursor.getString(columnIndexes.personIdIndex);
		this.firstName = cursor.getString(columnIndexes.firstNameIndex);
		this.lastName = cursor.getString(columnIndexes.lastNameIndex);
		this.hasPhoto = cursor.getInt(columnIndexes.hasPhotoIndex) != 0;
		this.jobTitle = cursor.getString(columnIndexes.jobTitleIndex);
		this.jobCode = cursor.getString(columnIndexes.jobCodeIndex);
		this.businessUnitId = cursor.getString(columnIndexes.businessUnitIdIndex);
		// Dates go through parseNullableDate, so these fields may come out null on this path.
		this.shiftStart = DateUtils.parseNullableDate(cursor.getString(columnIndexes.shiftStartDateIndex));
		this.shiftEnd = DateUtils.parseNullableDate(cursor.getString(columnIndexes.shiftEndDateIndex));
		this.earlyOutClose = cursor.getInt(columnIndexes.earlyOutCloseIndex) != 0;
		this.createdDate = DateUtils.parseNullableDate(cursor.getString(columnIndexes.submittedDateIndex));
		this.shiftStartDayLocal = cursor.getString(columnIndexes.shiftStartDayLocalIndex);
		this.submittedDayLocal = cursor.getString(columnIndexes.submittedDayLocalIndex);
		this.notes = cursor.getString(columnIndexes.notesIndex);
		// The stored flag is used as is, not recomputed from the current time.
		this.expired = cursor.getInt(columnIndexes.expiredIndex) != 0;
		this.tasks = cursor.getString(columnIndexes.tasksIndex);
	}
	
	// ==========================================================
	// Public Methods
	// ==========================================================
	
	public String getFirstName() {
		return firstName;
	}

	public String getJobCode() {
		return jobCode;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public String getLastName() {
		return lastName;
	}

	public String getNotes() {
		return notes;
	}

	public String getPersonId() {
		return personId;
	}

	public Date getShiftEnd() {
		return shiftEnd;
	}

	public Date getShiftStart() {
		return shiftStart;
	}

	public String getShiftStartDayLocal() {
		return shiftStartDayLocal;
	}

	public ShiftOfferStatus getStatus() {
		return status;
	}
	
	public Date getCreatedDate() {
		return createdDate;
	}
	
	public String getSubmittedDayLocal() {
		return submittedDayLocal;
	}
	
	/**
	 * Whether or not the employee has a photo.
	 */
	public boolean hasPhoto() {
		return hasPhoto;
	}
	
	/**
	 * Has this shift's starting time already begun?
	 */
	public boolean isStarted() {
		// A stored false is still checked against the current time. A shift loaded before its
		// start can therefore become started later, even though expired never changes by itself.
		return this.expired || this.shiftStart.compareTo(new Date()) <= 0;
	}

	public void setShiftStartDayLocal(String shiftStartDayLocal) {
		this.shiftStartDayLocal = shiftStartDayLocal;
	}

	public void setSubmittedDayLocal(String dayLocal) {
		this.submittedDayLocal = dayLocal;
	}
	
	public String getBusinessUnitId() {
		return businessUnitId;
	}
	
	public TimeZone getTimeZone() {
		// The time zone is looked up in MeRepository on each call, keyed by this shift's business
		// unit.
		return MeRepository.getInstance().getTimeZone(businessUnitId);
	}
	
	public String getTasksText() {
		// "Mop\0Stock" becomes "Mop, Stock".
		return this.tasks == null ? null :
			this.tasks.replace("\0", ", ");
	}

	// ==========================================================
	// Object Methods
	// ==========================================================
	
	@Override
	public int hashCode() {
		int hash = super.hashCode();
		// Each field is folded in with a multiplier of 31. Null fields add 0, and booleans add 1
		// or 0.
		hash = hash * 31 + this.status.hashCode();
		hash = hash * 31 + (this.personId == null ? 0 : this.personId.hashCode());
		hash = hash * 31 + (this.firstName == null ? 0 : this.firstName.hashCode());
		hash = hash * 31 + (this.lastName == null ? 0 : this.lastName.hashCode());
		hash = hash * 31 + (this.hasPhoto ? 1 : 0);
		hash = hash * 31 + (this.jobTitle == null ? 0 : this.jobTitle.hashCode());
		hash = hash * 31 + (this.jobCode == null ? 0 : this.jobCode.hashCode());
		hash = hash * 31 + (this.businessUnitId == null ? 0 : this.businessUnitId.hashCode());
		hash = hash * 31 + (this.shiftStart == null ? 0 : this.shiftStart.hashCode());
		hash = hash * 31 + (this.shiftEnd == null ? 0 : this.shiftEnd.hashCode());
		hash = hash * 31 + (this.earlyOutClose ? 1 : 0);
		hash = hash * 31 + (this.createdDate == null ? 0 : this.createdDate.hashCode());
		hash = hash * 31 + (this.notes == null ? 0 : this.notes.hashCode());
		hash = hash * 31 + (this.tasks == null ? 0 : this.tasks.hashCode());
		return hash;
	}
	
	@Override
	public boolean equals(Object o) {
		// instanceof makes null compare unequal. Any two Shift subclass objects can compare equal
		// when all compared fields match.
		boolean equal = o instanceof Shift;
		if (equal) {
			Shift other = (Shift)o;
			equal =
				super.equals(other) &&
				this.status == other.status &&
				(this.personId == null ? other.personId == null : this.personId.equals(other.personId)) &&
				(this.firstName == null ? other.firstName == null : this.firstName.equals(other.firstName)) &&
				(this.lastName == null ? other.lastName == null : this.lastName.equals(other.lastName)) &&
				this.hasPhoto == other.hasPhoto &&
				(this.jobTitle == null ? other.jobTitle == null : this.jobTitle.equals(other.jobTitle)) &&
				(this.jobCode == null ? other.jobCode == null : this.jobCode.equals(other.jobCode)) &&
				(this.businessUnitId == null ? other.businessUnitId == null : this.businessUnitId.equals(other.businessUnitId)) &&
				(this.shiftStart == null ? other.shiftStart == null : this.shiftStart.equals(other.shiftStart)) &&
				(this.shiftEnd == null ? other.shiftEnd == null : this.shiftEnd.equals(other.shiftEnd)) &&
				this.earlyOutClose == other.earlyOutClose &&
				(this.createdDate == null ? other.createdDate == null : this.createdDate.equals(other.createdDate)) &&
				(this.notes == null ? other.notes == null : this.notes.equals(other.notes)) &&
				(this.tasks == null ? other.tasks == null : this.tasks.equals(other.tasks));
		}
		return equal;
	}
}
