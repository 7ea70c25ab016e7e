/*
 * Caches the cursor indices of the job title and fit-score columns, looked up by the names
 * declared on ManagerJobApplicationJobBinder.
 */
package com.calrirel.android.datamodel2.managerjobapplications;

import android.database.Cursor;

import com.calrirel.android.datamodel2.common.IndexedRecord;

public class ManagerJobApplicationJobColumns extends IndexedRecord
{
	public final int jobTitleColumn;
	public final int jobFitScoreColumn;

	public ManagerJobApplicationJobColumns(Cursor cursor)
	{
		super(cursor);

		// Holds -1 if the query did not select this column.
		jobTitleColumn = cursor.getColumnIndex(ManagerJobApplicationJobBinder.JOB_TITLE.name);
		jobFitScoreColumn = cursor.getColumnIndex(ManagerJobApplicationJobBinder.JOB_FIT_SCORE.name);
	}
}
