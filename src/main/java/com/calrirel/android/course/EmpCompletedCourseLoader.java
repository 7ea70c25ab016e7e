/*
 * Requests the list at ApiUrls.getEmpCourseCompletedListUrl for a single course id and parses each
 * JSON item of the response into a CompletedCourse.
 */
package com.calrirel.android.course;

import org.json.JSONException;
import org.json.JSONObject;

import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.http.request.ListRequest;

public class EmpCompletedCourseLoader extends ListRequest<CompletedCourse> {

    public EmpCompletedCourseLoader(String courseId) {
        super(ApiUrls.getEmpCourseCompletedListUrl(courseId));
    }

    @Override
    public CompletedCourse parseItem(JSONObject json) throws JSONException {
        return new CompletedCourse(json);
    }
}
