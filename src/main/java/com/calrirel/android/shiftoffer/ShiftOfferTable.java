/*
 * Defines the shift offer columns on top of those IdTable provides and writes a ShiftOffer's
 * values into a compiled statement. Values are bound by position, so the order of the addColumns
 * call and the order in bindValues must match exactly.
 */
package com.calrirel.android.shiftoffer;

import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel.columns.LongColumn;
import com.calrirel.android.datamodel.columns.PrefixedTextColumn;
import com.calrirel.android.datamodel.columns.TextColumn;

public class ShiftOfferTable extends IdTable<ShiftOffer> {
	public static final PrefixedTextColumn PERSON_ID = new PrefixedTextColumn("person_id");
	public static final PrefixedTextColumn FIRST_NAME = new PrefixedTextColumn("first_name");
	public static final PrefixedTextColumn LAST_NAME = new PrefixedTextColumn("last_name");
	public static final LongColumn HAS_PHOTO = new LongColumn("has_photo");
	public static final TextColumn START_DATE_TIME = new TextColumn("start_date_time");
	public static final PrefixedTextColumn START_DATE_LOCAL = new PrefixedTextColumn("start_date_local");
	public static final TextColumn END_DATE_TIME = new TextColumn("end_date_time");
	public static final TextColumn SUBMITTED_DATE_TIME = new TextColumn("submitted_date_time");
	public static final PrefixedTextColumn SUBMITTED_DAY_LOCAL = new PrefixedTextColumn("submitted_day_local");
	public static final PrefixedTextColumn BUSINESS_UNIT_NAME = new PrefixedTextColumn("business_unit_name");
	public static final PrefixedTextColumn BUSINESS_UNIT_ID = new PrefixedTextColumn("business_unit_id");
	public static final LongColumn STATUS = new LongColumn("status");
	public static final PrefixedTextColumn EMPLOYEE_NOTE = new PrefixedTextColumn("employee_note");
	public static final PrefixedTextColumn MANAGER_NAME = new PrefixedTextColumn("manager_name");
	public static final TextColumn MANAGER_RESPONSE_DATE = new TextColumn("manager_response_date");
	public static final PrefixedTextColumn MANAGER_NOTE = new PrefixedTextColumn("manager_note");

	/**
	 * The sixteen columns are appended in this order, which bindValues follows one for one.
	 */
	public ShiftOfferTable(String tableName) {
		super(tableName);

		addColumns(PERSON_ID,
				FIRST_NAME,
				LAST_NAME,
				HAS_PHOTO,
				START_DATE_TIME,
				START_DATE_LOCAL,
				END_DATE_TIME,
				SUBMITTED_DATE_TIME,
				SUBMITTED_DAY_LOCAL,
				BUSINESS_UNIT_NAME,
				BUSINESS_UNIT_ID,
				STATUS,
				EMPLOYEE_NOTE,
				MANAGER_NAME,
				MANAGER_RESPONSE_DATE,
				MANAGER_NOTE);
	}
	

	@Override
	public int bindValues(SQLiteStatement stmt, ShiftOffer offer) {
		// For example, if super.bindValues returns 2, the person id binds at 2, the sixteen values
		// take 2 to 17, and 18 is returned as the next free index.
		int c = super.bindValues(stmt, offer);
		// bindString rejects null, so every field bound this way must be set; only the last four
		// values go through the nullable binders.
		stmt.bindString(c++, offer.getPersonId());
		stmt.bindString(c++, offer.getFirstName());
		stmt.bindString(c++, offer.getLastName());
		bindBoolean(stmt, c++, offer.isHasPhoto());
		bindTimestamp(stmt, c++, offer.getStartDateTime());
		stmt.bindString(c++, offer.getStartDateLocal());
		bindTimestamp(stmt, c++, offer.getEndDateTime());
		bindTimestamp(stmt, c++, offer.getSubmittedDateTime());
		stmt.bindString(c++, offer.getSubmittedDayLocal());
		stmt.bindString(c++, offer.businessUnitName);
		stmt.bindString(c++, offer.getBusinessUnitId());
		// The enum ordinal is stored, not the server code from getValue, and ShiftOffer reads it
		// back with RequestStatus.values().
		stmt.bindLong(c++, offer.getStatus().ordinal());
		bindNullableString(stmt, c++, offer.getNote());
		bindNullableString(stmt, c++, offer.getManagerName());
		bindNullableTimestamp(stmt, c++, offer.getManagerResponseDateTime());
		bindNullableString(stmt, c++, offer.getManagerResponseNote());
		// Each bind post-increments c, so it already points past the last value bound.
		return c;
	}
}
