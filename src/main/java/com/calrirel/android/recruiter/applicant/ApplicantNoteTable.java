/*
 * Note schema: the shared comment columns plus a parent column declared as a foreign key to
 * recruiter_applicant.
 */
package com.calrirel.android.recruiter.applicant;

import com.calrirel.android.datamodel.comments.CommentTableBase;
import com.calrirel.android.datamodel.columns.ChildTable;
import com.calrirel.android.datamodel.columns.ForeignKeyColumn;

public class ApplicantNoteTable extends CommentTableBase<ApplicantNote>
{
    public ApplicantNoteTable(String tableName)
    {
        super(tableName);
        addColumns(new ForeignKeyColumn(ChildTable.parentColumn, "recruiter_applicant"));
    }
}
