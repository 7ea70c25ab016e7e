/*
 * Builds the manager course details options drawer. After the base setup it inflates the details
 * layout and binds its sort widget, so each sort change calls reset on the listener when one is
 * set.
 */
package com.calrirel.android.options;

import android.content.Context;

import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.RefreshableSectionController;
import com.calrirel.android.ui.widgets.drawer.section.ManagerCourseDetailsSortOptionsLayout;

public class ManagerCourseDetailsOptionsPanel extends BaseOptionsPanel {

    public ManagerCourseDetailsOptionsPanel(Context context, RefreshableSectionController listener) {
        super(context, listener, true);
    }

    @Override
    protected void setupContent(Class<?> contentClass) {
        super.setupContent(contentClass);

        inflater.inflate(R.layout.options_mgr_course_details, contentContainer);
        // The lookup relies on the inflate above, which places the sort id in contentContainer.
        final ManagerCourseDetailsSortOptionsLayout sort = (ManagerCourseDetailsSortOptionsLayout) contentContainer.findViewById(R.id.options_sort_widget);
        sort.setOnOptionsChangedListener( new ManagerCourseDetailsSortOptionsLayout.DetailsSortOptionsListener() {

            @Override
            public void onOptionsChanged() {
                if ( listener != null ) {
                    // Sort changes carry no value; reset is the whole notification.
                    listener.reset();
                }
            }
        } );
    }

}
