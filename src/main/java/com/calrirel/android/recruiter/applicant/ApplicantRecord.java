/*
 * One applicant of a requisition together with its notes, built either from a server JSON object
 * or from a database row. The JSON constructor parses the Notes array into ApplicantNote objects,
 * and writeChildRows stores those notes after the base rows. The cursor constructor reads fields
 * by the indices in ApplicantColumns and loads the notes back from their repository.
 */
package com.calrirel.android.recruiter.applicant;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.calrirel.android.datamodel.comments.AuthorType;
import com.calrirel.android.datamodel.comments.CommentTableBase;
import com.calrirel.android.datamodel2.common.KeyedModel;
import com.calrirel.android.logging.DateHelper;
import com.calrirel.android.logging.JsonFields;

public class ApplicantRecord extends KeyedModel
{
	public final String firstName;
	public final String lastName;
	public final String homePhone;
	public final String mobilePhone;
	public final String email;
	public final Date submittedAt;
	public final AuthorType status;
	public final String jobApplicationId;
	public final String personId;
	public final String resumeId;
	public final String resumeFileName;
	public final Date updatedAt;
	public final List<ApplicantNote> notes;
	public ApplicantRecord (JSONObject obj, String entityId, Date updatedAt) throws JSONException
	{
		super(obj, entityId);
		// getString throws JSONException when a key is missing, so person id, names, submitted
		// time, status and application id are required, as is the Notes array. The
		// optNonEmptyString fields are the ones ApplicantTable binds as nullable.
		this.personId = obj.getString("PersonId");
		this.firstName = obj.getString("FirstName");
		this.lastName = obj.getString("LastName");
		this.homePhone = JsonFields.optNonEmptyString(obj, "HomePhoneNumber");
		this.mobilePhone = JsonFields.optNonEmptyString(obj, "MobilePhoneNumber");
		this.email = JsonFields.optNonEmptyString(obj, "Email");
		this.submittedAt = DateHelper.parseJsonDateTime(obj.getString("SubmittedDateTime"));
		this.status = AuthorType.parse(obj.getString("Status"));
		this.jobApplicationId = obj.getString("JobApplicationId");
		this.resumeId = JsonFields.optNonEmptyString(obj, "ResumeId");
		this.resumeFileName = JsonFields.optNonEmptyString(obj, "ResumeFileName");
		// The update time comes from the caller, not from the JSON object.
		this.updatedAt = updatedAt;
		this.notes = new ArrayList<ApplicantNote>();
		final JSONArray rawNotes = obj.getJSONArray("Notes");
		for (int index = 0, maxCount = rawNotes.length(); index < maxCount; ++index)
		{
			notes.add(new ApplicantNote(rawNotes.getJSONObject(index)));
		}
	}
	
	@Override
	public void writeChildRows(SQLiteDatabase db)
	{
		// The base rows are written first, then every note is upserted.
		super.writeChildRows(db);
		ApplicantNoteRepository.instance.upsertAll(db, notes);
	}

	public ApplicantRecord(SQLiteDatabase db, Cursor cursor, ApplicantColumns columns)
	{
		super(cursor, columns);
		
		this.personId = cursor.getString(columns.personIdIndex);
		this.firstName = cursor.getString(columns.firstNameIndex);
		this.lastName = cursor.getString(columns.lastNameIndex);
		this.homePhone = cursor.getString(columns.homePhoneIndex);
		this.mobilePhone = cursor.getString(columns.mobilePhoneIndex);
		this.email = cursor.getString(columns.emailIndex);
		this.submittedAt = DateHelper.parseSqlDate(cursor.getString(columns.submittedAtIndex));
		// The status column holds the enum ordinal written by ApplicantTable, so reordering
		// AuthorType would misread rows already stored.
		this.status = AuthorType.values()[cursor.getInt(columns.statusIndex)];
		this.jobApplicationId = cursor.getString(columns.jobApplicationIdIndex);
		this.resumeId = cursor.getString(columns.resumeIdIndex);
		this.resumeFileName = cursor.getString(columns.resumeFileNameIndex);
		this.updatedAt = DateHelper.parseSqlDate(cursor.getString(columns.updatedAtIndex));
		// Notes are matched by this record's entityId and come back in descending created-time
		// order.
		this.notes = ApplicantNoteRepository.instance.findNotes(db,
						CommentTableBase.createdDateTimeColumn.name + " DESC",
						entityId);
	}
}
