/*
 * Count section item that shows today's birthday count as the primary value and the anniversary
 * count as the secondary value, each with a plural label chosen by its own count. loadItems shows
 * the loading state and starts a loader created on first use. The loader calls countListener:
 * updateItem and addItem refresh the numbers and then call the inherited listener's onCollapse or
 * onRefresh, and removeItem clears the loading state.
 */
package com.calrirel.android.ui.widgets.dashboard.manager;

import android.content.Context;
import android.util.AttributeSet;

import com.localytics.android.Localytics;
import com.calrirel.android.AnalyticsUserInfo;
import com.calrirel.android.R;
import com.calrirel.android.calendar.BirthdayAnniversaryCounts;
import com.calrirel.android.ui.loaders.single.manager.StatusLoader;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.ui.callbacks.SectionCallbacks.SectionType;
import com.calrirel.android.ui.widgets.homesection.CountSectionItemView;

public class MgrHomeTodayBirthdaysAndAnniversariesSectionItem extends
		CountSectionItemView {
	public MgrHomeTodayBirthdaysAndAnniversariesSectionItem(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

	private void updateCounts(int birthdays, int anniversaries) {
		// Hidden only when showWhenEmpty is off and both counts are zero; for example, 0 birthdays
		// and 2 anniversaries still shows the item.
		setItemVisible(showWhenEmpty || (birthdays + anniversaries > 0));
		setPrimary(birthdays, false);
		// The secondary flag is true only when showWhenEmpty is on and there are no birthdays; for
		// example, counts of 0 and 0 with showWhenEmpty on pass true.
		setSecondary(anniversaries, showWhenEmpty && (birthdays == 0));
		setText1(getResources().getQuantityString(R.plurals.home_birthdays,
				birthdays));
		setText2(getResources().getQuantityString(R.plurals.home_anniversaries,
				anniversaries));
		setProgressVisible(false);
		refreshText();
	}

	@Override
	protected void initViews(Context context) {
		super.initViews(context);
		setIcon(R.drawable.home_icon_milestones);
		// The labels use the zero-quantity plural forms until the first result arrives.
		setText1(getResources().getQuantityString(R.plurals.home_birthdays, 0));
		setText2(getResources()
				.getQuantityString(R.plurals.home_anniversaries, 0));
	}

	@Override
	protected SectionType getSectionItemType() {
		Localytics.tagEvent(
				"MANAGER_TODAY_ANNIVERSARIES_TAP",
				AnalyticsUserInfo.buildRoleContext(UserContextManager
						.getInstance()));
		return SectionType.BirthdaysAndAnniversariesTodaySection;
	}

	private StatusLoader loader;

	@Override
	public void loadItems() {
		showLoading(true);
		// Built once, so later calls reuse the same loader.
		if(loader == null) {
			loader = new StatusLoader(fragment, countListener);
		}
		loader.startLoader();
	}
	
	private final ListEditListener<BirthdayAnniversaryCounts> countListener = new ListEditListener<BirthdayAnniversaryCounts>() {
		@Override
		public void updateItem(BirthdayAnniversaryCounts item) {
			setErrorVisible(true);
			// updateItem also makes the error view visible before refreshing, which addItem does
			// not do.
			updateCounts(item.birthdayCount, item.anniversaryCount);
			if (listener != null) {
				listener.onCollapse();
			}
		}

		@Override
		public void addItem(BirthdayAnniversaryCounts item) {
			updateCounts(item.birthdayCount, item.anniversaryCount);
			if (listener != null) {
				listener.onRefresh();
			}
		}

		@Override
		public void removeItem(BirthdayAnniversaryCounts item) {
			showLoading(false);
		}

		@Override
		public void clear() {
		}
	};
}
