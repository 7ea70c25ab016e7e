/*
 * Holds one job of an employee within a business unit. The job is parsed from a JobPositions
 * entry, while the owner and the unit come from the enclosing Employee parse.
 */
package com.calrirel.android.employee;

import com.calrirel.android.datamodel2.common.Entity;
import com.calrirel.android.logging.JsonFields;

import org.json.JSONException;
import org.json.JSONObject;

public class JobPosition extends Entity {

	public final String employeeId;
	public final String title;
	public final String businessUnitId;
	public final String businessUnitName;
	public String departmentName;
	public String departmentCode;

	public JobPosition(JSONObject jsonData, String employeeId, String businessUnitId, String businessUnitName) throws JSONException {
		super(jsonData);
		this.employeeId = employeeId;
		// The title is required: getString throws JSONException when it is missing.
		title = jsonData.getString("Title");
		this.businessUnitId = businessUnitId;
		this.businessUnitName = businessUnitName;
		// Departments default to empty strings, so binding them never sees null.
		this.departmentName = JsonFields.optStringOrDefault(jsonData, "DepartmentName", "");
		this.departmentCode = JsonFields.optStringOrDefault(jsonData, "DepartmentCode", "");
	}
}
