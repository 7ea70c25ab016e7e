package com.calrirel.android.coursemanagement;

import com.calrirel.android.datamodel2.common.Entity;

import java.util.List;

public class MgrAssignmentGroup extends Entity {
	public final String title;

	public final String subtitle;

	public final List<CompletedCourseEntry> items;

	/**
	 * The first argument becomes the entity id. title holds the firstName argument and subtitle
	 * holds the lastName.
	 */
	public MgrAssignmentGroup(String id, String firstName,
			String lastName, List<CompletedCourseEntry> items) {
		super(id);
		this.title = firstName;
		this.subtitle = lastName;
		this.items = items;
	}
}
