/*
 * Defines the columns of a job-application row and binds a JobApplication's fields into a prepared
 * SQLite statement. The constructor registers sixteen columns with the EntityUpdater base.
 * bindValues lets the base bind its own leading values first, then fills each field at the next
 * index, in the same sequence the constructor passed to addColumns.
 */
package com.calrirel.android.datamodel2.managerjobapplications;

import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel.columns.IntegerColumn;
import com.calrirel.android.datamodel.columns.LongColumn;
import com.calrirel.android.datamodel.columns.PrefixedTextColumn;
import com.calrirel.android.datamodel.columns.TextColumn;
import com.calrirel.android.datamodel2.common.EntityUpdater;
import com.calrirel.android.logging.DateHelper;

public class ManagerJobApplicationAvailabilityBinder extends EntityUpdater<JobApplication>
{
	/**
	 * Column names are also used by ManagerJobApplicationAvailabilityColumns to look up cursor
	 * indices, so a rename here changes both the write side and the read side.
	 */
	public static final PrefixedTextColumn PERSON_ID = new PrefixedTextColumn("person_id");
	public static final PrefixedTextColumn FIRST_NAME = new PrefixedTextColumn("first_name");
	public static final PrefixedTextColumn LAST_NAME = new PrefixedTextColumn("last_name");
	public static final PrefixedTextColumn HOME_PHONE = new PrefixedTextColumn("home_phone");
	public static final PrefixedTextColumn MOBILE_PHONE = new PrefixedTextColumn("mobile_phone");
	public static final PrefixedTextColumn EMAIL = new PrefixedTextColumn("email");
	public static final IntegerColumn IS_ALREADY_HIRED = new IntegerColumn("is_already_hired");
	public static final LongColumn STATUS = new LongColumn("status");
	public static final PrefixedTextColumn RESUME_ID = new PrefixedTextColumn("resume_id");
	public static final PrefixedTextColumn RESUME_FILENAME = new PrefixedTextColumn("resume_filename");
	public static final TextColumn SUBMITTED_DATE_TIME = new TextColumn("submitted_date_time");
	public static final LongColumn ATTITUDE_SCORE = new LongColumn("attitude_score");
	public static final LongColumn TAX_CREDIT_STATUS = new LongColumn("tax_credit_status");
	public static final IntegerColumn HAS_NO_AVAILABILITY_DATA = new IntegerColumn("has_no_availability_data");
	public static final IntegerColumn IS_AVAILABLE_ALL_WEEK = new IntegerColumn("is_available_all_week");
	public static final IntegerColumn IS_VIEWED = new IntegerColumn("is_viewed");

	public ManagerJobApplicationAvailabilityBinder(String sql)
	{
		super(sql);
		addColumns(PERSON_ID, FIRST_NAME, LAST_NAME, HOME_PHONE, MOBILE_PHONE,
				EMAIL, IS_ALREADY_HIRED, STATUS, RESUME_ID, RESUME_FILENAME, SUBMITTED_DATE_TIME, ATTITUDE_SCORE,
				TAX_CREDIT_STATUS, HAS_NO_AVAILABILITY_DATA, IS_AVAILABLE_ALL_WEEK, IS_VIEWED);
	}

	@Override
	public int bindValues(SQLiteStatement stmt, JobApplication value)
	{
		// The base binds its own values first and returns the next free 1-based index; every bind
		// below continues from that position.
		int resultCol = super.bindEntity(stmt, value);
		// SQLiteStatement.bindString throws on null, so personId, firstName and lastName must be
		// non-null; the optional fields below go through bindNullableString instead.
		stmt.bindString(resultCol++, value.personId);
		stmt.bindString(resultCol++, value.firstName);
		stmt.bindString(resultCol++, value.lastName);
		bindNullableString(stmt, resultCol++, value.homePhoneNumber);
		bindNullableString(stmt, resultCol++, value.mobilePhoneNumber);
		bindNullableString(stmt, resultCol++, value.email);
		bindBoolean(stmt, resultCol++, value.hired);
		// Stored as the enum ordinal, for example 0 for the first constant, so reordering the
		// enum's constants changes how existing rows read back.
		stmt.bindLong(resultCol++, value.applicationStatus.ordinal());
		bindNullableString(stmt, resultCol++, value.resumeId);
		bindNullableString(stmt, resultCol++, value.resumeFileName);
		stmt.bindString(resultCol++, DateHelper.formatIsoDateTime(value.submittedDate));
		// The score binds itself and returns the index to continue from, rather than the loop
		// advancing resultCol by one.
		resultCol = value.attitudeScore.bindTo(stmt, resultCol);
		stmt.bindLong(resultCol++, value.taxCreditStatus);
		// The HAS_NO_AVAILABILITY_DATA column is filled from isUnavailable().
		bindBoolean(stmt, resultCol++, value.isUnavailable());
		bindBoolean(stmt, resultCol++, value.availableAllWeek);
		bindBoolean(stmt, resultCol++, value.viewed);

		// The returned value is the next unused index, so a caller can append further binds after
		// these.
		return resultCol;
	}
}
