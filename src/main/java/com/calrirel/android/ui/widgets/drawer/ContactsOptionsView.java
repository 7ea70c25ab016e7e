/*
 * Binds the contacts drawer panel's widgets to the panel's inherited listener after the superclass
 * inflation step. The display widget is set up according to EmployeeRepository's hasMultipleJobs
 * flag at the time inflateLayout runs: when the flag is set it is shown and wired, and otherwise
 * it is hidden and its listener cleared. A display-type change is handed on through
 * setDisplayOption, and a sort change calls reset(). Both are dropped while listener is null.
 */
package com.calrirel.android.ui.widgets.drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.calrirel.android.R;
import com.calrirel.android.employee.EmployeeRepository;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.widgets.drawer.section.ContactsDisplayOptionsLayout;
import com.calrirel.android.ui.widgets.drawer.section.ContactsSortOptionsLayout;

public class ContactsOptionsView extends OptionsPanel {
	public ContactsOptionsView(Context context, AttributeSet attrs) {
		super(context, attrs);
        // Picks the contacts layout resource for this panel.
        this.layoutId = R.layout.options_mgr_contacts;
	}
	
	@Override
	public void inflateLayout() {
		super.inflateLayout();
		
		// the display widget is only shown when there are multiple jobs
		if(EmployeeRepository.getInstance().hasMultipleJobs) {
			ContactsDisplayOptionsLayout displayLayout = (ContactsDisplayOptionsLayout) findViewById(R.id.options_display_widget);
			displayLayout.setOnOptionsChangedListener(new ContactsDisplayOptionsLayout.DisplayOptionsChangedListener() {	
				
				@Override
				public void onDisplayTypeChanged(SectionController.SectionDisplayOption newDisplayOption) {
					if (listener != null) {
						listener.setDisplayOption(newDisplayOption);	
					}
				}
				
				@Override
				public void onDisplayOptionsChanged() {
					// nothing to do here
				}
			});
			
			findViewById(R.id.options_display_widget).setVisibility(View.VISIBLE);
		} else {
			((ContactsDisplayOptionsLayout) findViewById(R.id.options_display_widget)).setOnOptionsChangedListener(null);
			findViewById(R.id.options_display_widget).setVisibility(View.GONE);
		}
		
		ContactsSortOptionsLayout sortLayout = (ContactsSortOptionsLayout) findViewById(R.id.options_sort_widget);
        sortLayout.setOnOptionsChangedListener(new ContactsSortOptionsLayout.SortOptionsChangedListener() {
			@Override
			public void onSortOptionsChanged() {
				if(listener != null) {
					// The sort callback carries no value, so reset() is the only signal the
					// listener gets.
					listener.reset();
				}
			}
		});
	}
}
