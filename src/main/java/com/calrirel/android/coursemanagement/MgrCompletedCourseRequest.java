/*
 * A list request for the completed-course URL that ApiUrls builds from the course id and usn. Each
 * JSON object becomes an MgrCompletedCourse, which also parses its CourseAssignments array.
 */
package com.calrirel.android.coursemanagement;

import org.json.JSONException;
import org.json.JSONObject;

import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.http.request.ListRequest;

public class MgrCompletedCourseRequest extends
		ListRequest<MgrCompletedCourse> {
	public MgrCompletedCourseRequest(String courseId, String usn) {
		super(ApiUrls.getCourseCompletedListUrl(courseId, usn));
	}

	@Override
	public MgrCompletedCourse parseItem(JSONObject json) throws JSONException {
		return new MgrCompletedCourse(json);
	}
}
