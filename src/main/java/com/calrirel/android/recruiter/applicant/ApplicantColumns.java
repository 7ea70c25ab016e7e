/*
 * Looks up, once per cursor, the position of each applicant column by its ApplicantTable name. The
 * cursor constructor of ApplicantRecord then reads every field by index without repeating the name
 * lookups.
 */
package com.calrirel.android.recruiter.applicant;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.IndexedRecord;

public class ApplicantColumns extends IndexedRecord
{
	public final int personIdIndex;
	public final int firstNameIndex;
	public final int lastNameIndex;
	public final int homePhoneIndex;
	public final int mobilePhoneIndex;
	public final int emailIndex;
	public final int statusIndex;
	public final int jobApplicationIdIndex;
	public final int resumeIdIndex;
	public final int resumeFileNameIndex;
	public final int submittedAtIndex;
	public final int updatedAtIndex;
	
	protected ApplicantColumns(Cursor cursor)
	{
		super(cursor);
		// getColumnIndex returns -1 for a name that is not in the cursor's projection, so the
		// query must select all of these columns. The submitted and updated indices come from the
		// submitted-date-time and last-update-time columns.
		this.personIdIndex = cursor.getColumnIndex(ApplicantTable.personIdColumn.name);
		this.firstNameIndex = cursor.getColumnIndex(ApplicantTable.firstNameColumn.name);
		this.lastNameIndex = cursor.getColumnIndex(ApplicantTable.lastNameColumn.name);
		this.homePhoneIndex = cursor.getColumnIndex(ApplicantTable.homePhoneColumn.name);
		this.mobilePhoneIndex = cursor.getColumnIndex(ApplicantTable.mobilePhoneColumn.name);
		this.emailIndex = cursor.getColumnIndex(ApplicantTable.emailColumn.name);
		this.statusIndex = cursor.getColumnIndex(ApplicantTable.statusColumn.name);
		this.jobApplicationIdIndex = cursor.getColumnIndex(ApplicantTable.jobApplicationIdColumn.name);
		this.resumeIdIndex = cursor.getColumnIndex(ApplicantTable.resumeIdColumn.name);
		this.resumeFileNameIndex = cursor.getColumnIndex(ApplicantTable.resumeFileNameColumn.name);
		this.submittedAtIndex = cursor.getColumnIndex(ApplicantTable.submittedDateTimeColumn.name);
		this.updatedAtIndex = cursor.getColumnIndex(ApplicantTable.lastUpdateTimeColumn.name);
	}
}
