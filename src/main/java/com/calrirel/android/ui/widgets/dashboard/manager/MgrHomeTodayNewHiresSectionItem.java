/*
 * Single-count section item for today's new hires, fed by a loader created on first load. Results
 * arrive through countListener: updateItem and addItem both pass firstDayCount to updateCount and
 * then call the inherited listener's onCollapse or onRefresh, and updateItem also shows the error
 * view. removeItem only ends the loading state, and clear does nothing.
 */
package com.calrirel.android.ui.widgets.dashboard.manager;

import android.content.Context;
import android.util.AttributeSet;

import com.localytics.android.Localytics;
import com.calrirel.android.AnalyticsUserInfo;
import com.calrirel.android.R;
import com.calrirel.android.calendar.FirstDayCount;
import com.calrirel.android.ui.loaders.single.manager.MessageLoader;
import com.calrirel.android.session.UserContextManager;
import com.calrirel.android.ui.callbacks.ListEditListener;
import com.calrirel.android.ui.callbacks.SectionCallbacks.SectionType;
import com.calrirel.android.ui.widgets.homesection.CountSectionItemView;

public class MgrHomeTodayNewHiresSectionItem extends CountSectionItemView {
	public MgrHomeTodayNewHiresSectionItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void updateCount(int count) {
		// Visible when showWhenEmpty is set or the count is positive; with showWhenEmpty off, a
		// zero count hides the item.
		setItemVisible(showWhenEmpty || (count > 0));
		// Unlike the overdue items, the primary flag here follows showWhenEmpty rather than being
		// fixed at false.
		setPrimary(count, showWhenEmpty);
		setText1(getResources().getQuantityString(R.plurals.home_new_hires, count));
		setProgressVisible(false);
		refreshText();
	}

    @Override
    protected void initViews(Context context) {
        super.initViews(context);

        setIcon(R.drawable.home_icon_first_days);
        // Uses the zero-quantity plural until the loader's first result.
        setText1(getResources().getQuantityString(R.plurals.home_new_hires, 0));
    }

	@Override
	protected SectionType getSectionItemType() {
		Localytics.tagEvent("MANAGER_TODAY_NEW_HIRES_TAP", AnalyticsUserInfo.buildRoleContext(
				UserContextManager.getInstance()));
		return SectionType.NewHiresTodaySection;
	}
	
	private MessageLoader loader;

	@Override
	public void loadItems() {
		showLoading(true);
		if(loader == null) {
			loader = new MessageLoader(fragment, countListener);
		}
		loader.startLoader();
	}
	
	private final ListEditListener<FirstDayCount> countListener = new ListEditListener<FirstDayCount>() {
		@Override
		public void updateItem(FirstDayCount item) {
			setErrorVisible(true);
			updateCount(item.firstDayCount);
			if (listener != null) {
				listener.onCollapse();
			}
		}

		@Override
		public void addItem(FirstDayCount item) {
			updateCount(item.firstDayCount);
			if (listener != null) {
				listener.onRefresh();
			}
		}

		@Override
		public void removeItem(FirstDayCount item) {
			showLoading(false);
		}

		@Override
		public void clear() {
		}
	};
}
