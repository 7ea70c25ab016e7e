/*
 * Schema of the work history state table: the job application columns plus a foreign key from the
 * parent column to mgr_job_application.
 */
package com.calrirel.android.workhistory;

import com.calrirel.android.datamodel.columns.ChildTable;
import com.calrirel.android.datamodel.columns.ForeignKeyColumn;
import com.calrirel.android.jobapplication.JobApplicationTable;

public class WorkHistoryStateTable extends JobApplicationTable<WorkHistoryState> {

  public WorkHistoryStateTable(final String name) {
    super(name);
    this.addColumns(new ForeignKeyColumn(ChildTable.parentColumn,
        "mgr_job_application"));
  }

}
