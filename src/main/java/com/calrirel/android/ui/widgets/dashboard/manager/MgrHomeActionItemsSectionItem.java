/*
 * Home-screen action-items section view that reuses the parent action-items view, passing it a
 * fixed integer, and records an analytics event whenever an instance is built.
 */
package com.calrirel.android.ui.widgets.dashboard.manager;

import android.content.Context;
import android.util.AttributeSet;

import com.localytics.android.Localytics;
import com.calrirel.android.AnalyticsUserInfo;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.widgets.homesection.ActionItemsSectionView;

public class MgrHomeActionItemsSectionItem extends ActionItemsSectionView {
	public MgrHomeActionItemsSectionItem(Context context, AttributeSet attrs) {
		super(context, attrs, 171);
		// The event is tagged once per instance, when the constructor runs.
		Localytics.tagEvent(
				"MANAGER_TODAY_ACTION_ITEMS_TAP",
				AnalyticsUserInfo.buildRoleContext(UserContextManager
						.getInstance()));
	}
}
