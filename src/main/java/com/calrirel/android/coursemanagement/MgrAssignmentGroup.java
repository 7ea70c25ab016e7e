package com.calrirel.android.coursemanagement;

import com.calrirel.android.datamodel2.common.Entity;

import java.util.List;

public class MgrAssignmentGroup extends Entity {
	public final String title;

	public final String subtitle;

	public final List<CompletedCourseEntry> items;

	/**
	 * The first argument becomes the entity id. title holds the date argument and subtitle holds
	 * the name.
	 */
	public MgrAssignmentGroup(String title, String date,
			String name, List<CompletedCourseEntry> items) {
		super(title);
		this.title = date;
		this.subtitle = name;
		this.items = items;
	}
}
