/*
 * Fetches a requisition from the URL built with the applicant and candidate author types, and
 * parses the one JSON response twice. The applicant summary state is returned as the payload,
 * while the full requisition details are kept in the details field.
 */
package com.calrirel.android.recruiter.requisitions;

import org.json.JSONException;
import org.json.JSONObject;

import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.datamodel.comments.AuthorType;
import com.calrirel.android.http.request.ObjectRequest;
import com.calrirel.android.recruiter.applicant.RequisitionApplicantsState;

public class RequisitionDetailRequest extends ObjectRequest<RequisitionApplicantsState> {

    /**
     * Set only inside parseResult, so it stays null until a response has been parsed.
     */
    public RequisitionDetails details;

    public RequisitionDetailRequest(String id) {
        super(ApiUrls.getRequisitionUrl(id, AuthorType.Applicant, AuthorType.Candidate));
    }

    @Override
    protected RequisitionApplicantsState parseResult(JSONObject object) throws JSONException {

        // load applicant summary information
        RequisitionApplicantsState state = new RequisitionApplicantsState(object);

        // load full requisition details
        details = new RequisitionDetails(object);

        return state;
    }
}
