/*
 * Builds the employee learning options drawer for courses. After the base setup it inflates the
 * learn layout, then binds the display widget to setDisplayOption and the sort widget to reset.
 * Neither callback acts when listener is null.
 */
package com.calrirel.android.options;

import android.content.Context;

import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.RefreshableSectionController;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.widgets.drawer.section.EmployeeCoursesDisplayOptionsLayout;
import com.calrirel.android.ui.widgets.drawer.section.EmployeeCoursesSortOptionsLayout;

public class EmployeeLearnOptionsPanel extends BaseOptionsPanel {

    public EmployeeLearnOptionsPanel(Context context, RefreshableSectionController listener) {
        super(context, listener, true);
    }

    @Override
    protected void setupContent(Class<?> contentClass) {
        super.setupContent(contentClass);

        // Both lookups below rely on this layout holding the display and sort ids; their results
        // are cast and used directly.
        inflater.inflate(R.layout.options_emp_learn, contentContainer);
        
        EmployeeCoursesDisplayOptionsLayout displayOption = (EmployeeCoursesDisplayOptionsLayout) contentContainer.findViewById(R.id.options_display_widget);
        displayOption.setOnOptionsChangedListener(new EmployeeCoursesDisplayOptionsLayout.CoursesDisplayOptionsChangedListener() {			
			@Override
			public void onDisplayOptionChanged(SectionController.SectionDisplayOption o) {
				// The display option from the widget is forwarded unchanged.
				if (listener != null) { listener.setDisplayOption(o); }					
			}
		});
        
        EmployeeCoursesSortOptionsLayout sortOption = (EmployeeCoursesSortOptionsLayout) contentContainer.findViewById(R.id.options_sort_widget);
        sortOption.setOnOptionsChangedListener(new EmployeeCoursesSortOptionsLayout.CoursesSortOptionsChangedListener() {			
			@Override
			public void onSortOptionsChanged() {
				// Sort changes pass no value; only reset is called.
				if (listener != null) { listener.reset(); }					
			}
		});
    }
    
}
