/*
 * Wires the assignment details drawer panel after the superclass inflation. A display change
 * passes its SectionDisplayOption to setDisplayOption, and a sort change calls reset() on the same
 * listener. Each callback checks listener for null at the moment the change fires rather than at
 * binding time, so a listener set after inflation still receives later changes.
 */
package com.calrirel.android.ui.widgets.drawer;

import android.content.Context;
import android.util.AttributeSet;

import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.widgets.drawer.section.ManagerAssignmentDetailsDisplayOptionsLayout;
import com.calrirel.android.ui.widgets.drawer.section.ManagerAssignmentDetailsSortOptionsLayout;

public class ManagerAssignmentDetailsOptionsView extends OptionsPanel {
	public ManagerAssignmentDetailsOptionsView(Context context, AttributeSet attrs) {
		super(context, attrs);
        this.layoutId = R.layout.options_mgr_assignment_details;
	}
	
	@Override
	public void inflateLayout() {
		super.inflateLayout();
		
		ManagerAssignmentDetailsDisplayOptionsLayout displayLayout = (ManagerAssignmentDetailsDisplayOptionsLayout) findViewById(R.id.options_display_widget);
		displayLayout.setOnOptionsChangedListener(new ManagerAssignmentDetailsDisplayOptionsLayout.OptionsChangedListener() {	
			@Override
			public void onOptionChanged(SectionController.SectionDisplayOption newDisplayOption) {
				if (listener != null) {
					listener.setDisplayOption(newDisplayOption);	
				}
			}
		});
		
		ManagerAssignmentDetailsSortOptionsLayout sortLayout = (ManagerAssignmentDetailsSortOptionsLayout) findViewById(R.id.options_sort_widget);
        // The sort callback has no argument, so the listener is only told to reset, not which
        // order was picked.
        sortLayout.setOnOptionsChangedListener(new ManagerAssignmentDetailsSortOptionsLayout.OptionsChangedListener() {
			@Override
			public void onOptionsChanged() {
				if(listener != null) {
					listener.reset();
				}
			}
		});
	}
}
