/*
 * Builds the manager options drawer for completed course details. After the base setup it inflates
 * the layout and binds the sort widget, the only widget this panel wires, so that each change
 * calls reset on the listener when one is set.
 */
package com.calrirel.android.options;

import android.content.Context;

import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.RefreshableSectionController;
import com.calrirel.android.ui.widgets.drawer.section.ManagerCourseCompletedDetailsSortOptionsLayout;

public class ManagerCourseCompletedDetailsOptionsPanel extends BaseOptionsPanel {

    public ManagerCourseCompletedDetailsOptionsPanel(Context context, RefreshableSectionController listener) {
        super(context, listener, true);
    }

    @Override
    protected void setupContent(Class<?> contentClass) {
        super.setupContent(contentClass);

        inflater.inflate(R.layout.options_mgr_course_completed_details, contentContainer);
        // The lookup relies on the inflate above having placed the sort id in contentContainer.
        final ManagerCourseCompletedDetailsSortOptionsLayout sort = (ManagerCourseCompletedDetailsSortOptionsLayout) contentContainer.findViewById(R.id.options_sort_widget);
        sort.setOnOptionsChangedListener(new ManagerCourseCompletedDetailsSortOptionsLayout.OptionsChangedListener() {                        
            @Override
            public void onOptionsChanged() {
                if (listener != null) { 
                    // The widget reports no value; reset is the only call made.
                    listener.reset();                   
                }                   
            }
        });
    }

}
