/*
 * Wires the completed-courses drawer panel's range and sort widgets after the superclass
 * inflation. It uses the same range widget type and the same ManagerLearnCompletedWindow section
 * as the completed-assignments panel, so a range change here asks the listener for that section,
 * while a sort change calls reset(). Both callbacks are ignored while listener is null.
 */
package com.calrirel.android.ui.widgets.drawer;

import android.content.Context;
import android.util.AttributeSet;

import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.widgets.drawer.section.ManagerCoursesCompletedSortOptionsLayout;
import com.calrirel.android.ui.widgets.drawer.section.ManagerLearnCompletedRangeOptionsLayout;

public class ManagerCoursesCompletedOptionsView extends OptionsPanel  {

	public ManagerCoursesCompletedOptionsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.layoutId = R.layout.options_mgr_courses_completed;
	}
	@Override
	public void inflateLayout() {
		super.inflateLayout();
		final ManagerLearnCompletedRangeOptionsLayout rangeLayout = (ManagerLearnCompletedRangeOptionsLayout) findViewById(R.id.options_range_widget);
		rangeLayout.setOnOptionsChangedListener(new ManagerLearnCompletedRangeOptionsLayout.RangeOptionsChangedListener() {
					
					@Override
					public void onOptionsChanged() {
						if (listener != null) {
							// No range value is passed, so the section constant is all the
							// listener receives from this widget.
							listener.setSection(SectionController.HomeSection.ManagerLearnCompletedWindow);
						}
					}
				});
		final ManagerCoursesCompletedSortOptionsLayout sortLayout = (ManagerCoursesCompletedSortOptionsLayout) findViewById(R.id.options_sort_widget);
		sortLayout.setOnOptionsChangedListener(new ManagerCoursesCompletedSortOptionsLayout.CompletedSortOptionsListener() {
					
					@Override
					public void onOptionsChanged() {
						if(listener != null) {
							listener.reset();
						}
					}
				});
	}
}
