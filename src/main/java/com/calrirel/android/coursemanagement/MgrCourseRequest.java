/*
 * A list request for the course-list URL that ApiUrls builds from the given key. Each JSON object
 * becomes an MgrCourse, including its assignments.
 */
package com.calrirel.android.coursemanagement;

import org.json.JSONException;
import org.json.JSONObject;

import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.http.request.ListRequest;

public class MgrCourseRequest extends ListRequest<MgrCourse> {
	public MgrCourseRequest(String urlKey) {
		super(ApiUrls.getCourseListUrl(urlKey));
	}

	@Override
	public MgrCourse parseItem(JSONObject json) throws JSONException {
		return new MgrCourse(json);
	}
}
