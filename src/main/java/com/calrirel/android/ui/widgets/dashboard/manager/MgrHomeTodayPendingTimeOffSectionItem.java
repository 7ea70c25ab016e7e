/*
 * Pending time-off section item that inherits display and timeOffListener from
 * ManagerTimeOffSection. It adds the section type, an analytics tag on each type lookup, and a
 * loader started from loadItems.
 */
package com.calrirel.android.ui.widgets.dashboard.manager;

import android.content.Context;
import android.util.AttributeSet;

import com.localytics.android.Localytics;
import com.calrirel.android.AnalyticsUserInfo;
import com.calrirel.android.ui.loaders.single.manager.ProjectLoader;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.callbacks.SectionCallbacks.SectionType;

public class MgrHomeTodayPendingTimeOffSectionItem extends
		ManagerTimeOffSection {
	public MgrHomeTodayPendingTimeOffSectionItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected SectionType getSectionItemType() {
		Localytics.tagEvent("MANAGER_TODAY_PENDING_TIME_OFF_TAP",
				AnalyticsUserInfo.buildRoleContext(UserContextManager.getInstance()));
		return SectionType.PendingTimeOffInTodaySection;
	}
	
	private ProjectLoader loader;

    @Override
    public void loadItems() {
        showLoading(true);
        // The loader is built once on first load and reused, so repeated refreshes restart the
        // same instance.
        if(loader == null) {
        	loader = new ProjectLoader(fragment, timeOffListener);
        }
        loader.startLoader();
    }
}
