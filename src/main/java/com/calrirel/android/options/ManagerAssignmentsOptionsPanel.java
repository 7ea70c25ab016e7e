/*
 * Builds the manager assignments options drawer. After the base setup it inflates the assignments
 * layout and binds its only widget, sort, so that each change calls reset on the listener when one
 * is set.
 */
package com.calrirel.android.options;

import android.content.Context;

import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.RefreshableSectionController;
import com.calrirel.android.ui.widgets.drawer.section.ManagerAssignmentsSortOptionsLayout;

public class ManagerAssignmentsOptionsPanel extends BaseOptionsPanel {

    public ManagerAssignmentsOptionsPanel(Context context, RefreshableSectionController listener) {
        super(context, listener, true);
    }

    @Override
    protected void setupContent(Class<?> contentClass) {
        super.setupContent(contentClass);

        inflater.inflate(R.layout.options_mgr_assignments, contentContainer);
        
        // The cast assumes the layout holds the sort id with this widget type.
        ManagerAssignmentsSortOptionsLayout sort = (ManagerAssignmentsSortOptionsLayout) contentContainer.findViewById(R.id.options_sort_widget);
        sort.setOnOptionsChangedListener(new ManagerAssignmentsSortOptionsLayout.OptionsChangedListener() {                        
            @Override
            public void onOptionsChanged() {
                if (listener != null) { 
                    // No sort value is passed along; reset alone signals the change.
                    listener.reset();                   
                }                   
            }
        });
    }

}
