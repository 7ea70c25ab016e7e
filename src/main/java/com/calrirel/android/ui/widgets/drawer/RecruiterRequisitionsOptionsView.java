/*
 * Wires the recruiter requisitions drawer panel and can preset both its widgets with a requisition
 * filter. setRequisitionFilter only stores the enabled flag and status; inflateLayout applies them
 * to the display and sort widgets before attaching their listeners. It therefore has to be called
 * before inflateLayout for the filter to reach the widgets. As in the other panels, a display
 * change goes to setDisplayOption and a sort change calls reset(), and both are skipped while
 * listener is null.
 */
package com.calrirel.android.ui.widgets.drawer;

import android.content.Context;
import android.util.AttributeSet;

import com.calrirel.android.R;
import com.calrirel.android.requisition.RequisitionStatus;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.widgets.drawer.section.RecruiterRequisitionsDisplayOptionsLayout;
import com.calrirel.android.ui.widgets.drawer.section.RecruiterRequisitionsSortOptionsLayout;

public class RecruiterRequisitionsOptionsView extends OptionsPanel {
	
	/**
	 * Set only by setRequisitionFilter and never cleared, so once a filter is given it is
	 * reapplied on every later inflation.
	 */
	private boolean hasRequisitionFilter = false;
	private boolean filterEnabled = false;
	private RequisitionStatus requisitionFilter;
	
	public RecruiterRequisitionsOptionsView(Context context, AttributeSet attrs) {
		super(context, attrs);
        this.layoutId = R.layout.options_rcr_requisitions;
        this.hasRequisitionFilter = false;
	}
	
	@Override
	public void inflateLayout() {
		super.inflateLayout();
		
		RecruiterRequisitionsDisplayOptionsLayout displayLayout = (RecruiterRequisitionsDisplayOptionsLayout) findViewById(R.id.options_display_widget);
		if(hasRequisitionFilter) {
			// Applied before the listener is attached below.
			displayLayout.applyOptions(this.filterEnabled, this.requisitionFilter);
		}
		displayLayout.setOnOptionsChangedListener(new RecruiterRequisitionsDisplayOptionsLayout.DisplayOptionsChangedListener() {	
			
			@Override
			public void onOptionChanged(SectionController.SectionDisplayOption newDisplayOption) {
				if (listener != null) {
					listener.setDisplayOption(newDisplayOption);	
				}
			}
		});
		
		RecruiterRequisitionsSortOptionsLayout sortLayout = (RecruiterRequisitionsSortOptionsLayout) findViewById(R.id.options_sort_widget);
		if(hasRequisitionFilter) {
			sortLayout.applyOptions(this.filterEnabled, this.requisitionFilter);
		}
        sortLayout.setOnOptionsChangedListener(new RecruiterRequisitionsSortOptionsLayout.SortOptionsChangedListener() {
			@Override
			public void onOptionsChanged() {
				if(listener != null) {
					listener.reset();
				}
			}
		});
	}
	
	/**
	 * Only records the values. Widgets that are already inflated are not updated until
	 * inflateLayout runs again.
	 */
	public void setRequisitionFilter(boolean enabled, RequisitionStatus requisitionFilter) {
		this.hasRequisitionFilter = true;
		this.filterEnabled = enabled;
		this.requisitionFilter = requisitionFilter;
	}
}
