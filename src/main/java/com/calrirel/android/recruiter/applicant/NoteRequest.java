/*
 * Sends Text and PublicNote fields to the applicant note URL for the given id, and parses the JSON
 * reply into an ApplicantNote.
 */
package com.calrirel.android.recruiter.applicant;

import org.json.JSONException;
import org.json.JSONObject;

import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.model.status.ParsedRequest;

public class NoteRequest extends ParsedRequest<ApplicantNote> {
	public NoteRequest(String entityId, String notes, boolean publicNote) {
		super(ApiUrls.getRecruiterApplicantNoteUrl(entityId));
		putField("Text", notes);
		putField("PublicNote", publicNote);
	}

	@Override
	public ApplicantNote parse(JSONObject object) throws JSONException {
		return new ApplicantNote(object);
	}
}
