/*
 * Wires the courses drawer panel's display and sort widgets to the panel's listener after the
 * superclass inflation. A display change forwards its SectionDisplayOption through
 * setDisplayOption, and a sort change, which carries no value, calls reset(). Each callback tests
 * listener for null when the change fires, so nothing is sent while none is attached.
 */
package com.calrirel.android.ui.widgets.drawer;

import android.content.Context;
import android.util.AttributeSet;

import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.widgets.drawer.section.ManagerCoursesDisplayOptionsLayout;
import com.calrirel.android.ui.widgets.drawer.section.ManagerCoursesSortOptionsLayout;

public class ManagerCoursesOptionsView extends OptionsPanel  {
	
	public ManagerCoursesOptionsView(Context context,AttributeSet attrs) {
		super(context, attrs);
        this.layoutId = R.layout.options_mgr_courses;
	}
	
	@Override
	public void inflateLayout() {
		super.inflateLayout();
		
		final ManagerCoursesDisplayOptionsLayout displayLayout = (ManagerCoursesDisplayOptionsLayout) findViewById(R.id.options_display_widget);
		displayLayout.setOnOptionsChangedListener(new ManagerCoursesDisplayOptionsLayout.DisplayOptionsListener() {
					
					@Override
					public void onOptionsChanged(SectionController.SectionDisplayOption newDisplayOption) {
						if (listener != null) {
							listener.setDisplayOption(newDisplayOption);	
						}
						
					}
				});
		final ManagerCoursesSortOptionsLayout sortLayout = (ManagerCoursesSortOptionsLayout) findViewById(R.id.options_sort_widget);
		// Unlike the display callback above, this one has no option argument, so reset() is the
		// whole message.
		sortLayout.setOnOptionsChangedListener(new ManagerCoursesSortOptionsLayout.CoursesSortOptionsListener() {
					
					@Override
					public void onOptionsChanged() {
						if(listener != null) {
							listener.reset();
						}
					}
				});
	}
}
