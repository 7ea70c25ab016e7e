/*
 * Gives the completed-course details drawer panel its layout and, after the superclass inflation,
 * has its sort widget call reset() on the panel's listener whenever the sort changes and a
 * listener is set.
 */
package com.calrirel.android.ui.widgets.drawer;

import android.content.Context;
import android.util.AttributeSet;

import com.calrirel.android.R;
import com.calrirel.android.ui.widgets.drawer.section.ManagerCourseCompletedDetailsSortOptionsLayout;

public class ManagerCourseCompletedDetailsOptionsView extends OptionsPanel  {
	public ManagerCourseCompletedDetailsOptionsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.layoutId = R.layout.options_mgr_course_completed_details;
	}
	@Override
	public void inflateLayout() {
		super.inflateLayout();
		
		final ManagerCourseCompletedDetailsSortOptionsLayout sortLayout = (ManagerCourseCompletedDetailsSortOptionsLayout) findViewById(R.id.options_sort_widget);
		// The null check runs per change, so changes made while no listener is set are lost.
		sortLayout.setOnOptionsChangedListener(new ManagerCourseCompletedDetailsSortOptionsLayout.OptionsChangedListener() {
			@Override
			public void onOptionsChanged() {
				if(listener != null) {
					listener.reset();
				}
			}
		});
	}
}
