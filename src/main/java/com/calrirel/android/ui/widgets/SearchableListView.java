/*
 * Adds a toggle for the search widget in the list's inherited header view: it either shows the
 * widget or clears its text and hides it. With no header it does nothing.
 */
package com.calrirel.android.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.calrirel.android.R;

public class SearchableListView extends PMListView {


	public SearchableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setSearchModeEnabled(boolean enabled) {
        final View header = headerView;
		if (header != null) {
			if (enabled) {
                header.findViewById(R.id.search_widget).setVisibility(View.VISIBLE);
			} else {
				SearchAreaLayout sal = (SearchAreaLayout) header.findViewById(R.id.search_widget);
				sal.setText("");
                sal.setVisibility(View.GONE);
			}
		}
	}
}
