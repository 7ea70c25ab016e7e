/*
 * Gives the assignments drawer panel its layout and, after the superclass inflation, makes any
 * change in its sort widget call reset() on the panel's listener when one is set.
 */
package com.calrirel.android.ui.widgets.drawer;

import android.content.Context;
import android.util.AttributeSet;

import com.calrirel.android.R;
import com.calrirel.android.ui.widgets.drawer.section.ManagerAssignmentsSortOptionsLayout;

public class ManagerAssignmentsOptionsView extends OptionsPanel {
	public ManagerAssignmentsOptionsView(Context context, AttributeSet attrs) {
		super(context, attrs);
        this.layoutId = R.layout.options_mgr_assignments;
	}
	
	@Override
	public void inflateLayout() {
		super.inflateLayout();
		
		ManagerAssignmentsSortOptionsLayout sortLayout = (ManagerAssignmentsSortOptionsLayout) findViewById(R.id.options_sort_widget);
        // The callback has no arguments, so the listener learns only that the sort changed.
        sortLayout.setOnOptionsChangedListener(new ManagerAssignmentsSortOptionsLayout.OptionsChangedListener() {
			@Override
			public void onOptionsChanged() {
				if(listener != null) {
					listener.reset();
				}
			}
		});
	}
}
