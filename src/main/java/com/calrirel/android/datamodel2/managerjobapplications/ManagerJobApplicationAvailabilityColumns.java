/*
 * Resolves, once per cursor, the column index of each job-application column, looking each one up
 * by the name on the matching binder constant. Row readers can then fetch values by index instead
 * of by name.
 */
package com.calrirel.android.datamodel2.managerjobapplications;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.ColumnMap;

public class ManagerJobApplicationAvailabilityColumns extends ColumnMap
{
	public final int personIdColumn;
	public final int firstNameColumn;
	public final int lastNameColumn;
	public final int homePhoneColumn;
	public final int mobilePhoneColumn;
	public final int emailColumn;
	public final int isAlreadyHiredColumn;
	public final int statusColumn;
	public final int resumeIdColumn;
	public final int resumeFilenameColumn;
	public final int submittedDateTimeColumn;
	public final int attitudeScoreColumn;
	public final int taxCreditStatusColumn;
	public final int isAvailableAllWeekColumn;
	public final int isViewedColumn;

	/**
	 * The ColumnMap base is given the cursor first, then each field is filled by name lookup.
	 */
	public ManagerJobApplicationAvailabilityColumns(Cursor cursor)
	{
		super(cursor);
		// Cursor.getColumnIndex returns -1 when the query's projection lacks the column; reading a
		// value at -1 fails, so the query must select every column read here.
		personIdColumn = cursor.getColumnIndex(ManagerJobApplicationAvailabilityBinder.PERSON_ID.name);
		firstNameColumn = cursor.getColumnIndex(ManagerJobApplicationAvailabilityBinder.FIRST_NAME.name);
		lastNameColumn = cursor.getColumnIndex(ManagerJobApplicationAvailabilityBinder.LAST_NAME.name);
		homePhoneColumn = cursor.getColumnIndex(ManagerJobApplicationAvailabilityBinder.HOME_PHONE.name);
		mobilePhoneColumn = cursor.getColumnIndex(ManagerJobApplicationAvailabilityBinder.MOBILE_PHONE.name);
		emailColumn = cursor.getColumnIndex(ManagerJobApplicationAvailabilityBinder.EMAIL.name);
		isAlreadyHiredColumn = cursor.getColumnIndex(ManagerJobApplicationAvailabilityBinder.IS_ALREADY_HIRED.name);
		statusColumn = cursor.getColumnIndex(ManagerJobApplicationAvailabilityBinder.STATUS.name);
		resumeIdColumn = cursor.getColumnIndex(ManagerJobApplicationAvailabilityBinder.RESUME_ID.name);
		resumeFilenameColumn = cursor.getColumnIndex(ManagerJobApplicationAvailabilityBinder.RESUME_FILENAME.name);
		submittedDateTimeColumn = cursor.getColumnIndex(ManagerJobApplicationAvailabilityBinder.SUBMITTED_DATE_TIME.name);
		attitudeScoreColumn = cursor.getColumnIndex(ManagerJobApplicationAvailabilityBinder.ATTITUDE_SCORE.name);
		taxCreditStatusColumn = cursor.getColumnIndex(ManagerJobApplicationAvailabilityBinder.TAX_CREDIT_STATUS.name);
		isAvailableAllWeekColumn = cursor.getColumnIndex(ManagerJobApplicationAvailabilityBinder.IS_AVAILABLE_ALL_WEEK.name);
		isViewedColumn = cursor.getColumnIndex(ManagerJobApplicationAvailabilityBinder.IS_VIEWED.name);
	}
}
