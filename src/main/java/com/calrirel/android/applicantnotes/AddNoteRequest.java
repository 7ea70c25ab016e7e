/*
 * Parsed request that sends a note for one job application, with its text, public flag and
 * business unit id as fields, and turns the response object into an ApplicantNote.
 */
package com.calrirel.android.applicantnotes;

import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.model.status.ParsedRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class AddNoteRequest extends ParsedRequest<ApplicantNote> {

    public AddNoteRequest(String businessUnitId, String jobApplicationId, String note, boolean isPublic) {
        super(ApiUrls.getApplicantNoteUrl(jobApplicationId));
        putField("Text", note);
        putField("PublicNote", isPublic);
        putField("BusinessUnitId", businessUnitId);
    }

    @Override
    public ApplicantNote parse(JSONObject json) throws JSONException {
        return new ApplicantNote(json);
    }
}
