/*
 * Requests the list at ApiUrls.getEmpCourseListUrl and parses each JSON item of the response into
 * a Course.
 */
package com.calrirel.android.course;

import org.json.JSONException;
import org.json.JSONObject;

import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.http.request.ListRequest;

public class EmpCourseLoader extends ListRequest<Course> {

	public EmpCourseLoader() {
		super(ApiUrls.getEmpCourseListUrl());
	}	

	@Override
	public Course parseItem(JSONObject json) throws JSONException {
		return new Course (json);
	}

}
