/*
 * Builds the employee home options drawer. After the base setup it inflates the home options
 * layout and binds its messages-window widget. A change there tells the listener to switch to the
 * messages-window section of employee home, and the change is dropped when no listener is set.
 */
package com.calrirel.android.options;

import android.content.Context;

import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.RefreshableSectionController;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.widgets.drawer.section.EmployeeHomeMessagesWindowOptionsLayout;

public class EmployeeHomeOptionsPanel extends BaseOptionsPanel {

    public EmployeeHomeOptionsPanel(Context context, RefreshableSectionController listener) {
        super(context, listener, true);
    }

    /**
     * Must run after the layout is inflated, since it looks the widget up in contentContainer; the
     * cast assumes that id holds this widget type.
     */
    private void bindMessagesWindowOption() {
        EmployeeHomeMessagesWindowOptionsLayout option = (EmployeeHomeMessagesWindowOptionsLayout) contentContainer
                .findViewById(R.id.options_messages_window_widget);
        option.setOnOptionsChangedListener(new EmployeeHomeMessagesWindowOptionsLayout.OnOptionsChangedListener() {
            @Override
            public void onOptionsChanged() {
                if (listener != null) {
                    listener.setSection(SectionController.HomeSection.MessagesWindowSectionInEmployeeHome);
                }
            }
        });
    }

    @Override
    protected void setupContent(Class<?> contentClass) {
        super.setupContent(contentClass);

        inflater.inflate(R.layout.options_emp_home, contentContainer);
        // Binding depends on the inflate above having added the widget.
        bindMessagesWindowOption();
    }

}
