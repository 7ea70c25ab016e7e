/*
 * Declares the job child table: title, fit score, and a foreign key from the parent column to
 * mgr_job_application, with the parent column added as primary key. bindValues binds the parent
 * link first, then the job's own fields.
 */
package com.calrirel.android.datamodel2.managerjobapplications;

import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel.columns.ChildTable;
import com.calrirel.android.datamodel.columns.ForeignKeyColumn;
import com.calrirel.android.datamodel.columns.LongColumn;
import com.calrirel.android.datamodel.columns.PrefixedTextColumn;

public class ManagerJobApplicationJobBinder extends ChildTable<ManagerJobApplicationJob>
{
	public static final PrefixedTextColumn JOB_TITLE = new PrefixedTextColumn("job_title");
	public static final LongColumn JOB_FIT_SCORE = new LongColumn("job_fit_score");

	public ManagerJobApplicationJobBinder(String sql)
	{
		super(sql);
		addColumns(JOB_TITLE, JOB_FIT_SCORE, new ForeignKeyColumn(parentColumn, "mgr_job_application"));
		addPrimaryKey(parentColumn);
	}

	@Override
	public int bindValues(SQLiteStatement stmt, ManagerJobApplicationJob value)
	{
		// The parent-linked base binds first and returns the next free index.
		int resultCol = super.bindValuesWithParent(stmt, value);
		stmt.bindString(resultCol++, value.title);
		// The fit score binds itself and returns the index after its own slots.
		resultCol = value.jobFitScore.bindTo(stmt, resultCol);
		return resultCol;
	}
}
