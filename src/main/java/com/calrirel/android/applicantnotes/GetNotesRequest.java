/*
 * List request for the notes of one job application within a business unit, turning each array
 * element into an ApplicantNote.
 */
package com.calrirel.android.applicantnotes;

import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.http.request.ListRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetNotesRequest extends ListRequest<ApplicantNote> {
    public GetNotesRequest(String businessUnitId, String jobApplicationId) {
        super(ApiUrls.getApplicantNoteForUnitUrl(businessUnitId, jobApplicationId));
    }

    @Override
    public ApplicantNote parseItem(JSONObject json) throws JSONException {
        return new ApplicantNote(json);
    }
}
