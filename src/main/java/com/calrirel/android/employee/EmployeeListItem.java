/*
 * Builds one employee-list row from the current row of a database cursor: the employee id, first
 * and last name, a flag, and the section heading to show above the row. The sort order decides the
 * heading. Job sorts use the full job title, first-name sort uses the first name's initial, and
 * any other sort uses the last name's initial. Every field is final and set only in the
 * constructor.
 */
package com.calrirel.android.employee;

import android.annotation.SuppressLint;
import android.database.Cursor;

import com.calrirel.android.contact.ContactTable;
import com.calrirel.android.datamodel2.common.Entity;

public class EmployeeListItem extends Entity {

	// ==========================================================
	// Members
	// ==========================================================

	private final String firstName;
	private final String lastName;
	private final String displayInitial;
	private final boolean active;

	// ==========================================================
	// Constructors
	// ==========================================================

	@SuppressLint("DefaultLocale")
	public EmployeeListItem(Cursor cursor, EmployeeListLoader.SortOrder sort) {
		// The query behind the cursor must alias the employee id as EMPLOYEE_ID, and the cursor
		// must already sit on a row.
		super(cursor.getString(cursor.getColumnIndex("EMPLOYEE_ID")));
		this.firstName = cursor.getString(cursor.getColumnIndex(ContactTable.firstNameColumn.name));
		this.lastName = cursor.getString(cursor.getColumnIndex(ContactTable.lastNameColumn.name));
		// The flag is true whenever the contact table's photo column holds any nonzero integer.
		this.active = cursor.getInt(cursor.getColumnIndex(ContactTable.hasPhotoColumn.name)) != 0;

		// When sorting by job, the job title is the section heading.
		if (sort == EmployeeListLoader.SortOrder.BY_JOB_FIRST_LAST || sort == EmployeeListLoader.SortOrder.BY_JOB_LAST_FIRST) {
			// The heading is the whole title string, not an initial, so rows group by job.
			this.displayInitial = cursor.getString(cursor.getColumnIndex(EmployeeJobTable.titleColumn.name));	
		} else {
			// Get the initial of whatever we're sorting by
			String initialSource;
			if (sort == EmployeeListLoader.SortOrder.BY_FIRST_LAST) {
				initialSource = this.firstName;
			} else {
				initialSource = this.lastName;
			}
			// Uppercases the first character with the default locale, so last name "smith" gives
			// "S". An empty name throws StringIndexOutOfBoundsException, and a null name throws
			// NullPointerException.
			this.displayInitial = initialSource.substring(0, 1).toUpperCase();
		}
	}

	// ==========================================================
	// Public Methods
	// ==========================================================

	public void setPosition(int position) {
		
	}

	// ==========================================================
	// Accessors
	// ==========================================================
	
	public String getDisplayInitial() {
		return displayInitial;
	}
	
	public String getFirstName() {
		return firstName;
	}
	
	public String getLastName() {
		return lastName;
	}
	
	public boolean isActive() {
		return active;
	}
}
