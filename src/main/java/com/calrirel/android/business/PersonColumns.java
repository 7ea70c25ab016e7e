/*
 * Declares the person table's columns and binds an EmployeeProfile's values into a compiled
 * statement. The constructor registers the columns after those of the IdTable base, and bindValues
 * starts at the index the base returns, so the binding order must match the addColumns order
 * exactly. Profile-wide flags are stored as integer columns, which the EmployeeProfile cursor
 * constructor reads back as non-zero checks.
 */
package com.calrirel.android.business;

import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel.columns.IntegerColumn;
import com.calrirel.android.datamodel.columns.PrefixedTextColumn;

public class PersonColumns extends IdTable<EmployeeProfile> {

	public static final PrefixedTextColumn firstName = new PrefixedTextColumn("first_name");
	public static final PrefixedTextColumn middleInitial = new PrefixedTextColumn("middle_initial");
	public static final PrefixedTextColumn lastName = new PrefixedTextColumn("last_name");
	public static final PrefixedTextColumn address1 = new PrefixedTextColumn("address1");
	public static final PrefixedTextColumn address2 = new PrefixedTextColumn("address2");
	public static final PrefixedTextColumn city = new PrefixedTextColumn("city");
	public static final PrefixedTextColumn stateOrProvince = new PrefixedTextColumn("state_or_province");
	public static final PrefixedTextColumn countryCode = new PrefixedTextColumn("country_code");
	public static final PrefixedTextColumn postalCode = new PrefixedTextColumn("postal_code");
	public static final PrefixedTextColumn email = new PrefixedTextColumn("email");
	public static final PrefixedTextColumn homePhone = new PrefixedTextColumn("home_phone");
	public static final PrefixedTextColumn cellPhone = new PrefixedTextColumn("cell_phone");

	public static final IntegerColumn multiUnit = new IntegerColumn("multi_unit");

	public static final IntegerColumn isHired = new IntegerColumn("is_hired");

	public static final IntegerColumn scheduleEnabled = new IntegerColumn("schedule_enabled");
	public static final IntegerColumn employeeRosterEnabled = new IntegerColumn("employee_roster_enabled");
	public static final IntegerColumn learnEnabled = new IntegerColumn("learn_enabled");
	public static final IntegerColumn hasPhoto = new IntegerColumn("has_photo");
	public static final IntegerColumn hasScheduleSmsEnabled = new IntegerColumn("has_schedule_sms_enabled");
	public static final PrefixedTextColumn emergencyContactId = new PrefixedTextColumn("emergency_contact_id");

	public PersonColumns(String tableName) {
		super(tableName);
		// This order fixes the column positions; adding or moving a column needs the same change
		// in bindValues.
		addColumns(firstName, middleInitial, lastName, address1, address2, city,
				stateOrProvince, countryCode, postalCode, email, homePhone, cellPhone, multiUnit,
				isHired, scheduleEnabled, employeeRosterEnabled, learnEnabled, hasPhoto, hasScheduleSmsEnabled, emergencyContactId);
	}

	@Override
	public int bindValues(final SQLiteStatement compiledStatement, final EmployeeProfile entity) {
		// The base class binds its own values first and returns the next free index.
		int column = super.bindValues(compiledStatement, entity);

		// firstName and lastName go through bindString, which on Android throws for null, so both
		// must be set; the other text fields use bindNullableString.
		compiledStatement.bindString(column++, entity.firstName);
		bindNullableString(compiledStatement, column++, entity.middleInitial);
		compiledStatement.bindString(column++, entity.lastName);
		bindNullableString(compiledStatement, column++, entity.address1);
		bindNullableString(compiledStatement, column++, entity.address2);
		bindNullableString(compiledStatement, column++, entity.city);
		bindNullableString(compiledStatement, column++, entity.stateOrProvince);
		bindNullableString(compiledStatement, column++, entity.countryCode);
		bindNullableString(compiledStatement, column++, entity.postalCode);
		bindNullableString(compiledStatement, column++, entity.email);
		bindNullableString(compiledStatement, column++, entity.homePhone);
		bindNullableString(compiledStatement, column++, entity.cellPhone);
		// hasMultiplePrimary is stored under multi_unit and hasEntries under is_hired.
		bindBoolean(compiledStatement, column++, entity.hasMultiplePrimary);
		bindBoolean(compiledStatement, column++, entity.hasEntries);
		bindBoolean(compiledStatement, column++, entity.anyScheduleEnabled);
		bindBoolean(compiledStatement, column++, entity.anyEmployeeRosterEnabled);
		bindBoolean(compiledStatement, column++, entity.anyLearnEnabled);
		bindBoolean(compiledStatement, column++, entity.hasPhoto);
		bindBoolean(compiledStatement, column++, entity.hasScheduleSmsEnabled);
		// Only the emergency contact's entityId is stored, or NULL when there is no contact.
		if (entity.emergencyContact == null) {
			compiledStatement.bindNull(column++);
		} else {
			compiledStatement.bindString(column++, entity.emergencyContact.entityId);
		}

		// Returns the next unused index, so a subclass can keep binding after these.
		return column;
	}

}
