/*
 * Defines the employee table as the contact columns plus birth, hire and emergency-contact
 * columns, and binds an Employee into an insert statement. The extra columns are bound right after
 * the contact values, in the same order the constructor adds them, so the two lists must change
 * together. Date and month-day values may be null and go through the nullable bind helpers.
 */
package com.calrirel.android.employee;

import android.database.sqlite.SQLiteStatement;

import com.calrirel.android.datamodel.columns.PrefixedTextColumn;
import com.calrirel.android.datamodel.columns.StringColumn;
import com.calrirel.android.contact.ContactTable;

public class EmployeeTable extends ContactTable<Employee> {

	public static final PrefixedTextColumn birthMonthDayColumn = new PrefixedTextColumn("birth_month_day");
	/**
	 * Holds the company hire date; the month-day column beside it holds the substring cut by
	 * Employee.toMonthDay.
	 */
	public static final StringColumn hireDateColumn = new StringColumn("business_hire_date");
	public static final PrefixedTextColumn hireMonthDayColumn = new PrefixedTextColumn("business_hire_date_month_day");
	public static final StringColumn businessUnitHireDateColumn = new StringColumn("business_unit_hire_date");
	public static final PrefixedTextColumn businessUnitHireMonthDayColumn = new PrefixedTextColumn("business_unit_hire_date_month_day");
	public static final PrefixedTextColumn emergencyContactIdColumn = new PrefixedTextColumn("emergency_contact_id");

	public EmployeeTable(String tableName) {
		super(tableName);
		this.addColumns(birthMonthDayColumn, hireDateColumn, hireMonthDayColumn,
				businessUnitHireDateColumn, businessUnitHireMonthDayColumn, emergencyContactIdColumn);
	}

	@Override
	public int bindValues(SQLiteStatement statement, Employee employee) {
		// bindContactValues returns the first index after the contact columns.
		int columnIndex = super.bindContactValues(statement, employee);
		bindNullableString(statement, columnIndex++, employee.birthMonthDay);
		bindNullableDate(statement, columnIndex++, employee.hireDate);
		bindNullableString(statement, columnIndex++, employee.hireMonthDay);
		bindNullableDate(statement, columnIndex++, employee.businessUnitHireDate);
		bindNullableString(statement, columnIndex++, employee.businessUnitHireMonthDay);
		// Only the emergency contact's id is stored here; the contact itself is written by
		// Employee.writeChildRows.
		if (employee.emergencyContact != null) {
			statement.bindString(columnIndex++, employee.emergencyContact.entityId);
		} else {
			statement.bindNull(columnIndex++);
		}
		return columnIndex;
	}
}
