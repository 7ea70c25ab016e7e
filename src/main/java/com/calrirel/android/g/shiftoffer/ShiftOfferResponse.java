/*
 * Holds one response to a shift offer, adding scheduled minutes, employee level, and overtime and
 * ACA thresholds to the base offer fields. It is built either from server JSON or from a row of
 * the response cache table, read through ShiftOfferResponseColumns. Both constructors turn a
 * threshold of 0 into Integer.MAX_VALUE in the matching limit field. Rows read from the database
 * always get hasConflictingTimeOff false and isAvailable true, and so does JSON read with
 * omitAvailability.
 */
package com.calrirel.android.g.shiftoffer;

import android.database.Cursor;

import com.calrirel.android.logging.JsonFields;

import org.json.JSONException;
import org.json.JSONObject;

public class ShiftOfferResponse extends com.calrirel.android.model.offer.ShiftOffer {

	/**
	 * scheduledMinutes is -1 when the JSON lacks ScheduledMinutes.
	 */
	public final int scheduledMinutes, employeeLevelOrder;
	public final String employeeLevelName;
	/**
	 * The threshold fields keep the raw value, where 0 means none, and only they are written to
	 * the table. The limit fields replace 0 with Integer.MAX_VALUE: a threshold of 2400 gives a
	 * limit of 2400, and 0 gives Integer.MAX_VALUE.
	 */
	public final int overtimeThresholdMinutes, acaThresholdMinutes, overtimeLimit, acaLimit;
	public final boolean hasConflictingTimeOff, isAvailable;

	public ShiftOfferResponse(final JSONObject shiftOfferResponse, final String shiftOfferId, final boolean omitAvailability) throws JSONException {
		super(shiftOfferResponse, shiftOfferId, omitAvailability);

		scheduledMinutes = shiftOfferResponse.optInt("ScheduledMinutes", -1);
		// EmployeeLevelOrder is required: getInt throws JSONException if it is missing or not
		// numeric.
		employeeLevelOrder = shiftOfferResponse.getInt("EmployeeLevelOrder");
		employeeLevelName = JsonFields.optString(shiftOfferResponse, "EmployeeLevelName");

		overtimeThresholdMinutes = shiftOfferResponse.optInt("OvertimeThresholdMinutes", 0);
		acaThresholdMinutes = shiftOfferResponse.optInt("ACAThresholdMinutes", 0);

		overtimeLimit = (overtimeThresholdMinutes == 0) ? Integer.MAX_VALUE : overtimeThresholdMinutes;
		acaLimit = (acaThresholdMinutes == 0) ? Integer.MAX_VALUE : acaThresholdMinutes;

		// With omitAvailability the two availability keys are never read, so the JSON may leave
		// them out.
		if (omitAvailability) {
			hasConflictingTimeOff = false;
			isAvailable = true;
		}
		else {
			// Without omitAvailability both keys are required, and a missing one makes the
			// constructor throw JSONException.
			hasConflictingTimeOff = shiftOfferResponse.getBoolean("HasConflictingTimeOff");
			isAvailable = shiftOfferResponse.getBoolean("IsAvailable");
		}
	}

	public ShiftOfferResponse(final Cursor cursor, final ShiftOfferResponseColumns columns, final String shiftOfferId) {
		super(cursor, columns, shiftOfferId);

		scheduledMinutes = cursor.getInt(columns.scheduledMinutesIndex);
		employeeLevelOrder = cursor.getInt(columns.employeeLevelOrderIndex);
		employeeLevelName = cursor.getString(columns.employeeLevelNameIndex);

		// The overtime_limit and aca_limit columns hold the raw thresholds, so the limits are
		// rebuilt here with the same rule for 0.
		overtimeThresholdMinutes = cursor.getInt(columns.overtimeLimitIndex);
		acaThresholdMinutes = cursor.getInt(columns.acaLimitIndex);

		overtimeLimit = (overtimeThresholdMinutes == 0) ? Integer.MAX_VALUE : overtimeThresholdMinutes;
		acaLimit = (acaThresholdMinutes == 0) ? Integer.MAX_VALUE : acaThresholdMinutes;

		// Availability is not stored in the table, so cached responses always read as available
		// with no conflicting time off.
		hasConflictingTimeOff = false;
		isAvailable = true;
	}

	@Override
	public boolean equals(Object o) {
		if ( !(o instanceof ShiftOfferResponse)) {
			return false;
		}

		final ShiftOfferResponse object = (ShiftOfferResponse)o;

		// Equality compares the limits rather than the raw thresholds and ignores
		// scheduledMinutes. hashCode uses the same fields, so equal objects hash alike.
		return super.equals(object) &&
				employeeLevelOrder == object.employeeLevelOrder &&
				((employeeLevelName != null) ? employeeLevelName.equals(object.employeeLevelName) : (object.employeeLevelName == null)) &&
				overtimeLimit == object.overtimeLimit &&
				acaLimit == object.acaLimit &&
				hasConflictingTimeOff == object.hasConflictingTimeOff &&
				isAvailable == object.isAvailable;
	}

	@Override
	public int hashCode() {
		int result = 31 * super.hashCode() + employeeLevelOrder;
		result = 31 * result + ((employeeLevelName != null) ? employeeLevelName.hashCode() : 0);
		result = 31 * result + overtimeLimit;
		result = 31 * result + acaLimit;
		result = 31 * result + (hasConflictingTimeOff ? 1 : 0);
		return 31 * result + (isAvailable ? 1 : 0);
	}

	public String getEmployeeLevelName() {
		return employeeLevelName;
	}

	public int getScheduledMinutes() {
		return scheduledMinutes;
	}
}
