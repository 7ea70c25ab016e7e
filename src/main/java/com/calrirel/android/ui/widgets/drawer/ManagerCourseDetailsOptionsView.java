/*
 * Gives the course details drawer panel its layout and, once the superclass has run its inflation
 * step, makes a sort change call reset() on the panel's listener if one is set.
 */
package com.calrirel.android.ui.widgets.drawer;

import android.content.Context;
import android.util.AttributeSet;

import com.calrirel.android.R;
import com.calrirel.android.ui.widgets.drawer.section.ManagerCourseDetailsSortOptionsLayout;

public class ManagerCourseDetailsOptionsView extends OptionsPanel  {
	
	public ManagerCourseDetailsOptionsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
        this.layoutId = R.layout.options_mgr_course_details;
	}
	@Override
	public void inflateLayout() {
		super.inflateLayout();
		
		final ManagerCourseDetailsSortOptionsLayout sortLayout = (ManagerCourseDetailsSortOptionsLayout) findViewById(R.id.options_sort_widget);
		// A change fired while listener is null is dropped, not queued.
		sortLayout.setOnOptionsChangedListener(new ManagerCourseDetailsSortOptionsLayout.DetailsSortOptionsListener() {
					
					@Override
					public void onOptionsChanged() {
						if(listener != null) {
							listener.reset();
						}
					}
				});
	}
}
