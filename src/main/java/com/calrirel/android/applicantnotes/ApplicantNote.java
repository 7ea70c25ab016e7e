/*
 * Comment built either from server JSON, passing its JobApplicationId as the second argument to
 * Comment, or from a cached database row.
 */
package com.calrirel.android.applicantnotes;

import android.database.Cursor;

import com.calrirel.android.datamodel.comments.Comment;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicantNote extends Comment {

    public ApplicantNote(JSONObject json) throws JSONException {
        super(json, json.getString("JobApplicationId"));
    }

    public ApplicantNote(Cursor cursor, ApplicantNoteCursor columns) {
        super(cursor, columns);
    }
}
