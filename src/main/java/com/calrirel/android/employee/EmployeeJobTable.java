/*
 * Defines the employee_job columns, each row being one job of an employee within a business unit,
 * and binds a JobPosition into an insert statement. The column order given to addColumns must
 * match the bind order in bindValues, which follows the id columns bound by IdTable.
 */
package com.calrirel.android.employee;

import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel.columns.ForeignKeyColumn;
import com.calrirel.android.datamodel.columns.IdTable;
import com.calrirel.android.datamodel.columns.PrefixedTextColumn;

public class EmployeeJobTable extends IdTable<JobPosition> {

	public static final PrefixedTextColumn employeeIdColumn = new PrefixedTextColumn("employee_id");
	public static final PrefixedTextColumn titleColumn = new PrefixedTextColumn("title");
	public static final PrefixedTextColumn businessUnitIdColumn = new PrefixedTextColumn("business_unit_id");
	public static final PrefixedTextColumn businessUnitNameColumn = new PrefixedTextColumn("business_unit_name");
	public static final PrefixedTextColumn departmentNameColumn = new PrefixedTextColumn("department_name");
	public static final PrefixedTextColumn departmentCodeColumn = new PrefixedTextColumn("department_code");

	static {
		// Runs once when the class loads, before any table instance registers the column.
		employeeIdColumn.setNotNull();
	}

	public EmployeeJobTable(String tableName) {
		super(tableName);
		// The foreign key ties employee_id to the employee table.
		addColumns(employeeIdColumn, titleColumn, businessUnitIdColumn, businessUnitNameColumn, departmentNameColumn, departmentCodeColumn,
				new ForeignKeyColumn(employeeIdColumn, "employee"));
	}

	@Override
	public int bindValues(SQLiteStatement statement, JobPosition t) {
		int columnIndex = super.bindValues(statement, t);
		// SQLiteStatement.bindString rejects null, so every JobPosition field bound here must be
		// non-null; JobPosition defaults the department fields to empty strings.
		statement.bindString(columnIndex++, t.employeeId);
		statement.bindString(columnIndex++, t.title);
		statement.bindString(columnIndex++, t.businessUnitId);
		statement.bindString(columnIndex++, t.businessUnitName);
		statement.bindString(columnIndex++, t.departmentName);
		statement.bindString(columnIndex++, t.departmentCode);
		// Returns the next free index, continuing the count returned by the superclass.
		return columnIndex;
	}
}
