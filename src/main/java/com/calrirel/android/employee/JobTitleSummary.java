/*
 * Reads a job title and a business unit name from the current cursor row, looking up the
 * employee_job columns by name, for listing in an EmployeeSummary.
 */
package com.calrirel.android.employee;

import android.database.Cursor;

public class JobTitleSummary {

	private final String title;
    private final String businessUnitName;

    public JobTitleSummary(Cursor cursor) {
        title = cursor.getString(cursor.getColumnIndex(EmployeeJobTable.titleColumn.name));
        businessUnitName = cursor.getString(cursor.getColumnIndex(EmployeeJobTable.businessUnitNameColumn.name));
    }

    public String getBusinessUnitName() {
        return businessUnitName;
    }

    public String getTitle() {
        return title;
    }
}
