/*
 * Fetches the contact list for one user id and parses each JSON item into an Employee.
 */
package com.calrirel.android.model.status;

import org.json.JSONException;
import org.json.JSONObject;

import com.calrirel.android.api.ApiUrls;
import com.calrirel.android.employee.Employee;
import com.calrirel.android.http.request.ListRequest;

public class UserRequest extends ListRequest<Employee> {
	private final String userId;

	public UserRequest(String userId) {
		super(ApiUrls.getContactsUrl(userId));
		// Kept so parseItem can pass the same user id to every Employee it builds.
		this.userId = userId;
	}

	@Override
	public Employee parseItem(JSONObject jo) throws JSONException {
		return new Employee(jo, userId);
	}
}
