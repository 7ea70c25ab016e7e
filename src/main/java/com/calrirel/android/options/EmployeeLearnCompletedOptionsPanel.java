/*
 * Builds the employee completed-learning options drawer. After the base setup it inflates the
 * layout and attaches listeners to its display and sort widgets. Display changes pass the chosen
 * SectionDisplayOption to setDisplayOption. Sort changes carry no value and just call reset. Both
 * callbacks do nothing when listener is null.
 */
package com.calrirel.android.options;

import android.content.Context;

import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.RefreshableSectionController;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.widgets.drawer.section.EmployeeLearnCompletedDisplayOptionsLayout;
import com.calrirel.android.ui.widgets.drawer.section.EmployeeLearnCompletedSortOptionsLayout;

public class EmployeeLearnCompletedOptionsPanel extends BaseOptionsPanel {

    public EmployeeLearnCompletedOptionsPanel(Context context, RefreshableSectionController listener) {
        super(context, listener, true);
    }

    @Override
    protected void setupContent(Class<?> contentClass) {
        super.setupContent(contentClass);

        // The layout must contain both the display and sort ids, since the lookups are cast and
        // used without a null check.
        inflater.inflate(R.layout.options_emp_learn_completed,  contentContainer);
        
        EmployeeLearnCompletedDisplayOptionsLayout display = (EmployeeLearnCompletedDisplayOptionsLayout) contentContainer.findViewById(R.id.options_display_widget);
        display.setOnOptionsChangedListener(new EmployeeLearnCompletedDisplayOptionsLayout.OnOptionsChangedListener() {			
			@Override
			public void onOptionsChanged(SectionController.SectionDisplayOption option) {
				// The option reported by the widget goes to the listener as is.
				if (listener != null) { listener.setDisplayOption(option); }					
			}
		});

        EmployeeLearnCompletedSortOptionsLayout sort = (EmployeeLearnCompletedSortOptionsLayout) contentContainer.findViewById(R.id.options_sort_widget);
        sort.setOnOptionsChangedListener(new EmployeeLearnCompletedSortOptionsLayout.OnOptionsChangedListener() {
            @Override
            public void onOptionsChanged() {
                // The sort widget sends no value, so reset is the whole notification.
                if (listener != null) { listener.reset(); }
            }
        });
    }
    

}
