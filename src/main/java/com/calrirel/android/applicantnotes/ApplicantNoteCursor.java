/*
 * Cursor column wrapper for applicant note rows, adding nothing to CommentCursor.
 */
package com.calrirel.android.applicantnotes;

import android.database.Cursor;

import com.calrirel.android.datamodel.comments.CommentCursor;

public class ApplicantNoteCursor extends CommentCursor {
    public ApplicantNoteCursor(Cursor cursor) {
        super(cursor);
    }
}
