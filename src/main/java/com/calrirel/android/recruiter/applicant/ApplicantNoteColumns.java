package com.calrirel.android.recruiter.applicant;

import android.database.Cursor;

import com.calrirel.android.datamodel.comments.CommentCursor;

/**
 * Column indices for reading note rows from a cursor; adds nothing to CommentCursor.
 */
public class ApplicantNoteColumns extends CommentCursor
{
    public ApplicantNoteColumns(Cursor c)
    {
        super(c);
    }
}
