/*
 * Builds the manager completed-assignments options drawer. After the base setup it inflates the
 * layout and binds a range widget and a sort widget. A range change tells the listener to show the
 * ManagerLearnCompletedWindow section, the same target the completed-courses panel uses with the
 * same range widget type. A sort change calls reset.
 */
package com.calrirel.android.options;

import android.content.Context;

import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.RefreshableSectionController;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.widgets.drawer.section.ManagerAssignmentsCompletedSortOptionsLayout;
import com.calrirel.android.ui.widgets.drawer.section.ManagerLearnCompletedRangeOptionsLayout;

public class ManagerAssignmentsCompletedOptionsPanel extends BaseOptionsPanel {

    public ManagerAssignmentsCompletedOptionsPanel(Context context, RefreshableSectionController listener) {
        super(context, listener, true);
    }

    @Override
    protected void setupContent(Class<?> contentClass) {
        super.setupContent(contentClass);

        inflater.inflate(R.layout.options_mgr_assignments_completed, contentContainer);
        
        // The layout must provide both the range and sort ids, as both lookups are cast and used
        // without a null check.
        ManagerLearnCompletedRangeOptionsLayout range = (ManagerLearnCompletedRangeOptionsLayout) contentContainer.findViewById(R.id.options_range_widget);
        range.setOnOptionsChangedListener(new ManagerLearnCompletedRangeOptionsLayout.RangeOptionsChangedListener() {			
			@Override
			public void onOptionsChanged() {
				// The range widget reports no value, so the listener is only told which section to
				// show.
				if (listener != null) { listener.setSection(SectionController.HomeSection.ManagerLearnCompletedWindow); }					
			}
		});

        ManagerAssignmentsCompletedSortOptionsLayout sort = (ManagerAssignmentsCompletedSortOptionsLayout) contentContainer.findViewById(R.id.options_sort_widget);
        sort.setOnOptionsChangedListener(new ManagerAssignmentsCompletedSortOptionsLayout.OptionsChangedListener() {                        
            @Override
            public void onOptionsChanged() {
                if (listener != null) { 
                    // Sort changes carry no value; reset is the whole notification.
                    listener.reset();
                }                   
            }
        });

    }

    

}
