/*
 * Options panel for the employee courses list: it inflates options_emp_learn and wires its display
 * and sort widgets to the section controller. A display choice is passed on as the new
 * SectionDisplayOption, while any sort change only asks the controller to reset.
 */
package com.calrirel.android.ui.widgets.drawer;

import android.content.Context;
import android.util.AttributeSet;

import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.widgets.drawer.section.EmployeeCoursesDisplayOptionsLayout;
import com.calrirel.android.ui.widgets.drawer.section.EmployeeCoursesSortOptionsLayout;

public class OptionsEmpLearn extends OptionsPanel {
    public OptionsEmpLearn(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutId = R.layout.options_emp_learn;
    }

    @Override
    public void inflateLayout() {
        // Must run before the lookups below, which find the widgets only once the layout is
        // inflated.
        super.inflateLayout();

        EmployeeCoursesDisplayOptionsLayout optionsLayout =
                (EmployeeCoursesDisplayOptionsLayout) findViewById(R.id.options_display_widget);
        optionsLayout.setOnOptionsChangedListener(
                new EmployeeCoursesDisplayOptionsLayout.CoursesDisplayOptionsChangedListener() {
                    @Override
                    public void onDisplayOptionChanged(SectionController.SectionDisplayOption option) {
                        // Callbacks are dropped while no SectionController is set, or after
                        // clearListener.
                        if (listener != null)
                            listener.setDisplayOption(option);
                    }
                });

        EmployeeCoursesSortOptionsLayout sortOptionsLayout =
                (EmployeeCoursesSortOptionsLayout) findViewById(R.id.options_sort_widget);
        sortOptionsLayout.setOnOptionsChangedListener(
                new EmployeeCoursesSortOptionsLayout.CoursesSortOptionsChangedListener() {
                    @Override
                    public void onSortOptionsChanged() {
                        // Sort changes carry no value, so the controller is only reset.
                        if (listener != null) listener.reset();
                    }
                });
    }
}
