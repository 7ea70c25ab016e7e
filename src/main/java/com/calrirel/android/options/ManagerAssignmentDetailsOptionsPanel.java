/*
 * Builds the manager assignment details options drawer. After the base setup it inflates the
 * details layout, then binds the display widget to setDisplayOption and the sort widget to reset.
 * Each callback skips the call when listener is null.
 */
package com.calrirel.android.options;

import android.content.Context;

import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.RefreshableSectionController;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.widgets.drawer.section.ManagerAssignmentDetailsDisplayOptionsLayout;
import com.calrirel.android.ui.widgets.drawer.section.ManagerAssignmentDetailsSortOptionsLayout;

public class ManagerAssignmentDetailsOptionsPanel extends BaseOptionsPanel {

    public ManagerAssignmentDetailsOptionsPanel(Context context, RefreshableSectionController listener) {
        super(context, listener, true);
    }

    @Override
    protected void setupContent(Class<?> contentClass) {
        super.setupContent(contentClass);

        // Both widgets are found by id in this layout and cast directly, so the layout must
        // provide the display and sort ids.
        inflater.inflate(R.layout.options_mgr_assignment_details, contentContainer);
        
        ManagerAssignmentDetailsDisplayOptionsLayout display = (ManagerAssignmentDetailsDisplayOptionsLayout) contentContainer.findViewById(R.id.options_display_widget);
        display.setOnOptionsChangedListener(new ManagerAssignmentDetailsDisplayOptionsLayout.OptionsChangedListener() {          
            @Override
            public void onOptionChanged(SectionController.SectionDisplayOption option) {
                // The display option chosen in the widget goes straight to the listener.
                if (listener != null) { listener.setDisplayOption(option); }                    
            }
        });

        ManagerAssignmentDetailsSortOptionsLayout sort = (ManagerAssignmentDetailsSortOptionsLayout) contentContainer.findViewById(R.id.options_sort_widget);
        sort.setOnOptionsChangedListener(new ManagerAssignmentDetailsSortOptionsLayout.OptionsChangedListener() {                        
            @Override
            public void onOptionsChanged() {
                if (listener != null) { 
                    // The sort widget reports no value; reset is the only call made.
                    listener.reset();                   
                }                   
            }
        });
    }


}
