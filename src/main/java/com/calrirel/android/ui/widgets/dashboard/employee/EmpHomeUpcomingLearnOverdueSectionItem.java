/*
 * Shows the overdue learning count as one home row. loadItems shows loading, creates a TagLoader
 * once and starts it. The loader reports through overdueCallback: updateItem and addItem bind the
 * count and then notify the section listener with onCollapse or onRefresh, while removeItem only
 * hides loading.
 */
package com.calrirel.android.ui.widgets.dashboard.employee;

import android.content.Context;
import android.util.AttributeSet;

import com.localytics.android.Localytics;
import com.calrirel.android.AnalyticsUserInfo;
import com.calrirel.android.R;
import com.calrirel.android.loader.LoadResult;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.ui.callbacks.SectionCallbacks;
import com.calrirel.android.ui.loaders.single.counts.TagLoader;
import com.calrirel.android.session.UserContextManager;

public class EmpHomeUpcomingLearnOverdueSectionItem extends EmpHomeSectionItem {
	
	private TagLoader overdueLoader;
	
	/**
	 * updateItem also turns the error indicator on before binding, whereas addItem leaves it as it
	 * is; both skip the listener call when no listener is set.
	 */
	private final ListEditListener<LoadResult> overdueCallback = new ListEditListener<LoadResult>() {

        @Override
        public void updateItem(LoadResult result) {
        	setErrorVisible(true);
        	bindOverdueCount(result.count);
        	if (listener != null) {
        		listener.onCollapse();
        	}
        }

        @Override
        public void addItem(LoadResult result) {
        	bindOverdueCount(result.count);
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
	
	public EmpHomeUpcomingLearnOverdueSectionItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void initViews(Context context) {
		super.initViews(context);
		setIcon(R.drawable.home_icon_courses_overdue);
	}

	@Override
	public void loadItems() {
		showLoading(true);
		
		if (overdueLoader == null) {
            overdueLoader = new TagLoader(fragment, overdueCallback);
        }
        overdueLoader.startLoader();
	}

	/**
	 * Each call records the overdue-tap analytics event before returning the type, so every call
	 * to this method logs one event.
	 */
	@Override
	protected SectionCallbacks.SectionType getSectionItemType() {
		Localytics.tagEvent("UPCOMING_COURSES_OVERDUE_TAP", AnalyticsUserInfo.buildRoleContext(UserContextManager.getInstance()));
		return SectionCallbacks.SectionType.LearnOverdueInEmpUpcomingSection;
	}
	
	/**
	 * The row hides when the count is 0 and showWhenEmpty is false; the plural text is picked by
	 * count, so 0, 1 and 5 may read differently.
	 */
	private void bindOverdueCount(int count) {
		setItemVisible(count > 0 || showWhenEmpty);
		setPrimary(count, showWhenEmpty);
    	setText1(getResources().getQuantityString(R.plurals.home_courses_overdue, count));
        setProgressVisible(false);
        refreshText();
	}
}
