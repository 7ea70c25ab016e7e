/*
 * Comment row for an applicant, built either from JSON or from a cursor row. From JSON, the
 * ApplicantId field is handed to Comment, and getString throws if that field is missing.
 */
package com.calrirel.android.recruiter.applicant;

import android.database.Cursor;

import com.calrirel.android.datamodel.comments.Comment;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicantNote extends Comment
{
    public ApplicantNote(JSONObject json) throws JSONException
    {
        super(json, json.getString("ApplicantId"));
    }

    public ApplicantNote(Cursor c, ApplicantNoteColumns column)
    {
        super(c, column);
    }
}
