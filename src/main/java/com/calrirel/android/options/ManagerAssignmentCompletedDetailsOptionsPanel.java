/*
 * Builds the manager options drawer for completed assignment details. After the base setup it
 * inflates the layout and binds two widgets. The display widget passes its chosen
 * SectionDisplayOption to setDisplayOption, while the sort widget only triggers reset. Both
 * callbacks do nothing when listener is null.
 */
package com.calrirel.android.options;

import android.content.Context;

import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.RefreshableSectionController;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.widgets.drawer.section.ManagerAssignmentCompletedDetailsDisplayOptionsLayout;
import com.calrirel.android.ui.widgets.drawer.section.ManagerAssignmentCompletedDetailsSortOptionsLayout;

public class ManagerAssignmentCompletedDetailsOptionsPanel extends BaseOptionsPanel {

    public ManagerAssignmentCompletedDetailsOptionsPanel(Context context, RefreshableSectionController listener) {
        super(context, listener, true);
    }

    @Override
    protected void setupContent(Class<?> contentClass) {
        super.setupContent(contentClass);

        // The display and sort ids must both exist in this layout, because the lookups below are
        // cast and used without checks.
        inflater.inflate(R.layout.options_mgr_assignment_completed_details, contentContainer);
        
        ManagerAssignmentCompletedDetailsDisplayOptionsLayout display = (ManagerAssignmentCompletedDetailsDisplayOptionsLayout) contentContainer.findViewById(R.id.options_display_widget);
        display.setOnOptionsChangedListener(new ManagerAssignmentCompletedDetailsDisplayOptionsLayout.OnOptionsChangedListener() {			
			@Override
			public void onOptionsChanged(SectionController.SectionDisplayOption option) {
				// The option is forwarded unchanged to the listener.
				if (listener != null) { listener.setDisplayOption(option); }					
			}
		});
        

        ManagerAssignmentCompletedDetailsSortOptionsLayout sort = (ManagerAssignmentCompletedDetailsSortOptionsLayout) contentContainer.findViewById(R.id.options_sort_widget);
        sort.setOnOptionsChangedListener(new ManagerAssignmentCompletedDetailsSortOptionsLayout.OnOptionsChangedListener() {                        
            @Override
            public void onOptionsChanged() {
                if (listener != null) { 
                    // No sort value is passed; reset alone tells the controller that sorting
                    // changed.
                    listener.reset();                   
                }                   
            }
        });
    }

}
