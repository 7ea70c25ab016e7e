/*
 * Options panel for the completed-courses list: it inflates options_emp_learn_completed and
 * connects its display and sort widgets to the section controller. A display change forwards the
 * chosen SectionDisplayOption, and a sort change calls reset on the controller.
 */
package com.calrirel.android.ui.widgets.drawer;

import android.content.Context;
import android.util.AttributeSet;

import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.widgets.drawer.section.EmployeeLearnCompletedDisplayOptionsLayout;
import com.calrirel.android.ui.widgets.drawer.section.EmployeeLearnCompletedSortOptionsLayout;

public class OptionsEmpLearnCompleted extends OptionsPanel {
    public OptionsEmpLearnCompleted(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutId = R.layout.options_emp_learn_completed;
    }

    @Override
    public void inflateLayout() {
        // The base class inflates the layout first; without it the two findViewById calls below
        // would find nothing to bind.
        super.inflateLayout();

        EmployeeLearnCompletedDisplayOptionsLayout screenOptionsLayout =
                (EmployeeLearnCompletedDisplayOptionsLayout) findViewById(R.id.options_display_widget);
        screenOptionsLayout.setOnOptionsChangedListener(
                new EmployeeLearnCompletedDisplayOptionsLayout.OnOptionsChangedListener() {
                    @Override
                    public void onOptionsChanged(SectionController.SectionDisplayOption option) {
                        // Ignored when no controller is attached, as after clearListener.
                        if (listener != null) listener.setDisplayOption(option);
                    }
                });

        EmployeeLearnCompletedSortOptionsLayout sortOptionsLayout =
                (EmployeeLearnCompletedSortOptionsLayout) findViewById(R.id.options_sort_widget);
        sortOptionsLayout.setOnOptionsChangedListener(
                new EmployeeLearnCompletedSortOptionsLayout.OnOptionsChangedListener() {
                    @Override
                    public void onOptionsChanged() {
                        // The sort callback has no argument, so only a reset is requested.
                        if (listener != null) listener.reset();
                    }
                });
    }
}
