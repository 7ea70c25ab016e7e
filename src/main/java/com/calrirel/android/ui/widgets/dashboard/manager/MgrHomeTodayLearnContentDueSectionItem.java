/*
 * Due learning-content section item whose display and dataListener come from
 * LearnContentDueSectionItemBase. It supplies the section type, tags an analytics event on each
 * lookup of that type, and starts its loader.
 */
package com.calrirel.android.ui.widgets.dashboard.manager;

import android.content.Context;
import android.util.AttributeSet;

import com.localytics.android.Localytics;
import com.calrirel.android.AnalyticsUserInfo;
import com.calrirel.android.ui.loaders.single.manager.EducationLoader;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.callbacks.SectionCallbacks.SectionType;

public class MgrHomeTodayLearnContentDueSectionItem extends
		LearnContentDueSectionItemBase {
	public MgrHomeTodayLearnContentDueSectionItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected SectionType getSectionItemType() {
		Localytics.tagEvent("MANAGER_TODAY_COURSES_DUE_TAP",
				AnalyticsUserInfo.buildRoleContext(UserContextManager.getInstance()));
		return SectionType.DueLearnContentInTodaySection;
	}
	
	private EducationLoader loader;

	@Override
	public void loadItems() {
		showLoading(true);
		// Created only on the first loadItems call, then reused, so each later call just restarts
		// it.
		if(loader == null) {
			loader = new EducationLoader(fragment, dataListener);
		}
		loader.startLoader();
	}
}
