/*
 * Wires the I-9 drawer panel's sort, overdue-status and display widgets to the panel's listener
 * after the superclass inflation. A sort change calls reset(). The overdue-status widget and the
 * display widget both pass their option to setDisplayOption, so the listener cannot tell which of
 * the two an option came from. Every callback does nothing while listener is null.
 */
package com.calrirel.android.ui.widgets.drawer;

import android.content.Context;
import android.util.AttributeSet;

import com.calrirel.android.R;
import com.calrirel.android.ui.callbacks.SectionController;
import com.calrirel.android.ui.widgets.drawer.section.ManagerI9DisplayOptionsLayout;
import com.calrirel.android.ui.widgets.drawer.section.ManagerI9OverdueStatusOptionsLayout;
import com.calrirel.android.ui.widgets.drawer.section.ManagerI9SortOptionsLayout;

public class ManagerI9OptionsView extends OptionsPanel {
	public ManagerI9OptionsView(Context context, AttributeSet attrs) {
		super(context, attrs);
        this.layoutId = R.layout.options_mgr_i9;
	}
	
	@Override
	public void inflateLayout() {
		super.inflateLayout();
		
		ManagerI9SortOptionsLayout sortLayout = (ManagerI9SortOptionsLayout) findViewById(R.id.options_sort_widget);
        sortLayout.setOnOptionsChangedListener(new ManagerI9SortOptionsLayout.OnSortOptionChangedListener() {
			@Override
			public void onSortOptionChanged() {
				if(listener != null) {
					listener.reset();
				}
			}
		});
        
        ManagerI9OverdueStatusOptionsLayout overdueLayout = (ManagerI9OverdueStatusOptionsLayout) findViewById(R.id.options_overdue_status_widget);
        // Shares setDisplayOption with the display widget below, so whichever of the two widgets
        // changes last is the one that last reached the listener.
        overdueLayout.setOnOptionsChangedListener(new ManagerI9OverdueStatusOptionsLayout.OnOverdueOptionChangedListener() {
			@Override
			public void onOverdueOptionChanged(SectionController.SectionDisplayOption newOption) {
				if(listener != null) {
					listener.setDisplayOption(newOption);
				}
			}
		});
        
        ManagerI9DisplayOptionsLayout displayLayout = (ManagerI9DisplayOptionsLayout) findViewById(R.id.options_display_widget);
        displayLayout.setOnOptionsChangedListener(new ManagerI9DisplayOptionsLayout.OnDisplayOptionChangedListener() {	
			@Override
			public void onDisplayOptionChanged(SectionController.SectionDisplayOption newOption) {
				if(listener != null) {
					listener.setDisplayOption(newOption);	
				}
			}
		});
	}
}
