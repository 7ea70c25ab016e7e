/*
 * Single-count section item for overdue I9 forms. loadItems shows the loading state and starts a
 * loader created on first use. Its results come back through countListener: updateItem and addItem
 * pass the count to updateCount and then call the inherited listener's onCollapse or onRefresh,
 * while removeItem only turns loading off.
 */
package com.calrirel.android.ui.widgets.dashboard.manager;

import android.content.Context;
import android.util.AttributeSet;

import com.localytics.android.Localytics;
import com.calrirel.android.AnalyticsUserInfo;
import com.calrirel.android.R;
import com.calrirel.android.ui.loaders.single.manager.CandidateLoader;
import com.calrirel.android.loader.CountedResult;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.ui.callbacks.SectionCallbacks.SectionType;
import com.calrirel.android.ui.widgets.homesection.CountSectionItemView;

public class MgrHomeTodayI9OverdueSectionItem extends CountSectionItemView {
	public MgrHomeTodayI9OverdueSectionItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void updateCount(int count) {
		// Stays visible when showWhenEmpty is set, otherwise only for a positive count; for
		// example, a count of 0 with showWhenEmpty off hides it.
		setItemVisible(showWhenEmpty || count > 0);
		setPrimary(count, false);
		// The plural label follows the count, so 1 and 3 can pick different forms.
		setText1(getResources().getQuantityString(R.plurals.form_i9_overdue,
				count));
		setProgressVisible(false);
		refreshText();
	}

	@Override
	protected void initViews(Context context) {
		super.initViews(context);
		setIcon(R.drawable.home_icon_i9_alert);
		// Before any load, the label uses the zero form.
		setText1(getResources().getQuantityString(R.plurals.form_i9_overdue, 0));
	}

	@Override
	protected SectionType getSectionItemType() {
		Localytics.tagEvent(
				"MANAGER_TODAY_I9_OVERDUE_TAP",
				AnalyticsUserInfo.buildRoleContext(UserContextManager
						.getInstance()));
		return SectionType.OverdueI9InTodaySection;
	}

	private CandidateLoader loader;

	@Override
	public void loadItems() {
		showLoading(true);
		if (loader == null) {
			loader = new CandidateLoader(fragment, countListener);
		}
		loader.startLoader();
	}

	private final ListEditListener<CountedResult> countListener = new ListEditListener<CountedResult>() {
		@Override
		public void updateItem(CountedResult item) {
			// updateItem sets the error view visible before updating the count, unlike addItem.
			setErrorVisible(true);
			updateCount(item.count);
			if (listener != null) {
				listener.onCollapse();
			}
		}

		@Override
		public void addItem(CountedResult item) {
			updateCount(item.count);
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
