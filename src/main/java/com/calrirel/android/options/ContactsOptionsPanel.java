/*
 * Builds the contacts options drawer. After the base setup it inflates the contacts options layout
 * into contentContainer, then wires its display and sort widgets to the shared listener. The
 * display widget is shown and bound only when the employee repository reports multiple jobs;
 * otherwise it is hidden and its listener is cleared. Display-type changes go to setDisplayOption,
 * other display changes re-run update, and sort changes call reset. Each callback checks listener
 * for null, so a panel given no listener ignores widget changes.
 */
package com.calrirel.android.options;

import android.content.Context;
import android.view.View;

import com.calrirel.android.R;
import com.calrirel.android.employee.EmployeeRepository;
import com.calrirel.android.ui.callbacks.RefreshableSectionController;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.widgets.drawer.section.ContactsDisplayOptionsLayout;
import com.calrirel.android.ui.widgets.drawer.section.ContactsSortOptionsLayout;

public class ContactsOptionsPanel extends BaseOptionsPanel {

	public ContactsOptionsPanel(Context context, RefreshableSectionController listener) {
		super(context, listener, true);
	}

	@Override
	protected void setupContent(Class<?> contentClass) {
		super.setupContent(contentClass);
		
		// The findViewById lookups below search this inflated layout, so the inflate must come
		// before them.
		inflater.inflate(R.layout.options_mgr_contacts, contentContainer);
		
		// Read only here, so a later change to hasMultipleJobs shows only when setupContent
		// runs again.
		if ( EmployeeRepository.getInstance().hasMultipleJobs ) {
	        ContactsDisplayOptionsLayout display = (ContactsDisplayOptionsLayout) contentContainer.findViewById(R.id.options_display_widget);
	        display.setOnOptionsChangedListener(new ContactsDisplayOptionsLayout.DisplayOptionsChangedListener() {			
				@Override
				public void onDisplayTypeChanged(SectionController.SectionDisplayOption option) {
					// The option chosen in the widget is forwarded unchanged.
					if (listener != null) { listener.setDisplayOption(option); }					
				}

				@Override
				public void onDisplayOptionsChanged() {
					// Display changes other than the type itself go through this panel's update
					// rather than the listener.
					update();					
				}
			});
	        
	        contentContainer.findViewById(R.id.options_display_widget).setVisibility(View.VISIBLE);
		} else {	        
	        ContactsDisplayOptionsLayout display = (ContactsDisplayOptionsLayout) contentContainer.findViewById(R.id.options_display_widget);
	        // With the widget hidden, a null listener keeps it from forwarding changes.
	        display.setOnOptionsChangedListener(null);
	        
	        contentContainer.findViewById(R.id.options_display_widget).setVisibility(View.GONE);
		}
		
		
		ContactsSortOptionsLayout sort = (ContactsSortOptionsLayout) contentContainer.findViewById(R.id.options_sort_widget);
		sort.setOnOptionsChangedListener(new ContactsSortOptionsLayout.SortOptionsChangedListener() {			
			@Override
			public void onSortOptionsChanged() {
				// Sort changes carry no value; calling reset is the only signal sent.
				if (listener != null) { listener.reset(); }					
			}
		});
	}	

}
