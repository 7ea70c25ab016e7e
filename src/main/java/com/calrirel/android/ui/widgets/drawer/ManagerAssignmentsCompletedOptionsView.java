/*
 * Wires the completed-assignments drawer panel's range and sort widgets to the panel's listener
 * after the superclass inflation. A range change does not reset: it switches the listener to the
 * ManagerLearnCompletedWindow home section. A sort change calls reset(). Each callback is skipped
 * while listener is null.
 */
package com.calrirel.android.ui.widgets.drawer;

import android.content.Context;
import android.util.AttributeSet;

import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.widgets.drawer.section.ManagerAssignmentsCompletedSortOptionsLayout;
import com.calrirel.android.ui.widgets.drawer.section.ManagerLearnCompletedRangeOptionsLayout;

public class ManagerAssignmentsCompletedOptionsView extends OptionsPanel  {
	public ManagerAssignmentsCompletedOptionsView(Context context, AttributeSet attrs){
		super(context, attrs);
		this.layoutId = R.layout.options_mgr_assignments_completed;
	}
	@Override
	public void inflateLayout(){
		super.inflateLayout();
		final ManagerLearnCompletedRangeOptionsLayout rangeLayout = (ManagerLearnCompletedRangeOptionsLayout)findViewById(R.id.options_range_widget);
		rangeLayout.setOnOptionsChangedListener(new ManagerLearnCompletedRangeOptionsLayout.RangeOptionsChangedListener() {
			
			@Override
			public void onOptionsChanged() {
				if (listener != null) {
					// The range callback carries no value, so this fixed section constant is all
					// the listener receives to act on.
					listener.setSection(SectionController.HomeSection.ManagerLearnCompletedWindow);
				}
			}
		});
		final ManagerAssignmentsCompletedSortOptionsLayout sortLayout = (ManagerAssignmentsCompletedSortOptionsLayout)findViewById(R.id.options_sort_widget);
		sortLayout.setOnOptionsChangedListener(new ManagerAssignmentsCompletedSortOptionsLayout.OptionsChangedListener() {
			@Override
			public void onOptionsChanged() {
				if(listener != null) {
					listener.reset();
				}
			}
		});
	}
}
