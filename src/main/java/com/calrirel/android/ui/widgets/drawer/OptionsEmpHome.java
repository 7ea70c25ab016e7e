/*
 * Options panel for the employee home screen that inflates options_emp_home and links its
 * messages-window options widget to the section controller. Any change to those options asks the
 * controller to show the messages window section of employee home.
 */
package com.calrirel.android.ui.widgets.drawer;

import android.content.Context;
import android.util.AttributeSet;

import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.widgets.drawer.section.EmployeeHomeMessagesWindowOptionsLayout;

public class OptionsEmpHome extends OptionsPanel {
    public OptionsEmpHome(Context context, AttributeSet attrs) {
        super(context, attrs);
        layoutId = R.layout.options_emp_home;
    }

    /**
     * Expects the inflated layout to contain options_messages_window_widget, so it can only run
     * after inflation.
     */
    private void bindMessagesWindow() {
        EmployeeHomeMessagesWindowOptionsLayout screenOptionsLayout =
                (EmployeeHomeMessagesWindowOptionsLayout)
                        findViewById(R.id.options_messages_window_widget);
        screenOptionsLayout.setOnOptionsChangedListener(
                new EmployeeHomeMessagesWindowOptionsLayout.OnOptionsChangedListener() {
                    @Override
                    public void onOptionsChanged() {
                        if (listener != null)
                            listener.setSection(SectionController.HomeSection.MessagesWindowSectionInEmployeeHome);
                    }
                });
    }

    @Override
    public void inflateLayout() {
        // Inflation comes first, because the widget bound next exists only after the base class
        // adds the layout.
        super.inflateLayout();

        bindMessagesWindow();
    }
}
