/*
 * Fetches an applicant's work history list from the server and turns each JSON item into a
 * WorkHistoryItem tagged with the applicant id the request was built for.
 */
package com.calrirel.android.workhistory;

import org.json.JSONException;
import org.json.JSONObject;

import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.http.request.ListRequest;

public class WorkHistoryRequest extends ListRequest<WorkHistoryItem> {

  private final String applicantId;

  public WorkHistoryRequest(final String hostUrl, final String applicantId) {
    super(ApiUrls.getApplicantWorkExperienceUrl(hostUrl, applicantId));
    this.applicantId = applicantId;
  }

  @Override
  public WorkHistoryItem parseItem(final JSONObject item) throws JSONException {
    return new WorkHistoryItem(item, applicantId);
  }

}
