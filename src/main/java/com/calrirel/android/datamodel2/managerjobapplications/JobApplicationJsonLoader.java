/*
 * List request for job applications at the URL built from a selector. Each JSON item in the
 * response becomes a JobApplication through its JSON constructor.
 */
package com.calrirel.android.datamodel2.managerjobapplications;

import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.http.request.ListRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class JobApplicationJsonLoader extends ListRequest<JobApplication> {
    public JobApplicationJsonLoader(final String selector) {
        super(ApiUrls.getJobApplicationsUrl(selector));
    }

    @Override
    public JobApplication parseItem(final JSONObject jsonObject) throws JSONException {
        return new JobApplication(jsonObject);
    }
}
