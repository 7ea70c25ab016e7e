package com.calrirel.android.coursemanagement;

import com.calrirel.android.datamodel2.common.Entity;

import java.util.List;

/**
 * id becomes the entity id. title shows firstName, and subtitle shows lastName.
 */
public class MgrCompletedCourseGroup extends Entity {
	public final String title;

	public final String subtitle;

	public final List<CourseAssignmentRow> items;

	public MgrCompletedCourseGroup(String id, String firstName,
			String lastName, List<CourseAssignmentRow> items) {
		super(id);
		this.title = firstName;
		this.subtitle = lastName;
		this.items = items;
	}
}
