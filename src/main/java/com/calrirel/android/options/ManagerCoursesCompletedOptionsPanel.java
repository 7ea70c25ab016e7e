/*
 * Builds the manager completed-courses options drawer. After the base setup it inflates the layout
 * and binds a range widget and a sort widget. A range change tells the listener to show the
 * ManagerLearnCompletedWindow section, the same target the completed-assignments panel uses. A
 * sort change calls reset. Both callbacks do nothing when listener is null.
 */
package com.calrirel.android.options;

import android.content.Context;

import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.RefreshableSectionController;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.widgets.drawer.section.ManagerCoursesCompletedSortOptionsLayout;
import com.calrirel.android.ui.widgets.drawer.section.ManagerLearnCompletedRangeOptionsLayout;

public class ManagerCoursesCompletedOptionsPanel extends BaseOptionsPanel {

	public ManagerCoursesCompletedOptionsPanel(Context context, RefreshableSectionController listener) {
		super(context, listener, true);
	}
	
    @Override
    protected void setupContent(Class<?> contentClass) {
        super.setupContent(contentClass);

        inflater.inflate(R.layout.options_mgr_courses_completed, contentContainer);
        
        // Both the range and sort ids must exist in this layout, because each lookup is cast and
        // used directly.
        ManagerLearnCompletedRangeOptionsLayout range = (ManagerLearnCompletedRangeOptionsLayout) contentContainer.findViewById(R.id.options_range_widget);
        range.setOnOptionsChangedListener(new ManagerLearnCompletedRangeOptionsLayout.RangeOptionsChangedListener() {			
			@Override
			public void onOptionsChanged() {
				// The range widget sends no value, so the listener only learns which section to
				// show.
				if (listener != null) { listener.setSection(SectionController.HomeSection.ManagerLearnCompletedWindow); }					
			}
		});

        ManagerCoursesCompletedSortOptionsLayout sort = (ManagerCoursesCompletedSortOptionsLayout) contentContainer.findViewById(R.id.options_sort_widget);
        sort.setOnOptionsChangedListener(new ManagerCoursesCompletedSortOptionsLayout.CompletedSortOptionsListener() {
            @Override
            public void onOptionsChanged() {
                if (listener != null) { 
                    // Sort changes pass no value; reset alone signals them.
                    listener.reset();
                }                   
            }
        });

    }

 

}
