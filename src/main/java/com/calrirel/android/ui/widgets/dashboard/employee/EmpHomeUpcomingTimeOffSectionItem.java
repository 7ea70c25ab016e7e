/*
 * Shows a time off count as one home row from an AlertLoader, which loadItems creates once and
 * restarts on later loads. updateItem turns the error indicator on, binds the count and calls the
 * listener's onCollapse; addItem binds and calls onRefresh; removeItem only hides loading. Both
 * listener calls are skipped when no listener is set.
 */
package com.calrirel.android.ui.widgets.dashboard.employee;

import android.content.Context;
import android.util.AttributeSet;

import com.calrirel.android.R;
import com.calrirel.android.loader.LoadResult;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.ui.callbacks.SectionCallbacks;
import com.calrirel.android.ui.loaders.single.counts.AlertLoader;

public class EmpHomeUpcomingTimeOffSectionItem extends EmpHomeSectionItem {
	
	private AlertLoader timeOffLoader;
	
	private final ListEditListener<LoadResult> timeOffCallback = new ListEditListener<LoadResult>() {

        @Override
        public void updateItem(LoadResult result) {
        	setErrorVisible(true);
        	bindTimeOffCount(result.count);
        	if (listener != null) {
        		listener.onCollapse();
        	}
        }

        @Override
        public void addItem(LoadResult result) {
        	bindTimeOffCount(result.count);
        	if (listener != null) {
        		listener.onRefresh();
        	}
        }

        @Override
        public void removeItem(LoadResult result) {
        	showLoading(false);
        }

        @Override
        public void clear() {
        	// No op
        }
    };
	
	public EmpHomeUpcomingTimeOffSectionItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void initViews(Context context) {
		super.initViews(context);
		setIcon(R.drawable.home_icon_time_off_available);
	}

	@Override
	public void loadItems() {
		showLoading(true);
		
		if (timeOffLoader == null) {
            timeOffLoader = new AlertLoader(fragment, timeOffCallback);
        }
        timeOffLoader.startLoader();
	}

	@Override
	protected SectionCallbacks.SectionType getSectionItemType() {
		return SectionCallbacks.SectionType.TimeOffsInEmpUpcomingSection;
	}
	
	/**
	 * Unlike the shift offers row, a zero count still uses the plural string; the row stays
	 * visible at zero only when showWhenEmpty is true, and the progress indicator is hidden before
	 * the text refresh.
	 */
	private void bindTimeOffCount(int count) {
		setItemVisible(count > 0 || showWhenEmpty);
		setPrimary(count, showWhenEmpty);
    	setText1(getResources().getQuantityString(R.plurals.home_time_off_approved, count));
        setProgressVisible(false);
        refreshText();
	}
}
