/*
 * Wires the completed-assignment details drawer panel once the superclass has run its inflation
 * step. The display widget's listener hands the chosen SectionDisplayOption to setDisplayOption,
 * and the sort widget's listener carries no value and calls reset(). Both callbacks do nothing
 * while listener is null, so a change made before a listener is attached is not replayed later.
 */
package com.calrirel.android.ui.widgets.drawer;

import android.content.Context;
import android.util.AttributeSet;

import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.widgets.drawer.section.ManagerAssignmentCompletedDetailsDisplayOptionsLayout;
import com.calrirel.android.ui.widgets.drawer.section.ManagerAssignmentCompletedDetailsSortOptionsLayout;

public class ManagerAssignmentCompletedDetailsOptionsView extends OptionsPanel {
	public ManagerAssignmentCompletedDetailsOptionsView(Context context, AttributeSet attrs) {
		super(context, attrs);
        this.layoutId = R.layout.options_mgr_assignment_completed_details;
	}
	
	@Override
	public void inflateLayout() {
		super.inflateLayout();
		
		// A view of another type under this id would make this cast throw ClassCastException.
		ManagerAssignmentCompletedDetailsDisplayOptionsLayout displayLayout = (ManagerAssignmentCompletedDetailsDisplayOptionsLayout) findViewById(R.id.options_display_widget);
		displayLayout.setOnOptionsChangedListener(new ManagerAssignmentCompletedDetailsDisplayOptionsLayout.OnOptionsChangedListener() {	
			@Override
			public void onOptionsChanged(SectionController.SectionDisplayOption newDisplayOption) {
				if (listener != null) {
					listener.setDisplayOption(newDisplayOption);	
				}
			}
		});
		
		ManagerAssignmentCompletedDetailsSortOptionsLayout sortLayout = (ManagerAssignmentCompletedDetailsSortOptionsLayout) findViewById(R.id.options_sort_widget);
        sortLayout.setOnOptionsChangedListener(new ManagerAssignmentCompletedDetailsSortOptionsLayout.OnOptionsChangedListener() {
			@Override
			public void onOptionsChanged() {
				if(listener != null) {
					listener.reset();
				}
			}
		});
	}
}
