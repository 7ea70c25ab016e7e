/*
 * Looks up, once per cursor, where each ShiftOfferTable column sits, so the ShiftOffer cursor
 * constructor reads rows by index instead of by name. Each field pairs with one column constant. A
 * column the query did not select gets -1 from Cursor.getColumnIndex.
 */
package com.calrirel.android.shiftoffer;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.CursorColumns;

public class ShiftOfferCursorColumns extends CursorColumns {
	public final int personIdIndex;
	public final int firstNameIndex;
	public final int lastNameIndex;
	public final int hasPhotoIndex;
	public final int startDateTimeIndex;
	public final int startDateLocalIndex;
	public final int endDateTimeIndex;
	public final int submittedDateTimeIndex;
	public final int submittedDayLocalIndex;
	public final int businessUnitNameIndex;
	public final int businessUnitIdIndex;
	public final int statusIndex;
	public final int noteIndex;
	public final int managerNameIndex;
	public final int managerResponseDateIndex;
	public final int managerNoteIndex;
	
	public ShiftOfferCursorColumns(Cursor c) {
		super(c);
		personIdIndex = c.getColumnIndex(ShiftOfferTable.PERSON_ID.name);
		firstNameIndex = c.getColumnIndex(ShiftOfferTable.FIRST_NAME.name);
		lastNameIndex = c.getColumnIndex(ShiftOfferTable.LAST_NAME.name);
		hasPhotoIndex = c.getColumnIndex(ShiftOfferTable.HAS_PHOTO.name);
		startDateTimeIndex = c.getColumnIndex(ShiftOfferTable.START_DATE_TIME.name);
		startDateLocalIndex = c.getColumnIndex(ShiftOfferTable.START_DATE_LOCAL.name);
		endDateTimeIndex = c.getColumnIndex(ShiftOfferTable.END_DATE_TIME.name);
		submittedDateTimeIndex = c.getColumnIndex(ShiftOfferTable.SUBMITTED_DATE_TIME.name);
		submittedDayLocalIndex = c.getColumnIndex(ShiftOfferTable.SUBMITTED_DAY_LOCAL.name);
		businessUnitNameIndex = c.getColumnIndex(ShiftOfferTable.BUSINESS_UNIT_NAME.name);
		businessUnitIdIndex = c.getColumnIndex(ShiftOfferTable.BUSINESS_UNIT_ID.name);
		statusIndex = c.getColumnIndex(ShiftOfferTable.STATUS.name);
		// The model's note field maps to the EMPLOYEE_NOTE column, and its manager response note
		// to MANAGER_NOTE.
		noteIndex = c.getColumnIndex(ShiftOfferTable.EMPLOYEE_NOTE.name);
		managerNameIndex = c.getColumnIndex(ShiftOfferTable.MANAGER_NAME.name);
		// MANAGER_RESPONSE_DATE is written with bindNullableTimestamp, so the value at this index
		// may be null.
		managerResponseDateIndex = c.getColumnIndex(ShiftOfferTable.MANAGER_RESPONSE_DATE.name);
		managerNoteIndex = c.getColumnIndex(ShiftOfferTable.MANAGER_NOTE.name);
	}
}
