package com.calrirel.android.recruiter.applicant;

import android.database.Cursor;

import com.calrirel.android.data.comment.CommentColumns;

/**
 * Column indices for reading note rows from a cursor; adds nothing to CommentColumns.
 */
public class ApplicantNoteColumns extends CommentColumns
{
    public ApplicantNoteColumns(Cursor c)
    {
        super(c);
    }
}
