/*
 * Singleton data access object for the employee_job table, used by Employee.writeChildRows to
 * upsert job positions through the shared EmployeeJobTable definition. It only writes: building a
 * cursor cache throws UnsupportedOperationException.
 */
package com.calrirel.android.employee;

import android.database.Cursor;

import com.calrirel.android.datamodel.columns.EntityTable;
import com.calrirel.android.datamodel2.common.CompositeTable;
import com.calrirel.android.datamodel2.common.CursorColumns;

public final class EmployeeJobDao extends CompositeTable<JobPosition, CursorColumns> {

	public static final EmployeeJobDao instance = new EmployeeJobDao();
	public static final EmployeeJobTable table = new EmployeeJobTable("employee_job");

	private EmployeeJobDao() {
		super("employee_job");
	}

	@Override
	public EntityTable<JobPosition> getRepository() {
		return table;
	}

	@Override
	protected CursorColumns createCache(Cursor cursor) {
		throw new UnsupportedOperationException();
	}
}
