/*
 * Defines the SQLite table for applicant records: twelve data columns plus a foreign key from the
 * parent column to the recruiter_requisition_applicants_state table. bindValues fills a prepared
 * statement from an ApplicantRecord after the base class binds the parent. It is the write side of
 * the cursor reads done in ApplicantColumns and ApplicantRecord.
 */
package com.calrirel.android.recruiter.applicant;

import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel.columns.ChildTable;
import com.calrirel.android.datamodel.columns.ForeignKeyColumn;
import com.calrirel.android.datamodel.columns.LongColumn;
import com.calrirel.android.datamodel.columns.PrefixedTextColumn;
import com.calrirel.android.datamodel.columns.TextColumn;
import com.calrirel.android.logging.DateHelper;

public class ApplicantTable extends ChildTable<ApplicantRecord>
{
	public static final PrefixedTextColumn personIdColumn = new PrefixedTextColumn("person_id");
	public static final PrefixedTextColumn firstNameColumn= new PrefixedTextColumn("first_name");
	public static final PrefixedTextColumn lastNameColumn = new PrefixedTextColumn("last_name");
	public static final PrefixedTextColumn homePhoneColumn = new PrefixedTextColumn("home_phone");
	public static final PrefixedTextColumn mobilePhoneColumn = new PrefixedTextColumn("mobile_phone");
	public static final PrefixedTextColumn emailColumn = new PrefixedTextColumn("email");
	public static final LongColumn statusColumn = new LongColumn("status");
	public static final PrefixedTextColumn jobApplicationIdColumn = new PrefixedTextColumn("job_application_id");
	public static final PrefixedTextColumn resumeIdColumn = new PrefixedTextColumn("resume_id");
	public static final PrefixedTextColumn resumeFileNameColumn = new PrefixedTextColumn("resume_filename");
	public static final TextColumn submittedDateTimeColumn = new TextColumn("submitted_date_time");
	public static final TextColumn lastUpdateTimeColumn = new TextColumn("last_update_time");
	
	public ApplicantTable(String tableName)
	{
		super(tableName);
		addColumns(personIdColumn, firstNameColumn, lastNameColumn, homePhoneColumn, 
				mobilePhoneColumn, emailColumn, statusColumn, jobApplicationIdColumn,
				resumeIdColumn, resumeFileNameColumn,
				submittedDateTimeColumn, lastUpdateTimeColumn,
				new ForeignKeyColumn(parentColumn, "recruiter_requisition_applicants_state"));
	}
	
	@Override
	public int bindValues(SQLiteStatement statement, ApplicantRecord obj)
	{
		// bindValuesWithParent returns the next free parameter index. Each bind below uses that
		// index and then advances it by one, so the binds follow the order of the columns listed
		// in the constructor. The index after the last bind is returned.
		int return_result = super.bindValuesWithParent(statement, obj);

		statement.bindString(return_result++, obj.personId);
		statement.bindString(return_result++, obj.firstName);
		statement.bindString(return_result++, obj.lastName);
		// Phone, email and resume fields may be null, so they go through bindNullableString; the
		// others use bindString, which rejects null.
		bindNullableString(statement, return_result++, obj.homePhone);
		bindNullableString(statement, return_result++, obj.mobilePhone);
		bindNullableString(statement, return_result++, obj.email);
		// Stored as the enum ordinal, which ApplicantRecord turns back into an AuthorType.
		statement.bindLong(return_result++, obj.status.ordinal());
		statement.bindString(return_result++, obj.jobApplicationId);
		bindNullableString(statement, return_result++, obj.resumeId);
		bindNullableString(statement, return_result++, obj.resumeFileName);
		// Dates are written as ISO text and read back with DateHelper.parseSqlDate.
		statement.bindString(return_result++, DateHelper.formatIsoDateTime(obj.submittedAt));
		statement.bindString(return_result++, DateHelper.formatIsoDateTime(obj.updatedAt));
		return return_result;
	}
}
