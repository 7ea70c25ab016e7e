/*
 * Count section item that shows two numbers: the on-duty count as the primary value and the
 * off-duty count as the secondary value, both fetched by a loader created on first use. loadItems
 * turns on the loading state and starts the loader. The loader reports back through countListener:
 * updateItem and addItem both feed updateCounts and then notify the inherited listener, while
 * removeItem only ends the loading state. The item's visibility is set once in initViews from
 * showWhenEmpty, not from the counts.
 */
package com.calrirel.android.ui.widgets.dashboard.manager;

import android.content.Context;
import android.util.AttributeSet;

import com.localytics.android.Localytics;
import com.calrirel.android.AnalyticsUserInfo;
import com.calrirel.android.R;
import com.calrirel.android.ui.loaders.single.manager.ContactLoader;
import com.calrirel.android.loader.CountedResult;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.ui.callbacks.SectionCallbacks.SectionType;
import com.calrirel.android.ui.widgets.homesection.CountSectionItemView;

public class MgrHomeCurrentlyWorkingSectionItem extends CountSectionItemView {
	public MgrHomeCurrentlyWorkingSectionItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The first argument becomes the primary value and the second the secondary value. The
	 * secondary flag is always false, and progress is hidden before refreshText redraws.
	 */
	private void updateCounts(int onDuty, int offDuty) {
		setPrimary(onDuty, showWhenEmpty);
		setSecondary(offDuty, false);
		setProgressVisible(false);
		refreshText();
	}
	
	@Override
	protected void initViews(Context context) {
		super.initViews(context);
		setIcon(R.drawable.home_icon_roster);

		setText1(getResources().getString(R.string.home_currently_working));
		setText2(getResources().getString(R.string.home_off_today));

		setItemVisible(showWhenEmpty);
	}

	@Override
	protected SectionType getSectionItemType() {
		Localytics.tagEvent("MANAGER_TODAY_CURRENTLY_WORKING_TAP", AnalyticsUserInfo.buildRoleContext(
				UserContextManager.getInstance()));
		return SectionType.CurrentlyWorkingInTodaySection;
	}
	
	private ContactLoader loader;

	@Override
	public void loadItems() {
		showLoading(true);
		// Created once and reused, so repeated loadItems calls restart the same loader instead of
		// building new ones.
		if(loader == null) {
			loader = new ContactLoader(fragment, countListener);
		}
		loader.startLoader();
	}
	
	private final ListEditListener<CountedResult> countListener = new ListEditListener<CountedResult>() {
		@Override
		public void updateItem(CountedResult item) {
			setErrorVisible(true);
			// The result's count field becomes the primary value and its position field the
			// secondary value.
			updateCounts(item.count, item.position);
			if (listener != null) {
				listener.onCollapse();
			}
		}

		@Override
		public void addItem(CountedResult item) {
			updateCounts(item.count, item.position);
			if (listener != null) {
				listener.onRefresh();
			}
		}

		@Override
		public void removeItem(CountedResult item) {
			showLoading(false);
		}

		@Override
		public void clear() {
		}
	};
}
