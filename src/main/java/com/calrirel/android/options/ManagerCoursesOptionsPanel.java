/*
 * Builds the manager courses options drawer. After the base setup it inflates the courses layout
 * and binds two widgets. The display widget passes its chosen SectionDisplayOption to
 * setDisplayOption, and the sort widget calls reset. Each callback skips the call when listener is
 * null.
 */
package com.calrirel.android.options;

import android.content.Context;

import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.RefreshableSectionController;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.widgets.drawer.section.ManagerCoursesDisplayOptionsLayout;
import com.calrirel.android.ui.widgets.drawer.section.ManagerCoursesSortOptionsLayout;

public class ManagerCoursesOptionsPanel extends BaseOptionsPanel {

    public ManagerCoursesOptionsPanel(Context context, RefreshableSectionController listener) {
        super(context, listener, true);
    }

    @Override
    protected void setupContent(Class<?> contentClass) {
        super.setupContent(contentClass);

        // The display and sort lookups below depend on this layout providing both ids with the
        // matching widget types.
        inflater.inflate(R.layout.options_mgr_courses, contentContainer);
        
        ManagerCoursesDisplayOptionsLayout display = (ManagerCoursesDisplayOptionsLayout) contentContainer.findViewById(R.id.options_display_widget);
        display.setOnOptionsChangedListener( new ManagerCoursesDisplayOptionsLayout.DisplayOptionsListener() {

            @Override
            public void onOptionsChanged( SectionController.SectionDisplayOption option ) {
                if ( listener != null ) {
                    // The option from the widget is forwarded unchanged.
                    listener.setDisplayOption( option );
                }
            }            
        } );
        
        ManagerCoursesSortOptionsLayout sort = (ManagerCoursesSortOptionsLayout) contentContainer.findViewById(R.id.options_sort_widget);
        sort.setOnOptionsChangedListener(new ManagerCoursesSortOptionsLayout.CoursesSortOptionsListener() {                        
            @Override
            public void onOptionsChanged() {
                if (listener != null) { 
                    // No sort value is passed; reset is the only signal.
                    listener.reset();                   
                }                   
            }
        });
        

    }

}
