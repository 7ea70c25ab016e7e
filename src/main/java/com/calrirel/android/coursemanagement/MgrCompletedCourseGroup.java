package com.calrirel.android.coursemanagement;

import com.calrirel.android.datamodel2.common.Entity;

import java.util.List;

/**
 * name becomes the entity id. title shows externalUserName, and subtitle shows the date.
 */
public class MgrCompletedCourseGroup extends Entity {
	public final String title;

	public final String subtitle;

	public final List<CourseAssignmentRow> items;

	public MgrCompletedCourseGroup(String name, String externalUserName,
			String date, List<CourseAssignmentRow> items) {
		super(name);
		this.title = externalUserName;
		this.subtitle = date;
		this.items = items;
	}
}
