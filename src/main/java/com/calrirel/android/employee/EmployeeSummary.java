/*
 * Builds an employee detail view from one row of a joined cursor. It holds the identity fields,
 * the dates, milestone widgets for display and an optional emergency contact read from the same
 * row. Job title summaries and availability views start empty, and callers fill them afterwards,
 * the job summaries through addJobSummary.
 */
package com.calrirel.android.employee;

import android.database.Cursor;

import com.calrirel.android.appstate.DateUtils;
import com.calrirel.android.calendar.DateFields;
import com.calrirel.android.contact.ContactTable;
import com.calrirel.android.datamodel2.availabilitycommon.AvailabilityDayView;
import com.calrirel.android.datamodel2.common.Entity;
import com.calrirel.android.datamodel2.emergencycontact.EmergencyContact;
import com.calrirel.android.datamodel2.emergencycontact.ManagerEmployeeEmergencyContactColumnIndexes;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.widgets.BirthdayMilestone;
import com.calrirel.android.ui.widgets.HiredMilestone;
import com.calrirel.android.ui.widgets.MilestoneRow;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EmployeeSummary extends Entity {

	private final String employeeId;
	private final String title;
	private final String businessUnitName;
    private final String departmentName;
    private final String businessUnitId;
	public final boolean active;
	public final int birthMonth;
	public final int birthDay;
	public final Date hireDate;
	public final Date businessUnitHireDate;
	private final List<JobTitleSummary> jobSummaries;
	public final List<AvailabilityDayView> availabilityViews;
    private final List<MilestoneRow> widgets;
	public final EmergencyContact emergencyContact;

	/**
	 * Every column is looked up by name, so the cursor must contain the EMPLOYEE_ID alias and all
	 * the named contact and employee columns; Cursor.getColumnIndex returns -1 for a missing name.
	 */
	public EmployeeSummary(Cursor cursor) {
		super(cursor.getString(cursor.getColumnIndex("EMPLOYEE_ID")));
		employeeId = cursor.getString(cursor.getColumnIndex(ContactTable.firstNameColumn.name));
		title = cursor.getString(cursor.getColumnIndex(ContactTable.lastNameColumn.name));
		businessUnitName = cursor.getString(cursor.getColumnIndex(ContactTable.homePhoneColumn.name));
		departmentName = cursor.getString(cursor.getColumnIndex(ContactTable.cellPhoneColumn.name));
        businessUnitId = cursor.getString(cursor.getColumnIndex(ContactTable.emailColumn.name));
		active = (cursor.getInt(cursor.getColumnIndex(ContactTable.hasPhotoColumn.name)) != 0);
		// The stored month-day string is split back into birthMonth and birthDay by the DateFields
		// helpers.
		String birthMonthDay = cursor.getString(cursor.getColumnIndex(EmployeeTable.birthMonthDayColumn.name));
		birthMonth = DateFields.parseDayAt0(birthMonthDay);
		birthDay = DateFields.parseMonthMiddle(birthMonthDay);
		hireDate = DateUtils.parseDateOrDefault(cursor.getString(cursor.getColumnIndex(EmployeeTable.hireDateColumn.name)), null);
		businessUnitHireDate = DateUtils.parseDateOrDefault(cursor.getString(cursor.getColumnIndex(EmployeeTable.businessUnitHireDateColumn.name)), null);
		jobSummaries = new ArrayList<>();
		availabilityViews = new ArrayList<>();
        widgets = new ArrayList<>();
        // Always added first, so the widgets keep the order birthday, optional company hire, unit
        // hire.
        widgets.add(new BirthdayMilestone(birthMonth, birthDay));
        // Null-safe comparison. The company hire milestone is added when exactly one date is null,
        // or when both are set and differ. Two null dates or two equal dates yield only the unit
        // hire milestone.
        if (hireDate == null ? businessUnitHireDate != null : !hireDate.equals(businessUnitHireDate)) {
            widgets.add(new HiredMilestone(UserContextManager.getManagerContext().getJobTitle(), hireDate));
        }
        // The unit hire milestone is always added, even when businessUnitHireDate is null.
        widgets.add(new HiredMilestone(UserContextManager.getManagerContext().getJobCode(), businessUnitHireDate));
		// The emergency contact is read from the same row only when emergency_contact_id is
		// non-null; its column positions are resolved from the cursor first.
		if (cursor.getString(cursor.getColumnIndex(EmployeeTable.emergencyContactIdColumn.name)) != null) {
			ManagerEmployeeEmergencyContactColumnIndexes indexes = new ManagerEmployeeEmergencyContactColumnIndexes(cursor);
			emergencyContact = new EmergencyContact(cursor, indexes);
		} else {
			emergencyContact = null;
		}
	}

	/**
	 * Appends in call order; getJobSummaries returns this same list.
	 */
	public void addJobSummary(JobTitleSummary jobSummary) {
		jobSummaries.add(jobSummary);
	}

    public List<MilestoneRow> getWidgets() {
        return widgets;
    }

    public String getDepartmentName() {
		return departmentName;
	}

    public String getBusinessUnitId() {
        return businessUnitId;
    }

    public String getEmployeeId() {
        return employeeId;
    }

	public String getBusinessUnitName() {
		return businessUnitName;
	}

	public List<JobTitleSummary> getJobSummaries() {
		return jobSummaries;
	}

	public String getTitle() {
		return title;
	}
}
