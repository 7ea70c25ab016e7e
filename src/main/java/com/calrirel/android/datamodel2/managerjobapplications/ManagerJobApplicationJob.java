/*
 * A job attached to an application, built either from a JSON object (JobId, Title, JobFitScore) or
 * from a cursor row using precomputed column indices. TITLE_COMPARATOR orders jobs by title,
 * ignoring case.
 */
package com.calrirel.android.datamodel2.managerjobapplications;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.KeyedModel;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class ManagerJobApplicationJob extends KeyedModel
{
	public static final Comparator<ManagerJobApplicationJob> TITLE_COMPARATOR = new Comparator<ManagerJobApplicationJob>()
	{
		@Override
		public int compare(ManagerJobApplicationJob object1, ManagerJobApplicationJob object2)
		{
			// Both titles must be non-null; a null title on object1 throws NullPointerException.
			return object1.title.compareToIgnoreCase(object2.title);
		}
	};

	public final String title;
	public final JobFitScore jobFitScore;

	public ManagerJobApplicationJob(JSONObject json, String crc) throws JSONException
	{
		// JSONObject.getString throws JSONException when the key is absent, so JobId and Title are
		// required.
		super(json.getString("JobId"), crc);
		title = json.getString("Title");
		jobFitScore = new JobFitScore(json, "JobFitScore");
	}

	public ManagerJobApplicationJob(Cursor cursor, ManagerJobApplicationJobColumns columns)
	{
		super(cursor, columns);
		title = cursor.getString(columns.jobTitleColumn);
		jobFitScore = new JobFitScore(cursor, columns.jobFitScoreColumn);
	}
}
